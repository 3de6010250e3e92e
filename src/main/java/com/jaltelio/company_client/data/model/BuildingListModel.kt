package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /mortarpot/sitelist. siteId -1 is the "set idle" entry; tag and flag are the pickers'
 * selection marks.
 */
data class BuildingListModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String,
    val `data`: MutableList<DataBean>
) {
    /**
     * tag and flag are var, so pickers mark rows in place. siteId -1 is the idle entry.
     */
    data class DataBean(
        val siteId: Int,
        val siteName: String,
        var tag: Int,
        var flag: Int
    )
}
