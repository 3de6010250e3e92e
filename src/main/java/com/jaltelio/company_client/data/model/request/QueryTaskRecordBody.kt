/*
 * Holds the filters and paging for a task record query; only page and limit are non-null.
 */
package com.jaltelio.company_client.data.model.request

data class QueryTaskRecordBody(
    var orderNo: String?,
    var page: String,
    var limit: String,
    var taskNo: String?,
    var siteName: String?,
    var weighType: String?,
    var beginTime: String?,
    var endTime: String?,
    var state: String?
)
