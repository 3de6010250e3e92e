/*
 * Function object returning a new, empty String-keyed Marker hash map on each call.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import com.amap.api.maps.model.Marker

internal object SiteMarkerMapFactory : () -> HashMap<String, Marker> {
    override fun invoke(): HashMap<String, Marker> = hashMapOf()
}
