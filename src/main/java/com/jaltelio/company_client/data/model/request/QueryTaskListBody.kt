/*
 * Task list query filters; page and limit are the only non-null fields, and every other field may
 * be null.
 */
package com.jaltelio.company_client.data.model.request

data class QueryTaskListBody(
        var orderNo: String?,
        var page: String,
        var limit: String,
        var taskNo: String?,
        var siteName: String?,
        //大类
        var weighType: String?,
        var beginTime: String?,
        var endTime: String?,
        var state: String?,
        var operId: String?
)
