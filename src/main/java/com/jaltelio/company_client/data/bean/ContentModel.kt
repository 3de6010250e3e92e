package com.jaltelio.company_client.data.bean

/**
 * Reply of getAllContent and getExactContent. data is read without checking success when polling,
 * so the server must send it on failure too.
 */
data class ContentModel(
    val `data`: ContentBean,
    val success: Boolean
)
