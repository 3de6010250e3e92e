/*
 * Order list query filters with paging; every field, including page and limit, is a nullable
 * mutable string.
 */
package com.jaltelio.company_client.data.model.request

data class QueryOrderListBody(
        var state:String?,
        var monthTime:String?,
        var siteName:String?,
        var orderNo:String?,
        var grade:String?,
        var page: String?,
        var limit: String?
)
