/*
 * One Serializable entry in an AdviceModel list; most fields are strings, but content and
 * updateTime are typed Any.
 */
package com.jaltelio.company_client.data.model

import java.io.Serializable

/**
 * Java serialization of an entry also requires the values held in content and updateTime to be
 * Serializable.
 */
data class Data(
    val appType: String,
    val bannerJumpUrl: String,
    val bannerUrl: String,
    val businessType: String,
    val content: Any,
    val createName: String,
    val createTime: String,
    val endTime: String,
    val id: String,
    val jumpType: String,
    val levelType: String,
    val startTime: String,
    val state: String,
    val title: String,
    val updateTime: Any
):Serializable
