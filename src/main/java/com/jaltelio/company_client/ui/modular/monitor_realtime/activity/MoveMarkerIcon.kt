/*
 * Builds a map bitmap descriptor from the move_marker mipmap resource each time this function
 * object is invoked.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.jaltelio.company_client.R

internal object MoveMarkerIcon : () -> BitmapDescriptor {
    override fun invoke(): BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.move_marker)
}
