/*
 * All fields are var, so equals and hashCode change once they are reassigned.
 */
package com.jaltelio.company_client.data.bean

data class OptionBean(
    var flag: Int, var status: Boolean, var value: String
)
