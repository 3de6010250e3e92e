/*
 * Holds one contract record as immutable values, nested in ContractInfoModel's data field; its
 * only behaviour is the equality, hashing, copy and toString that Kotlin generates for data
 * classes.
 */
package com.jaltelio.company_client.data.model.response

/**
 * Every property is non-null and has no default, so each must be supplied; the cube counts and
 * balances mix Int and String types.
 */
data class ContractData(
    val buildingUnit: String,
    val businessNo: String,
    val businessState: Int,
    val contactPhone: String,
    val contacts: String,
    val contractCubeBalance: Int,
    val contractCubeCount: Int,
    val contractEndTime: String,
    val contractNo: String,
    val contractSignTime: String,
    val contractStratTime: String,
    val coords: String,
    val countryCode: String,
    val createTime: String,
    val credCubeBalance: String,
    val contractDoneCubeCount: String,
    val credCubeCount: String,
    val enterpriseId: Int,
    val gaoDeX: String,
    val gaoDeY: String,
    val id: Int,
    val nickname: String,
    val operId: Int,
    val phone: String,
    val radius: String,
    val reason: String,
    val remark: String,
    val scopeType: String,
    val singleCredCube: Int,
    val siteAddress: String,
    val siteId: Int,
    val siteName: String,
    val state: Int,
    val updateTime: String
)
