/*
 * Builds an AMap marker's info window from the Gps object attached to that marker, filling plate
 * and status, speed, time, mileage and direction. The address line first shows the activity's last
 * known address. A reverse-geocode request is then started through the activity's shared
 * GeocodeSearch. When it answers, both this view and activity.oldAddress are updated, so the next
 * window opens with that address.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.Gps

class MapInfoWindowAdapter(private val activity: MapActivity) : AMap.InfoWindowAdapter {
    /**
     * Returns the same layout, inflated but left unfilled.
     */
    override fun getInfoContents(marker: Marker?): View = View.inflate(activity, R.layout.pop_vehicle_trail, null)

    override fun getInfoWindow(marker: Marker?): View {
        val view = View.inflate(activity, R.layout.pop_vehicle_trail, null)

        // Precondition: the marker is non-null and carries a Gps as its object, otherwise this
        // cast throws.
        val gps = marker?.`object` as Gps

        val tv1: TextView = view.findViewById(R.id.tv_1)
        val tv2: TextView = view.findViewById(R.id.tv_2)
        val tv3: TextView = view.findViewById(R.id.tv_3)
        val tvLC: TextView = view.findViewById(R.id.tv_lc)
        val tvFX: TextView = view.findViewById(R.id.tv_fx)
        val tv4: TextView = view.findViewById(R.id.tv_4)

        tv1.text = gps.plateNoAndStatus
        tv2.text = gps.speedText
        tv3.text = gps.time
        tvLC.text = gps.miles
        tvFX.text = gps.directionText
        // Shows the previous lookup's address until the new reverse-geocode result arrives.
        tv4.text = activity.oldAddress

        val latLonPoint = LatLonPoint(gps.lat, gps.lng)

        // The listener on the shared GeocodeSearch is replaced each time a window is built, so
        // only the most recently built window's text view receives the result.
        activity.geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            @SuppressLint("SetTextI18n")
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                // A null result leaves the earlier address in place on both the view and the
                // activity.
                regeocodeResult?.let {
                    tv4.text = "当前位置:${it.regeocodeAddress.formatAddress}"
                    activity.oldAddress = "当前位置:${it.regeocodeAddress.formatAddress}"
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

            }
        })
        // Reverse-geocodes the Gps point with a 300 search radius, giving coordinates of the
        // autonavi type.
        val query = RegeocodeQuery(LatLonPoint(latLonPoint.latitude, latLonPoint.longitude), 300f, "autonavi")
        activity.geocodeSearch.getFromLocationAsyn(query)

        return view
    }
}
