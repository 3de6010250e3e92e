/*
 * Immutable enterprise record: coordinates kept as strings, factory, pot and vehicle counts, and
 * contact fields that may be null.
 */
package com.jaltelio.company_client.data.bean

data class EntData (
    val baiDuX: String,
    val baiDuY: String,
    val businessScope: String,
    val factoryNum: Int,
    val name: String,
    val potNum: Int,
    val registeredAddress: String,
    val contact: String?,
    val contactPhone: String?,
    val vehicleNum: Int
)
