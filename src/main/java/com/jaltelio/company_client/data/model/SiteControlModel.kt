package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /thirdSiteControlDust/list; tag 1 marks the picked site.
 */
data class SiteControlModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: List<DataBean>
) {
    /**
     * tag is var so the picker can mark the chosen site in place, without copying the row.
     */
    data class DataBean(
        val id: Int,
        val prjName: String,
        var tag: Int
    )
}
