/*
 * Pairs a name with an integer state; both are var and reassignable.
 */
package com.jaltelio.company_client.data.bean

data class TempBean(

    var name: String,
    var state: Int
)
