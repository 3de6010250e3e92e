/*
 * Immutable value pairing a nullable lookUri string with an integer type.
 */
package com.jaltelio.company_client.data.model.response

data class AlarmFileData(
    val lookUri: String?,
    val type: Int
)
