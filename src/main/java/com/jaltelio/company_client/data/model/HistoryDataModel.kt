/*
 * Holds a list of VideoItem entries with an itemCount and a serialNo.
 */
package com.jaltelio.company_client.data.model

/**
 * itemCount is stored apart from items, so nothing here ties it to items.size.
 */
data class HistoryDataModel(
    val itemCount: Int,
    val items: List<VideoItem>,
    val serialNo: Int
)
