/*
 * Holds an ordered list of Plan entries, which may be empty.
 */
package com.jaltelio.company_client.data.bean

data class OneBee(
    val plans: List<Plan>
)
