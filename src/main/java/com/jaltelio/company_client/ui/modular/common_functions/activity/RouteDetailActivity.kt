/*
 * Shows one saved route on an AMap map and in a detail panel, and lets the user delete it.
 * initView reads routeId and routeType from the intent and requests the route content off the main
 * thread. When the response code is 1, the point list is drawn as start and end markers plus a
 * polyline, the camera is fitted to all points, and the panel text is filled in. The delete button
 * asks for confirmation and then calls the delete API with the loaded route's id. On success it
 * posts RouteListEvent and closes the screen. The activity forwards its lifecycle callbacks to
 * mapView, which the map needs in order to render and release its resources.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.ExceptionHandler
import com.jaltelio.company_client.data.model.event.RouteListEvent
import com.jaltelio.company_client.data.model.response.RouteContentModel
import com.jaltelio.company_client.data.model.response.StandardModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.RouteDetailView
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_route_detail.*
import org.greenrobot.eventbus.EventBus

/**
 * 路线详情
 */
class RouteDetailActivity : BaseActivity() {
    /**
     * Set in onCreate from mapView right after mapView.onCreate, so every later map call depends
     * on that order.
     */
    private lateinit var mAMap: AMap
    private var routeId: String? = null
    private var routeType: String? = null
    /**
     * Filled from a single response; a second load would append to it rather than replace the
     * points.
     */
    private val mGpsList = ArrayList<LatLng>()
    /**
     * Kept so that showRouteDetail and deleteRoute can read the route after the response arrives;
     * it stays null until then.
     */
    private var mRouteContentModel: RouteContentModel?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_detail)
        // The MapView must receive onCreate with the saved state before its map is used.
        mapView.onCreate(savedInstanceState)
        mAMap = mapView.map
        initView()
    }

    private fun initView() {
        tvTitle.text = "路线详情"
        imgBack.setOnClickListener { onBackPressed() }

        // A missing extra leaves the field null, and that null is passed to the request unchanged.
        intent.getStringExtra("routeId")?.let {
            routeId = it
        }
        intent.getStringExtra("routeType")?.let {
            routeType = it
        }


        val uSettings = mAMap.uiSettings
        uSettings.isCompassEnabled = true                //指南针是否显示
        uSettings.isRotateGesturesEnabled = false       //旋转手势是否可用
        uSettings.isZoomControlsEnabled = false         // 地图上是否显示Zoom缩放按钮
        uSettings.isScaleControlsEnabled = false       // 比例尺是否显示（左下角）

        getRouteDetail(routeId, routeType)
    }

    /**
     * 获取路线详情
     */
    private fun getRouteDetail(routeId: String?, routeType: String?) {
        // The request runs on the IO scheduler and delivers on the main thread, so the map and
        // views can be touched in the callback. The subscription is registered through
        // addDisposables. Errors are only printed, so the map and panel stay empty.
        addDisposables(RetrofitManager.apiOrderHelper.getRouteContent(DataServer.mUserEnterpriseId, routeId, routeType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                showRouteInfo(model)
            }, { e ->
                e.printStackTrace()
            },{

            }))
    }

    /**
     * 展示路线信息
     */
    private fun showRouteInfo(model: RouteContentModel) {
        mRouteContentModel = model
        // Any code other than 1 leaves both the map and the panel untouched.
        if (model.code == 1) {
            val builder = LatLngBounds.builder()
            mGpsList.addAll(model.data.getPointList())

            // The first and last points of the list become the start and end markers.
            val startPoint = mGpsList[0]
            val endPoint = mGpsList[mGpsList.size - 1]
            val markerStartView = View.inflate(this, R.layout.marker_start_place_view, null)
            val markerEndView = View.inflate(this, R.layout.marker_end_place_view, null)
            val tvMile = markerStartView.findViewById<TextView>(R.id.tvMiles)
            val tvPlace = markerStartView.findViewById<TextView>(R.id.tvPlace)

            val tvPlace2 = markerEndView.findViewById<TextView>(R.id.tvPlace)
            tvMile.text = model.data.getMiles() + "Km"
            tvPlace.text = model.data.departureName
            tvPlace2.text = model.data.siteName
            val start_bitmap = BitmapDescriptorFactory.fromView(markerStartView)
            val end_bitmap = BitmapDescriptorFactory.fromView(markerEndView)
            // The anchor (0.5, 1.0) places the bottom centre of the icon on the point. setToTop
            // draws the start marker above the end marker where they overlap.
            mAMap.addMarker(MarkerOptions().position(startPoint).anchor(0.5f, 1.0f).icon(start_bitmap)).setToTop()
            mAMap.addMarker(MarkerOptions().position(endPoint).anchor(0.5f, 1.0f).icon(end_bitmap))

            for (point in mGpsList) {
                builder.include(point)
            }
            // The bounds include every route point, with 180 pixels of padding on each side.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180))


            mAMap.addPolyline(PolylineOptions()
                .addAll(mGpsList)
                .color(Color.parseColor("#018AFF"))
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .useGradient(true)
                .width(18f))

            // The panel is filled only after the map drawing for a code of 1.
            showRouteDetail()
        }
    }

    /**
     * 展示路线详细信息
     */
    private fun showRouteDetail() {
        RouteDetailView(0, mRouteContentModel, routeType)
        var tvNo = findViewById<TextView>(R.id.tvNo)
        var tvMils = findViewById<TextView>(R.id.tvMils)
        var tvTime = findViewById<TextView>(R.id.tvTime)
        var tvRouteName = findViewById<TextView>(R.id.tvRouteName)
        var tvStart = findViewById<TextView>(R.id.tvStart)
        var tvEnd = findViewById<TextView>(R.id.tvSiteName)
        var tvRemark = findViewById<TextView>(R.id.tvRemark)
        var tvDelete = findViewById<TextView>(R.id.tvDelete)
        tvNo.text = mRouteContentModel?.data?.routeNo
        tvMils.text = "${mRouteContentModel?.data?.getMiles()}Km"
        tvTime.text = mRouteContentModel?.data?.getTimes()
        tvRouteName.text = mRouteContentModel?.data?.routeName
        tvStart.text = mRouteContentModel?.data?.departureName
        tvEnd.text = mRouteContentModel?.data?.siteName

        val remark = mRouteContentModel?.data?.remark
        // A null or empty remark shows the placeholder "无" instead.
        if (remark.isNullOrEmpty()) {
            tvRemark.text = "无"
        } else {
            tvRemark.text = remark
        }

        // A routeType of "2" hides the delete button; any other value, including null, shows it.
        if (routeType == "2") {
            tvDelete.visibility = View.GONE
        } else {
            tvDelete.visibility = View.VISIBLE
        }

        // The click handler is attached only here, so deletion is reachable only after a
        // successful load.
        tvDelete.setOnClickListener {
            showTip()
        }
    }

    private fun showTip() {
        DialogUtil.showNoTitleDialog(this, "确定删除此路线？", "确定", "取消", {
            //点击了确定
            deleteRoute()
        }, {
            //点击了取消
        })
    }

    /**
     * 删除路线
     */
    private fun deleteRoute() {
        // The loading dialog is dismissed either in the error callback or on completion.
        loadingDialog.show()
        // The id comes from the loaded model rather than the routeId extra.
        RetrofitManager.apiOrderHelper.deleteRoute(DataServer.mUserEnterpriseId, mRouteContentModel?.data?.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                showResult(model)
            }, { e ->
                e.printStackTrace()
                loadingDialog.dismiss()
            }, {
                loadingDialog.dismiss()
            })
    }

    private fun showResult(model: StandardModel) {
        // On success, the route list event is posted and the screen finishes only after the user
        // taps the button in the tip dialog. Otherwise the code and message are turned into a
        // toast by ExceptionHandler.
        if (model.code==1){
            DialogUtil.showTipDialog(this, "删除成功!", "确定"){
                //点击了确定
                EventBus.getDefault().post(RouteListEvent())
                finish()
            }
        }else{
            toast(ExceptionHandler.handleException(model.code, model.message))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view saves its own state into the same bundle that onCreate later passes back to
        // it.
        mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        Log.d("=========", "onResume")
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        Log.d("=========", "onPause")
    }

    override fun onDestroy() {
        // The map is destroyed before super.onDestroy. The loading dialog is dismissed so that a
        // delete still in flight does not leave it showing.
        mapView.onDestroy()
        loadingDialog.dismiss()
        super.onDestroy()
    }
}
