package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the app-host actions that return no payload; callers read isSuccess and toast msg.
 */
data class CommonModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val msg: String
)
