/*
 * Builds a map bitmap descriptor from the start_point mipmap resource each time this function
 * object is invoked.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.jaltelio.company_client.R

internal object StartPointIcon : () -> BitmapDescriptor {
    override fun invoke(): BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.start_point)
}
