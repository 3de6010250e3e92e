/*
 * Binds mileage records to rows showing start and end times, duration and distance. It also shows
 * the start and end addresses, which are filled in by reverse geocoding each record's coordinates
 * through AMap's GeocodeSearch. Each lookup is asynchronous and runs separately for every begin
 * and end point on each bind. Replies are matched to their TextView through its tag, so a recycled
 * row ignores answers meant for its previous record.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.adapter

import android.widget.TextView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.MilesRecord

class MileAdapter(data: MutableList<MilesRecord>) :
        BaseQuickAdapter<MilesRecord, BaseViewHolder>(R.layout.item_mile, data) {
    override fun convert(helper: BaseViewHolder, item: MilesRecord) {
        val durationText = helper.getView<TextView>(R.id.tvTime)
        val mileText = helper.getView<TextView>(R.id.tvMile)
        val beginText = helper.getView<TextView>(R.id.tvBeginTime)
        val endText = helper.getView<TextView>(R.id.tvEndTime)
        val beginAddressText = helper.getView<TextView>(R.id.tvBeginAddress)
        val endAddressText = helper.getView<TextView>(R.id.tvEndAddress)
        beginText.text = item.beginTime
        endText.text = item.endTime
        durationText.text = item.duration
        mileText.text = item.mileage
        // Latitude comes first in LatLonPoint, so the record's latitude and longitude fields are
        // converted in that order.
        val startPoint = LatLonPoint(item.beginLatitude.toDouble(), item.beginLongitude.toDouble())
        // Lookups are async: each row keeps the point it asked for, so a late reply for an earlier
        // item is dropped.
        getAddress(beginAddressText, startPoint)
        val endPoint = LatLonPoint(item.endLatitude.toDouble(), item.endLongitude.toDouble())
        getAddress(endAddressText, endPoint)

    }

    /**
     * Blanks the text first so a recycled row never shows the previous record's address while the
     * new lookup is pending.
     */
    private fun getAddress(tv: TextView, point: LatLonPoint) {
        tv.text = ""
        // A new LatLonPoint is made on every bind, so the identity check below rejects even a
        // stale reply for the same coordinates.
        tv.tag = point
        var geocodeSearch = GeocodeSearch(context)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

            }

            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                // A null result is ignored, and so is a reply that arrives after the view has been
                // rebound, so the text stays empty in both cases.
                regeocodeResult?.takeIf { tv.tag === point }?.let { result ->
                    tv.text = result.regeocodeAddress.formatAddress
                }
            }

        })
        // The query asks for addresses within 300 meters of the point, using AMap's own coordinate
        // system.
        val query = RegeocodeQuery(point, 300f, GeocodeSearch.AMAP)
        //逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标系类型。
        geocodeSearch.getFromLocationAsyn(query)
    }
}
