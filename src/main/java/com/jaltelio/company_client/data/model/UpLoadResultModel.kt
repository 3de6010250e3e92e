package com.jaltelio.company_client.data.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /upload: the URLs of the uploaded files, in the order of the parts sent.
 */
data class UpLoadResultModel(
    @SerializedName("success")
    val isSuccess: Boolean,
    val `data`: MutableList<String>
)
