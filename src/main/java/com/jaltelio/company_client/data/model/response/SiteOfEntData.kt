/*
 * Holds a site's id, name and address together with its enterpriseId.
 */
package com.jaltelio.company_client.data.model.response

data class SiteOfEntData(
    val address: String,
    val enterpriseId: String,
    val id: String,
    val name: String
)
