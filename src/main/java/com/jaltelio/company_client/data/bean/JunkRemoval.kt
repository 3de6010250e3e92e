/*
 * Wraps a single OneBee value under the one_bee field.
 */
package com.jaltelio.company_client.data.bean

data class JunkRemoval(
    val one_bee: OneBee
)
