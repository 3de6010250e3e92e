/*
 * Mutable data class of nine non-null strings for a route to create; equals, copy and toString are
 * generated.
 */
package com.jaltelio.company_client.data.model.request

data class CreateRouteBody(
    var siteId: String,
    var type: String,
    var routeName: String,
    var routeList: String,
    var mileage: String,
    var remark: String,
    var timeConsum: String,
    var operId: String ,
    var departureName: String

)
