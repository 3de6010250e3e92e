/*
 * One page of alarm entries plus paging counts; dataList can be null.
 */
package com.jaltelio.company_client.data.model.response

data class AdasData(
    val dataList: List<AdasDataX>?,
    val pageNumber: Int,
    val pageSize: Int,
    val pageTotal: Int,
    val total: Int
)
