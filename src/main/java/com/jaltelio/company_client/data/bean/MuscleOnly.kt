/*
 * Wraps a single OneBeeX value under the one_bee property.
 */
package com.jaltelio.company_client.data.bean

data class MuscleOnly(
    val one_bee: OneBeeX
)
