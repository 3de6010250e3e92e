/*
 * Holds a version record: an APK URL, content text, an isForce flag and an integer version.
 */
package com.jaltelio.company_client.data.bean

data class VersionData(
    val apkUrl: String,
    val content: String,
    val isForce: Int,
    val version: Int
)
