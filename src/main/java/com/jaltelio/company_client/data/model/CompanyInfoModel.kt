package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /enterprise/ownDetail. checkState -1 not filed, 0 pending, 1 approved, 2 rejected.
 * The three credentials are image URLs, "http://" meaning none; "0" means empty for
 * registeredAddress, creditCode and licenseValidity.
 */
data class CompanyInfoModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val `data`: DataBean
) {
    data class DataBean(
        val id: Int,
        val name: String,
        val registeredAddress: String,
        val setUpDate: String,
        val registeredCapital: String,
        val provinceName: String,
        val provinceCode: String,
        val cityName: String,
        val cityCode: String,
        val countryName: String,
        val countryCode: String,
        val businessScope: Int,
        val checkState: Int,
        val rejectedReason: String?,
        val businessLicenseValidity: String,
        val buildingCredential: String,
        val safetyProductionCredential: String,
        val creditCode: String,
        val legalName: String,
        val contactPhone: String,
        val licenseValidity: String
    )
}
