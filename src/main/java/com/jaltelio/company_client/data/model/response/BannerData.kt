/*
 * One banner entry with image and jump URLs, jumpType, state, title and enterpriseId, all
 * non-null.
 */
package com.jaltelio.company_client.data.model.response

data class BannerData(
    val appType: Int,
    val enterpriseId: String,
    val bannerJumpUrl: String,
    val bannerUrl: String,
    val createTime: String,
    val id: Int,
    val jumpType: Int,
    val state: Int,
    val title: String
)
