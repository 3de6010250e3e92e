/*
 * Paged banner response holding a BannerData list with page, size, limit and total counts.
 */
package com.jaltelio.company_client.data.model.response

data class BannerModel(
    val code: Int,
    val limit: Int,
    val list: List<BannerData>,
    val message: String,
    val page: Int,
    val size: Int,
    val total: Int
)
