/*
 * Records a route on an AMap map while location fixes arrive, and then uploads the route with the
 * form the user fills in. Permission is asked first, and once it is granted the map becomes this
 * activity's LocationSource, so fixes arrive through onLocationChanged. Between Start and the save
 * dialog, each fix is added to PathRecordUtil, to a hidden raw polyline and to a batch buffer.
 * Every batch of 30 is sent to LBSTraceClient for correction. The corrected results come back
 * through onFinished and add up the distances in TraceOverlay objects, which showSaveDialog sums
 * into the mileage that saveRoute submits along with the chosen site.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.trace.LBSTraceClient
import com.amap.api.trace.TraceListener
import com.amap.api.trace.TraceLocation
import com.amap.api.trace.TraceOverlay
import com.jaltelio.common_library.utils.DecimalDigitsInputFilter
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.ExceptionHandler
import com.jaltelio.company_client.data.model.event.RouteListEvent
import com.jaltelio.company_client.data.model.request.CreateRouteBody
import com.jaltelio.company_client.data.model.response.SiteOfEntModel
import com.jaltelio.company_client.data.model.response.StandardModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.RouteSitePickView
import com.jaltelio.company_client.utils.MapUtils
import com.jaltelio.company_client.utils.PathRecordUtil
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_route_recording.*

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.EasyPermissions

class RouteRecordingActivity : BaseActivity(), EasyPermissions.PermissionCallbacks,
    View.OnClickListener, LocationSource, AMapLocationListener, TraceListener {
    val color by lazy { Color.parseColor("#2E90F0") }//蓝色
    private var mAMap: AMap? = null
    private var mapView: MapView? = null
    private var mListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Created lazily and shared by startLocation and deactivate, so the same client is set up,
     * started, stopped and destroyed.
     */
    private val mLocationClient: AMapLocationClient by lazy { AMapLocationClient(this) }
    private val mLocationOption: AMapLocationClientOption by lazy { AMapLocationClientOption() }
    /**
     * Set only by the Start button and cleared when the save dialog is confirmed; points are
     * recorded only while it is true, and it makes the back button ask to save instead of leaving.
     */
    private var isRecording = false//是否正在记录

    //时间
    private var mStartTime: Long = 0
    /**
     * Both times are epoch milliseconds taken from System.currentTimeMillis(); duration and
     * average speed are derived from their difference.
     */
    private var mEndTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The map is taken from the MapView before initView runs, because initView builds a
        // TraceOverlay on it.
        setContentView(R.layout.activity_route_recording)
        mapView = findViewById(R.id.mapView)
        mAMap = mapView?.map
        mapView?.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        tvTitle.text = "线路录制"
        imgBack.setOnClickListener(this)
        btnStart.setOnClickListener(this)
        btnEnd.setOnClickListener(this)

        tvSiteName.setOnClickListener(this)
        tvSave.setOnClickListener(this)

        // Location tracking starts only through onPermissionsGranted, so nothing is recorded until
        // this request succeeds.
        askPermissionOfLocation()
        mTraceOverlay = TraceOverlay(mAMap)

        etMils.filters = arrayOf(DecimalDigitsInputFilter(3, 2))

        // Line styles must exist before the first fix, because onLocationChanged adds points to
        // mPolyOptions.
        initPolyline()

        // The site list is fetched only to warn early: with no sites, saveRoute cannot pass its
        // site check.
        getSiteList()
    }

    //定位 start
    private fun askPermissionOfLocation() {
        EasyPermissions.requestPermissions(
            this,
            "实时监控需要获取您的位置权限,请允许获取您的位置信息",
            DataServer.ACCESS_FINE_LOCATION_CODE,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            DataServer.ACCESS_FINE_LOCATION_CODE -> {
                toast("定位权限获取失败,定位功能不可用！")

                // On denial the system app-details screen for this package is opened so the
                // permission can be granted by hand.
                val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                localIntent.data = Uri.fromParts("package", packageName, null)
                startActivity(localIntent)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            DataServer.ACCESS_FINE_LOCATION_CODE -> {
                // The map becomes this activity's LocationSource, and enabling my-location leads
                // the map to call activate, which starts the location client.
                mAMap?.setLocationSource(this)
                mAMap!!.uiSettings.isMyLocationButtonEnabled = true
                mAMap!!.isMyLocationEnabled = true
                mAMap!!.setMyLocationType(AMap.LOCATION_TYPE_LOCATE)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handing the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView needs each lifecycle event passed on to it, here and in onResume, onPause and
        // onDestroy.
        mapView?.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        //取消屏幕常亮
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onClick(v: View?) {
        // Rapid repeated taps are ignored, so Start cannot reset the path twice in a row.
        if (!ViewUtil.isFastClick()) {
            when (v?.id) {
                R.id.btnStart -> {
                    mStartTime = System.currentTimeMillis()
                    // Clearing the shared path makes each recording begin empty; the saved
                    // pathLineString and the final correction both read from it.
                    PathRecordUtil.pathLine.clear()
                    btnStart.visibility = View.GONE
                    btnEnd.visibility = View.VISIBLE

                    isRecording = true
                }
                R.id.btnEnd -> {//完成录制
                    showSaveDialog()
                }
                R.id.tvSiteName -> {//选择工地
                    pickSite()
                }
                R.id.tvSave -> {//保存
                    saveRoute()
                }
                R.id.imgBack -> {//返回
                    // While recording, leaving asks to finish and save first; otherwise the screen
                    // closes normally.
                    if (isRecording)
                        showSaveDialog()
                    else
                        onBackPressed()
                }
            }
        }
    }

    private var oldLatLng: LatLng? = null//上一个坐标
    private var mPolyOptions: PolylineOptions? = null//实时记录的路线
    private var mTracePolyOptions: PolylineOptions? = null//纠偏路线样式

    private fun initPolyline() {
        mPolyOptions = PolylineOptions()
        mPolyOptions?.width(10f)
        // The raw line is transparent, so the points drawn by reDrawLine stay invisible and only
        // the corrected TraceOverlay shows on the map.
        mPolyOptions?.color(Color.TRANSPARENT)

        mTracePolyOptions = PolylineOptions()
        mTracePolyOptions?.width(40f)
        mTracePolyOptions?.setCustomTexture(
            BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line)
        )
    }

    /**
     * 保存路线确认
     */
    private fun showSaveDialog() {
        // The second callback is empty, so picking continue-recording only closes the dialog and
        // recording goes on.
        DialogUtil.showNoTitleDialog(this, "是否已录制完成？", "已完成", "继续录制", {
            mEndTime = System.currentTimeMillis()//获取最后结束时间

            // The current overlay is added to the list so its distance counts in the total; totals
            // are read only from mOverlayList.
            mOverlayList.add(mTraceOverlay!!)

            //获取总公里数
            val df = DecimalFormat("0.00")
            // Meters become kilometers with two decimals, for example 2500 m gives "2.50"; only
            // batch results already delivered to onFinished count at this moment.
            val totalDistance = df.format(getTotalDistance() / 1000.0)


            btnEnd.visibility = View.GONE
            isRecording = false

            //请求整条路线的轨迹纠偏
            val client = LBSTraceClient(applicationContext)
            // The whole path is corrected again with line ID 2, but onFinished acts only on ID 1,
            // so this result does not change the map or the mileage.
            client.queryProcessedTrace(
                2,
                MapUtils.parseTraceLocationList(PathRecordUtil.pathLine),
                1,
                this@RouteRecordingActivity
            )

            laySave.visibility = View.VISIBLE

            etMils.setText("$totalDistance")//总里程
            etMils.filters = arrayOf(DecimalDigitsInputFilter(3, 2))//限制两位小数
            tvStartAddress.text = DataServer.mUserEnterpriseName

            val times = getDuration()
            tvTimes.text = TimeUtils.formatDuring(times)

            // Listeners for site selection and saving are set again here, as the form is shown
            // now.
            tvSiteName.setOnClickListener(this)
            tvSave.setOnClickListener(this)

        }, {

        })
    }


    /**
     * 上传服务器
     */
    private fun saveRoute() {
        // Reads the serialized path kept by PathRecordUtil; it holds every fix recorded since
        // Start.
        val pathLineString = PathRecordUtil.pathLineString
        val routeName = etRouteName.text.toString()
        val totalMils = etMils.text.toString()
        val startDeliverPosition = DataServer.mUserEnterpriseName
        val remark = etRemark.text.toString()

        // Checks run in order: mileage, site, route name, start location; the first one that fails
        // shows its message and stops the save.
        if (totalMils.isEmpty()) {
            toast("请输入里程")
            return
        }
        if (siteId.isEmpty()) {
            toast("请选择工地")
            return
        }
        if (routeName.isEmpty()) {
            toast("请填写线路名称")
            return
        }
        if (startDeliverPosition.isEmpty()) {
            toast("请输入出发地")
            return
        }
        loadingDialog.show()
        val body = CreateRouteBody(
            siteId,
            "1",
            routeName,
            pathLineString,
            totalMils,
            remark,
            getDuration().toString(),
            DataServer.mUserId.toString(),
            startDeliverPosition
        )
        // The request runs on the io scheduler and delivers on the main thread; the loading dialog
        // is dismissed on error or on completion.
        RetrofitManager.apiOrderHelper
            .saveRoute(DataServer.mUserEnterpriseId, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showResult(it)
            }, {
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("提交失败")
            }, {
                loadingDialog.dismiss()
            })
    }

    private fun showResult(model: StandardModel) {
        // A code of 1 means success; other codes are turned into a message by ExceptionHandler.
        if (model.code == 1) {
            DialogUtil.showTipDialog(this, "提交成功!", "确定") {
                // RouteListEvent is posted before finishing so that subscribers can refresh their
                // route lists.
                EventBus.getDefault().post(RouteListEvent())
                finish()
            }
        } else
            toast(ExceptionHandler.handleException(model.code, model.message))
    }

    //endregion

    private fun pickSite() {
        val sitePicker = RouteSitePickView(0)
        sitePicker.setResultCallBack(object : RouteSitePickView.ResultCallBack {
            override fun onResultSure(id: String, siteName: String) {
                // The chosen id is kept in siteId, which saveRoute requires to be non-empty.
                siteId = id
                tvSiteName.text = siteName
            }
        })
        sitePicker.show(supportFragmentManager, "site")
    }

    //region 高德地图定位以及轨迹纠偏

    private var mPolyline: Polyline? = null//显示路线
    //轨迹纠偏
    private val mTraceLocationList = ArrayList<TraceLocation>()
    /**
     * Running total in meters of every corrected batch, shown in the marker title.
     */
    private var mDistance = 0
    private var mTraceOverlay: TraceOverlay? = null
    /**
     * Batch size: trace() fires when the buffer reaches 30 points, and as one point is carried
     * over, each later batch fires after 29 new fixes.
     */
    private var mTraceSize = 30
    /**
     * Holds finished overlays whose distances getTotalDistance adds up; overlays move here when a
     * request fails or the recording is confirmed.
     */
    private val mOverlayList = ArrayList<TraceOverlay>()
    private var mLocMarker: Marker? = null

    /**
     * 停止定位
     */
    override fun deactivate() {
        // Once mListener is null, onLocationChanged ignores all further fixes.
        mListener = null
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
    }

    /**
     * 定位回调函数
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Fixes are processed only while the map has an active listener, and only those with error
        // code 0; the rest are logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                mListener?.onLocationChanged(amapLocation) // 显示系统小蓝点
                val location = LatLng(amapLocation.latitude, amapLocation.longitude)
                // The camera follows every good fix, whether or not recording is on.
                mAMap!!.moveCamera(CameraUpdateFactory.changeLatLng(location))
                if (isRecording) {
                    // Each recorded fix goes to three places: the saved path, the raw polyline and
                    // the correction buffer.
                    PathRecordUtil.addPoint(amapLocation)
                    mPolyOptions?.add(location)
                    //需要转换成这个点
                    mTraceLocationList.add(MapUtils.parseTraceLocation(amapLocation))
                    reDrawLine()

                    if (mTraceLocationList.size > mTraceSize - 1) {
                        trace()
                    }
                }

            } else {
                val errText =
                    "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Log.e("AMapError", errText)
            }
        }
    }

    /**
     * 用已记录的坐标点重绘路线
     */
    private fun reDrawLine() {
        // At least two points are needed for a line; the first call adds the polyline, and later
        // calls replace its points in place.
        if (mPolyOptions!!.points.size > 1) {
            if (mPolyline != null) {
                mPolyline!!.points = mPolyOptions!!.points
            } else {
                mPolyline = mAMap!!.addPolyline(mPolyOptions)
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        mListener = listener
        startLocation()
    }


    /**
     * 开始定位
     */
    private fun startLocation() {
        //设置定位监听
        mLocationClient.setLocationListener(this)
        //设置为高精度定位模式
        mLocationOption.locationMode = AMapLocationMode.Hight_Accuracy
        //设置定位间隔
        mLocationOption.interval = 2000
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        // With the interval set to 2000 ms, fixes arrive about every two seconds, so a 30-point
        // batch covers about a minute.
        mLocationClient.startLocation()//启动定位
    }

    /**
     * 获取当前轨迹纠偏结果
     */
    private fun trace() {
        // A copy is sent so the buffer can be cleared right away without touching the list being
        // corrected.
        val list = ArrayList(mTraceLocationList)
        val client = LBSTraceClient(applicationContext)
        client.queryProcessedTrace(
            1,
            list,
            LBSTraceClient.TYPE_AMAP, this@RouteRecordingActivity
        )

        // The last point is kept as the first point of the next batch, so corrected segments join
        // up with no gap.
        val lastPoint = mTraceLocationList[mTraceLocationList.size - 1]
        mTraceLocationList.clear()
        mTraceLocationList.add(lastPoint)//添加最后一个点
    }

    override fun onTraceProcessing(p0: Int, p1: Int, p2: MutableList<LatLng>?) {

    }

    override fun onRequestFailed(p0: Int, p1: String?) {
        // On failure the current overlay is moved to mOverlayList with the distance it had so far,
        // and results after that go to a new overlay.
        mOverlayList.add(mTraceOverlay!!)
        mTraceOverlay = TraceOverlay(mAMap)
    }

    override fun onFinished(
        lineID: Int,
        linePoints: MutableList<LatLng>?,
        distance: Int,
        waitingTime: Int
    ) {
        // Only per-batch results with ID 1 are used; the whole-route request from showSaveDialog
        // uses ID 2.
        if (lineID == 1) {
            if (linePoints != null && linePoints.size > 0) {
                mTraceOverlay?.add(linePoints)
                mDistance += distance
                // Distance is added both to the running total for the marker and to this overlay,
                // which is where getTotalDistance reads it.
                mTraceOverlay!!.distance = mTraceOverlay!!.distance + distance

                // The marker is created once at the newest corrected point; after that it is moved
                // and its title updated.
                if (mLocMarker == null) {
                    mLocMarker = mAMap?.addMarker(
                        MarkerOptions().position(linePoints[linePoints.size - 1])
                            .icon(
                                BitmapDescriptorFactory.fromResource(R.drawable.point)
                            ).title("距离：${mDistance}米")
                    )
                } else {
                    mLocMarker?.title = "距离：${mDistance}米"
                    mLocMarker?.position = linePoints[linePoints.size - 1]
                }
            }

        }
    }

    //endregion


    //region 计算

    /**
     * 计算总的里程
     */
    private fun getTotalDistance(): Int {
        var distance = 0
        for (traceOverlay in mOverlayList) {
            // Adds the distances of all overlays in mOverlayList, in meters; the overlay still in
            // use is counted only after it has been added to that list.
            distance += traceOverlay.distance
        }
        return distance
    }

    private fun getDuration(): Long {
        // Whole seconds, with the remainder dropped by integer division.
        return (mEndTime - mStartTime) / 1000
    }

    /**
     * 获取平均速度
     */
    private fun getAverage(distance: Float): String {
        // The speed is in distance units per millisecond, because the time difference is not
        // converted.
        return (distance / (mEndTime - mStartTime)).toString()
    }

    /**
     * 统计路线总长度
     */
    private fun getDistance(list: List<AMapLocation>?): Float {
        // Adds the straight-line length of each pair of neighbouring points: n points give n-1
        // segments, and a null, empty or one-point list gives 0.
        var distance = 0f
        if (list == null || list.size == 0) {
            return distance
        }
        for (i in 0 until list.size - 1) {
            val firstLatlng = LatLng(
                list[i].latitude,
                list[i].longitude
            )
            val secondLatlng = LatLng(
                list[i + 1].latitude,
                list[i + 1].longitude
            )
            val slat = firstLatlng.latitude
            val slon = firstLatlng.longitude
            val elat = secondLatlng.latitude
            val elon = secondLatlng.longitude
            distance += AMapUtils.calculateLineDistance(
                LatLng(slat, slon),
                LatLng(elat, elon)
            )
        }
        return distance
    }

    //endregion


    private var siteId: String = ""
    private fun getSiteList() {
        loadingDialog.show()
        addDisposables(RetrofitManager.apiOrderHelper
            .getSiteList(DataServer.mUserEnterpriseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showSiteList(it)
            }, {
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("获取工地失败")
            }, {
                loadingDialog.dismiss()
            })
        )
    }

    private fun showSiteList(model: SiteOfEntModel) {
        val code = model.code
        // Code 1 with a null or empty site list, or any other code, shows the warning dialog.
        if (code == 1) {
            val siteList = model.list
            if (siteList.isNullOrEmpty()) {
                showTip()
            }
        } else {
            toast(model.message)
            showTip()
        }
    }

    private fun showTip() {
        DialogUtil.showTipDialog(
            this@RouteRecordingActivity,
            "检测到该企业下无工地数据,可能无法提交录制的路线。",
            "我知道了"
        ) {
            // Confirming the warning closes the screen, so no recording can be made without a
            // site.
            finish()
        }
    }
}
