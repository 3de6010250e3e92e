package com.jaltelio.company_client.data.model

/**
 * Reply of /notice/list; only the rows' title and publishTime are shown.
 */
data class AdListModel(
    val `data`: DataBean
) {
    data class DataBean(
        val records: List<RecordsBean>
    ) {
        /**
         * Gson fills these by field name, so they must match the reply's keys.
         */
        data class RecordsBean(
            val title: String,
            val publishTime: String
        )
    }
}
