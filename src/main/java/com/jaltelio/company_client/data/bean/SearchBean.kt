package com.jaltelio.company_client.data.bean

/**
 * Reply of the monitor keyword search; the result list is handed to the adapter as is.
 */
data class SearchBean(
    val `data`: MutableList<DataBean>
) {
    /**
     * A row may come without a title, so it can be null.
     */
    data class DataBean(
        val title: String?
    )
}
