/*
 * Shows a map screen whose content depends on the "type" intent extra. Type "1" fetches a device's
 * GPS track and replays it with a moving marker, and types "2", "3", "4" and "6" fetch one
 * object's content and place vehicle, Mor, site or enterprise markers. Tapping a marker sends its
 * snippet tag to one of four info requests, and each result opens a bottom dialog whose hide/show
 * callback swaps that marker's icon and recenters the camera. Replay runs on a java.util.Timer
 * that steps a SeekBar, and the SeekBar listener moves the marker, so every position change goes
 * through one path. Network subscriptions, the polling loop and the timer are all released in
 * onDestroy.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.geocoder.GeocodeSearch
import com.jaltelio.common_library.utils.AnimatorUtils
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.ContentModel
import com.jaltelio.company_client.data.bean.EntInfoModel
import com.jaltelio.company_client.data.bean.Enterprise
import com.jaltelio.company_client.data.bean.Gps
import com.jaltelio.company_client.data.bean.Mor
import com.jaltelio.company_client.data.bean.MorInfoModel
import com.jaltelio.company_client.data.bean.Site
import com.jaltelio.company_client.data.bean.SiteInfoModel
import com.jaltelio.company_client.data.bean.TrackModel
import com.jaltelio.company_client.data.bean.Veh
import com.jaltelio.company_client.data.bean.VehInfoModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.EntInfoView
import com.jaltelio.company_client.ui.dialog.MorInfoView
import com.jaltelio.company_client.ui.dialog.SiteInfoView
import com.jaltelio.company_client.ui.dialog.VehInfoView
import com.jaltelio.company_client.utils.MapUtils
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * One Activity owns the map, every marker table, the alarm-wave circles and the replay controls.
 * All of these are changed on the main thread, except the isPause read and the SeekBar step that
 * TrailTask performs on the Timer thread.
 */
class MapActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mapView: MapView
    private lateinit var mAMap: AMap

    /**
     * Each kind has a small and a big icon. The small one is set when a marker is created, and the
     * big one is swapped in while that marker's info dialog is showing (see the site and
     * enterprise showInfo overloads).
     */
    private lateinit var siteIcon: BitmapDescriptor
    private lateinit var bigSiteIcon: BitmapDescriptor
    private lateinit var  entIcon: BitmapDescriptor
    private lateinit var bigEntIcon: BitmapDescriptor

    /**
     * These are decoded on first access, which happens only when a track is replayed, so the
     * live-content modes never load them.
     */
    private val startIcon: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.mipmap.track_start)
    }
    private val endIcon: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.mipmap.end)
    }
    private val moveIcon: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.mipmap.track_sense)
    }
    /**
     * This counts taps on the speed button. changeSpeed picks the interval from speed % 3, and
     * showTrackModel resets it to 0 for each new track.
     */
    private var speed = 0
    /**
     * mGpsList and gpsBeanList are filled together in showTrackModel, so index i in both refers to
     * the same GPS fix. The SeekBar progress is used as that index.
     */
    private val mGpsList = arrayListOf<LatLng>()// 点集合
    private val gpsBeanList = arrayListOf<Gps>() // 点集合
    /**
     * This is the Timer period in milliseconds. Timer.schedule fixes the period when it is called,
     * so a new value only takes effect after cancelPlay and play run again, which is why
     * changeSpeed does both.
     */
    private var timeInterval = 1000L
    /**
     * This starts true so nothing moves until the user presses play. It is written on the main
     * thread and read by TrailTask on the Timer thread.
     */
    internal var isPause = true

    /**
     * This holds the single in-flight polling request. Each poll tick disposes the previous one
     * before starting a new one, so at most one response is pending.
     */
    internal var timeContentRequest: Disposable? = null
    private var loopContentRequest: Disposable? = null
    /**
     * Both fields are null whenever playback is stopped. play() only schedules when timer is null,
     * so repeated play() calls do not start a second timer.
     */
    private var timer: Timer? = null
    private var timerTask: TrailTask? = null

    /**
     * The screen size is read once when the Activity is constructed. It is used to place the map's
     * center point at half or a quarter of the height.
     */
    private val screenHeight = ScreenUtils.getScreenHeight()
    private val screenWidth = ScreenUtils.getScreenWidth()
    private val infoBottomMargin = ScreenUtils.dpToPx(0)

    /**
     * This is the id of the object whose info dialog is open, or "" when none is. It is passed to
     * MapUtils.getVehView and getMorView, so a rebuilt icon can depend on which object is
     * selected.
     */
    private var curDeviceNo = ""

    /**
     * Markers are keyed by Veh.deviceNo, Mor.deviceNo, Site.prjId and Enterprise.id, the same ids
     * the click handler passes to the info requests. The dialog callbacks rely on this to find
     * their marker again.
     */
    private val vehMarkerMap by lazy { hashMapOf<String, Marker>() } // 车辆
    private val morMarkerMap by lazy { hashMapOf<String, Marker>() } // 砂浆罐
    private val siteMarkerMap by lazy { hashMapOf<String, Marker>() } // 工地
    private val entMarkerMap by lazy { hashMapOf<String, Marker>() } // 企业

    /**
     * 报警动画
     */
    private val animatorMap = hashMapOf<String, ValueAnimator>()
    /**
     * This is the wave animator for the replay marker only. Live vehicles each have their own
     * entry in animatorMap, keyed by deviceNo.
     */
    private var animator: ValueAnimator? = null
    private var moveMarker: Marker? = null

    /**
     * circleMap holds the five wave rings per live vehicle, keyed by deviceNo. circleList holds
     * the single set of rings drawn around the replay marker.
     */
    private val circleMap = hashMapOf<String, ArrayList<Circle>>()
    private val circleList = arrayListOf<Circle>()
    /**
     * Both values are recomputed from mAMap.scalePerPixel before every wave draw. The initial 15.0
     * values are overwritten before any circle uses them.
     */
    private var mCenterRadius = 15.0
    private var mInterval = 15.0

    /**
     * This is set from the "type" extra in initView. A missing extra gives "", which matches no
     * branch in initData, so nothing is loaded.
     */
    private var showType = ""

    /**
     * Routes a tap by the marker's snippet. Markers without one of the four tags, such as the
     * track start, end and "trick" markers, do nothing. Returning true marks the tap as handled
     * for AMap, including taps ignored by the fast-click check.
     */
    private val mMarkerClickListener = object : AMap.OnMarkerClickListener {
        override fun onMarkerClick(marker: Marker): Boolean {
            if (!ViewUtil.isFastClick()) {
                when (marker.snippet) {
                    "ent" -> {
                        // The cast matches the snippet because each add* method sets the snippet
                        // and setObject with the same type.
                        val ent = marker.getObject() as Enterprise
                        getEntInfo(ent.id)
                    }
                    "site" -> {
                        val site = marker.getObject() as Site
                        getSiteInfo(site.prjId)
                    }
                    "veh" -> {
                        val veh = marker.getObject() as Veh
                        getVehInfo(veh.deviceNo)
                    }
                    "mor" -> {
                        val mor = marker.getObject() as Mor
                        getMorInfo(mor.deviceNo)
                    }
                }
            }
            return true
        }
    }

    private val mSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // This fires both for user drags and for TrailTask's incrementProgressBy, so every replay
        // position change, whether manual or timed, goes through doMoveMarker.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { //当进度发生改变时会调用该方法
            doMoveMarker(progress)
        }

        //当开始拖动滑块时会调用该方法
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // Dragging pauses playback and stops the timer, so timed steps do not fight the
            // finger.
            isPause = true;
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop);
            cancelPlay();
        }

        //当停止拖动滑块时会调用该方法
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Releasing the slider always resumes playback from the dragged index, even if
            // playback was paused before the drag.
            isPause = false;
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.play);
            play();
        }
    }

    /**
     * This collects the one-shot request subscriptions. onDestroy clears it, which disposes every
     * subscription still running.
     */
    private var allRequest = CompositeDisposable()

    val geocodeSearch: GeocodeSearch by lazy { GeocodeSearch(this) }

    var oldAddress = "当前位置:"

    /**
     * Both methods return null, so the info window shown by showInfoWindow on the replay marker is
     * left to AMap's default handling.
     */
    private val infoWindowAdapter = object : AMap.InfoWindowAdapter {
        override fun getInfoWindow(marker: Marker?): View? {
            return null
        }

        override fun getInfoContents(marker: Marker?): View? {
            return null
        }
    }

    private fun addSubscription(disposable: Disposable) {
        allRequest.add(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // mapView.onCreate must run before mapView.map is read. initView must also run before
        // initData, because it sets showType, which initData branches on.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        mapView = this.findViewById(R.id.textureMapView)
        mapView.onCreate(savedInstanceState)
        mAMap = mapView.map
        initIcon()
        initView()
        initData()
    }

    private fun initIcon() {
        siteIcon = MapUtils.getSiteView(this, false)
        bigSiteIcon = MapUtils.getSiteView(this, true)
        entIcon = MapUtils.getEntView(this, false)
        bigEntIcon = MapUtils.getEntView(this, true)
    }

    /**
     * Sets up the back button, map gestures and the click listener, reads showType, then moves the
     * camera to the stored user position at zoom 11. The add* methods later override this camera
     * position.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener{ onBackPressed() }
        mAMap.uiSettings!!.isCompassEnabled = true
        mAMap.uiSettings!!.isScaleControlsEnabled = true
        mAMap.uiSettings!!.isZoomControlsEnabled = false
        mAMap.uiSettings.isRotateGesturesEnabled = false
        mAMap.setOnMarkerClickListener(mMarkerClickListener)

        showType = intent.getStringExtra("type")?: ""

        val zoom = CameraUpdateFactory.newLatLngZoom(LatLng(DataServer.mUserLat.toDouble(),DataServer.mUserLon.toDouble()),11F)
        mAMap.animateCamera(zoom)
    }

    /**
     * The flag sent to getExactContent follows the info-request flags ("1" enterprise, "2" site,
     * "3" vehicle, "4" Mor), not showType. That is why type "6" sends flag "1". Each branch reads
     * its id from a different extra and defaults to "".
     */
    private fun initData() {
        when(showType) {
            "1" -> getTrack()
            "2" -> {
                findViewById<TextView>(R.id.tv_title).text = "工地"
                val prjId = intent.getStringExtra("site_id")?: ""
                getExactContent("2", prjId)
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_title).text = "车"
                val plateNo = intent.getStringExtra("vehicle_id")?: ""
                getExactContent("3", plateNo)
            }
            "4" -> {
                findViewById<TextView>(R.id.tv_title).text = "砂浆罐"
                val deviceNo = intent.getStringExtra("mortar_id")?: ""
                getExactContent("4", deviceNo)
            }
            "6" -> {
                findViewById<TextView>(R.id.tv_title).text = "企业"
                val entId = intent.getStringExtra("ent_id")?: ""
                getExactContent("1", entId)
            }
        }
    }

    private fun getExactContent(flag: String, param: String) {
        // The server receives a flag selecting the object kind and a param holding that object's
        // id. On success the result is drawn by showContent, and errors are only printed.
        val req = hashMapOf("flag" to flag, "param" to param)
        val disposable =
            RetrofitManager.apiHelper
                .getExactContent(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                        { showContent(it) },
                        { it.printStackTrace() }
                    )
        addSubscription(disposable)
    }

    /**
     * Draws every listed object that has a non-empty latitude. Each add* call animates the camera
     * to its own point at zoom 12, so the camera ends on the last object drawn, enterprises being
     * drawn last.
     */
    private fun showContent(content: ContentModel) {
        val vehList = content.data.vehList
        val morList = content.data.morList
        val siteList = content.data.siteList
        val entList = content.data.enterpriseList
        vehList?.filter { !it.point.lat.isNullOrEmpty() }?.forEach {
            addVeh(it)
        }
        morList?.filter { !it.point.lat.isNullOrEmpty() }?.forEach {
            addMor(it)
        }
        siteList?.filter { !it.point.lat.isNullOrEmpty() }?.forEach {
            addSite(it)
        }
        entList?.filter { !it.point.lat.isNullOrEmpty() }?.forEach {
            addEnterprise(it)
        }
        // Polling starts only if at least one vehicle has a latitude. It polls by the first list
        // entry's plateNo, whether or not that entry was the one with coordinates.
        if (!vehList.isNullOrEmpty() && vehList.filter { !it.point.lat.isNullOrEmpty() }.isNotEmpty()) {
            loopContent(vehList[0].plateNo)
        }
    }

    /**
     * 轮询车辆信息
     */
    private fun loopContent(params: String) {
        // Disposing both first means that calling loopContent again replaces the loop instead of
        // adding a second one.
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()

        val req = hashMapOf("flag" to "3", "param" to params)
        // 开启循环请求
        loopContentRequest = Observable.interval(10, 10, TimeUnit.SECONDS)
            .subscribe (
                    {
                        timeContentRequest?.dispose()
                        timeContentRequest = RetrofitManager.apiHelper
                            .getExactContent(req)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ showLoopContent(it) }, { it.printStackTrace() })
                    },
                    { it.printStackTrace() }
                )

    }

    /**
     * Only vehicles are refreshed. addVeh finds an existing marker by deviceNo and moves it, so
     * repeated polls update in place, but each poll also re-animates the camera and redraws the
     * alarm waves.
     */
    fun showLoopContent(content: ContentModel) {
        content.run {
            val vehList = data.vehList
            vehList?.filter { !it.point.lat.isNullOrEmpty() }?.forEach {
                addVeh(it)
            }
        }

    }

    /**
     * 车信息
     */
    private  fun getVehInfo(id: String) {
        // The flag matches the one used for vehicles in initData. The VehInfoModel result picks
        // the matching showInfo overload, and id is the tapped Veh's deviceNo.
        val disposable = RetrofitManager.apiHelper
            .getVehInfo("3", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showInfo(id, it) },
                { it.printStackTrace() }
            )

        addSubscription(disposable)

    }

    /**
     * 砂浆罐信息
     */
    private  fun getMorInfo(id: String) {

        // Same flow as getVehInfo with flag "4". The MorInfoModel result selects the Mor overload
        // of showInfo.
        val disposable = RetrofitManager.apiHelper
            .getMorInfo("4", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showInfo(id, it) },
                { it.printStackTrace() }
            )

        addSubscription(disposable)

    }

    /**
     * 工地信息
     */
    private  fun getSiteInfo(id: String) {

        // Same flow with flag "2". id is the site's prjId, which is also the siteMarkerMap key.
        val disposable = RetrofitManager.apiHelper
            .getSiteInfo("2", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showInfo(id, it) },
                { it.printStackTrace() }
            )

        addSubscription(disposable)

    }

    /**
     * 企业信息
     */
    private  fun getEntInfo(id: String) {

        // Same flow with flag "1". id is Enterprise.id, which is also the entMarkerMap key.
        val disposable = RetrofitManager.apiHelper
            .getEntInfo("1", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showInfo(id, it) },
                { it.printStackTrace() }
            )

        addSubscription(disposable)

    }

    private fun showInfo(id: String, info: VehInfoModel) {
        // When the dialog opens, curDeviceNo becomes this id and the map's center point moves up
        // to a quarter of the screen height, so the marker appears above the dialog. When it
        // hides, both are reset. The icon is rebuilt with the new curDeviceNo, then the camera
        // moves to the marker.
        val infoView = VehInfoView(info, infoBottomMargin)
        infoView.setOnHiddenChangedListener(object : VehInfoView.OnHiddenChangedListener {
            override fun onHiddenChanged(hidden: Boolean) {
                // This relies on the dialog being opened only from a marker stored in vehMarkerMap
                // under this same deviceNo.
                val marker = vehMarkerMap[id]!!
                val veh = marker.getObject() as Veh
                if (hidden) { // 隐藏
                    curDeviceNo = ""
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 2)
                } else { // 展示
                    curDeviceNo = id
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 4)
                }
                // 更换覆盖物
                marker.setIcon(MapUtils.getVehView(this@MapActivity, veh, curDeviceNo))
                mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
            }
        })
        infoView.show(supportFragmentManager, "veh")
    }

    private fun showInfo(id: String, info: MorInfoModel) {
        // Works like the vehicle overload: it tracks curDeviceNo, shifts the center point, and
        // rebuilds the Mor icon from the marker's stored Mor object.
        val infoView = MorInfoView(info, infoBottomMargin)
        infoView.setOnHiddenChangedListener(object : MorInfoView.OnHiddenChangedListener{
            override fun onHiddenChanged(hidden: Boolean) {
                val marker = morMarkerMap[id]!!
                val mor = marker.getObject() as Mor
                if (hidden) { // 隐藏
                    curDeviceNo = ""
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 2)
                } else { // 展示
                    curDeviceNo = id
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 4)
                }
                // 更换覆盖物
                marker.setIcon(MapUtils.getMorView(this@MapActivity, mor, curDeviceNo))
                mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
            }
        })
        infoView.show(supportFragmentManager, "mor")
    }

    private fun showInfo(id: String, info: SiteInfoModel) {
        // For sites, the map center point is not shifted. Only curDeviceNo changes, and the icon
        // switches between siteIcon and bigSiteIcon. The marker lookup is null-tolerant here.
        val infoView = SiteInfoView(info, infoBottomMargin)
        infoView.setOnHiddenChangedListener(object : SiteInfoView.OnHiddenChangedListener {
            override fun onHiddenChanged(hidden: Boolean) {
                val marker = siteMarkerMap[id]
                if (hidden) { // 隐藏
                    curDeviceNo = ""
                    marker?.setIcon(siteIcon)
                } else { // 展示
                    curDeviceNo = id
                    marker?.setIcon(bigSiteIcon)
                }
                mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker?.position))
            }
        })
        infoView.show(supportFragmentManager, "site")
    }

    private fun showInfo(id: String, info: EntInfoModel) {
        // For enterprises, only the icon swaps between entIcon and bigEntIcon. curDeviceNo and the
        // map center point stay as they are.
        val infoView = EntInfoView(id, info, infoBottomMargin)
        infoView.setOnHiddenChangedListener(object : EntInfoView.OnHiddenChangedListener{
            override fun onHiddenChanged(hidden: Boolean) {
                val marker = entMarkerMap[id]
                if (hidden) { // 隐藏
                    marker?.setIcon(entIcon)
                } else { // 展示
                    marker?.setIcon(bigEntIcon)
                }
                mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker?.position))
            }
        })
        infoView.show(supportFragmentManager, "ent")
    }

    /**
     * Reuses the marker already stored for this deviceNo, updating its icon, position and attached
     * Veh. Otherwise it creates a "veh" marker anchored at 0.5/0.7 and stores it. Either way the
     * camera moves to the vehicle, and its alarm waves are redrawn from the new status.
     */
    private fun addVeh(veh: Veh) {
        val view = MapUtils.getVehView(this, veh, curDeviceNo)
        if (vehMarkerMap.keys.contains(veh.deviceNo)) {
            // 改变图标
            vehMarkerMap[veh.deviceNo]?.setIcon(view)
            vehMarkerMap[veh.deviceNo]?.setPosition(veh.latLng)
            vehMarkerMap[veh.deviceNo]?.setObject(veh)
        } else {
            // 创建新图标
            val markerOption = MarkerOptions().icon(view)
                .position(veh.latLng)
                .infoWindowEnable(false)
                .anchor(0.5f, 0.7f)
                .snippet("veh")
            val marker = mAMap.addMarker(markerOption)
            marker.setObject(veh)
            vehMarkerMap[veh.deviceNo] = marker
        }
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(veh.latLng, 12F))
        addAlarmWaves(veh)
    }

    private fun addMor(mor: Mor) {
        // Each call creates a new marker and stores it under deviceNo, replacing any earlier map
        // entry for that key.
        val view = MapUtils.getMorView(this, mor, curDeviceNo)
        val markerOption = MarkerOptions().icon(view)
            .position(mor.latLng)
            .infoWindowEnable(false)
            .snippet("mor")
        val marker = mAMap.addMarker(markerOption)
        marker.setObject(mor)
        morMarkerMap[mor.deviceNo] = marker
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mor.latLng, 12F))
    }

    private fun addSite(site: Site) {
        // Site markers always use the small siteIcon. The big one only appears while the site's
        // dialog is open.
        val markerOption = MarkerOptions().icon(siteIcon)
            .position(site.latLng)
            .infoWindowEnable(false)
            .snippet("site")
        val marker = mAMap.addMarker(markerOption)
        marker.setObject(site)
        siteMarkerMap[site.prjId] = marker
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(site.latLng, 12F))
    }

    private fun addEnterprise(ent: Enterprise) {
        // The marker is stored under ent.id so the enterprise dialog callback can find it.
        val markerOption = MarkerOptions().icon(entIcon)
            .position(ent.latLng)
            .infoWindowEnable(false)
            .snippet("ent")
        val marker = mAMap.addMarker(markerOption)
        marker.setObject(ent)
        entMarkerMap[ent.id] = marker
        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ent.latLng, 12F))
    }

    /**
     * 获取车辆历史轨迹
     */
    private fun getTrack() {
        // The device id and time range come from intent extras. Without a deviceNo the method
        // returns silently, leaving the map at its initial camera with no track and no message.
        findViewById<TextView>(R.id.tv_title).text = "轨迹回放"
        val deviceNo = intent.getStringExtra("deviceNo")?: ""
        val startTime = intent.getStringExtra("startTime")?: ""
        val endTime = intent.getStringExtra("endTime")?: ""
        if (deviceNo.isEmpty()) {
            return
        }

        val req = hashMapOf("deviceNo" to deviceNo, "startTime" to startTime, "endTime" to endTime)
        val disposable = RetrofitManager.apiHelper
            .getTrack(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showTrackModel(it) },
                { it.printStackTrace() }
            )
        addSubscription(disposable)

    }

    private fun showTrackModel(trackModel: TrackModel) {
        // An empty list shows a tip dialog and stops, so the replay controls stay hidden.
        // Otherwise the speed counter and both point lists are reset before refilling.
        if (trackModel.data.gpsList.isEmpty()) {
            showTip("暂无历史轨迹!")
            return
        }
        speed = 0
        mGpsList.clear()
        gpsBeanList.clear()
        val bounds = LatLngBounds.builder()
        // The lists and bounds are filled on an io thread, then a single emission switches to the
        // main thread to draw. For example, three fixes give three LatLngs, three Gps entries and
        // bounds covering all three.
        val disposable = Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(emitter: ObservableEmitter<Int>) {
                trackModel.data.gpsList.forEach {
                    val lat = it.lat
                    val lng = it.lng
                    mGpsList.add(LatLng(lat, lng))
                    gpsBeanList.add(it)
                    // 构造地理范围
                    bounds.include(LatLng(lat, lng))
                }
                emitter.onNext(1)
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                object : Consumer<Int> {
                    override fun accept(integer: Int) {
                        if (mGpsList.isNotEmpty()) {
                            showTrackResult(bounds)
                        }
                    }
                }
            )

        addSubscription(disposable)
    }

    private fun showTip(s: String) {
        DialogUtil.showTipDialog(this, s, "我知道了", {})
    }

    /**
     * Makes the control bar usable and draws start and end markers at the first and last fixes. It
     * puts the moving marker on fix 0, fits the camera to the bounds with 180 px padding, and
     * draws the route as one 18 px polyline.
     */
    private fun showTrackResult(bounds: LatLngBounds.Builder) {
        findViewById<LinearLayout>(R.id.controlView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.controlView).isClickable = true
        findViewById<LinearLayout>(R.id.controlView).isFocusable = true
        // 添加起始标记
        mAMap.addMarker( MarkerOptions().position(mGpsList[0]).anchor(0.5f, 0.3f).icon(startIcon))
        // 添加结束标记
        mAMap.addMarker(MarkerOptions().position(mGpsList[mGpsList.size - 1]).anchor(0.5f, 0.3f).icon(endIcon))

        val markerOption = MarkerOptions()
            .position(mGpsList[0])
            .anchor(0.5f, 0.5f)
            .icon(moveIcon)
        moveMarker = mAMap.addMarker(markerOption)
        moveMarker!!.setObject(gpsBeanList[0])

        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 180))
        //添加轨迹
        mAMap.addPolyline(PolylineOptions()
            .addAll(mGpsList)
            .color(Color.parseColor("#018AFF"))
            .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
            .useGradient(true)
            .width(18f))
        // 设置当前InfoWindow 默认显示
        mAMap.setInfoWindowAdapter(infoWindowAdapter)
        // "trick" matches none of the click-dispatch snippets, so tapping the moving marker does
        // nothing.
        moveMarker!!.setSnippet("trick")
        moveMarker!!.showInfoWindow()

        findViewById<FrameLayout>(R.id.fl_speed).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_status).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(mSeekBarChangeListener)

        // max is size − 1, so progress can address every fix. For example, 120 fixes give max 119,
        // and progress 119 is the last point.
        findViewById<AppCompatSeekBar>(R.id.seekBar).max = mGpsList.size - 1
        findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
        // The stop image marks the paused state. resolvePlay shows the play image while playback
        // runs.
        findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_status -> resolvePlay()
            R.id.fl_speed -> changeSpeed()
        }
    }

    /**
     * Toggles playback. When paused it shows the play image and starts the timer, otherwise it
     * shows stop and cancels the timer. isPause flips after the branch, so TrailTask only steps
     * once it reads false.
     */
    private fun resolvePlay() {
        if (isPause) {
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.play)
            play()
        } else {
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
            cancelPlay()
        }
        isPause = !isPause
    }

    /**
     * Cancels and restarts the timer so the new period applies. play() runs even while paused, but
     * TrailTask checks isPause and does not step. For example, speed 0 → 1 gives 600 ms, then 2
     * gives 300 ms, then 3 gives 3 % 3 = 0 and back to 1000 ms.
     */
    private fun changeSpeed() {
        cancelPlay()
        speed++
        when (speed % 3) {
            0 -> {
                timeInterval = 1000L
                findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.one_icon)
            }
            1 -> {
                timeInterval = 600L
                findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.two_icon)
            }
            2 -> {
                timeInterval = 300L
                findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.three_icon)
            }
        }
        play()
    }

    /**
     * Redraws the replay marker for fix index progress. The heading comes from the segment to the
     * next fix, the image from vehType and whether vehicleType is 12 or 16, plus the alarm waves
     * and the new position.
     */
    private fun doMoveMarker(progress: Int) {
        var angle = 0f
        // 最后一个点不计算朝向
        if (findViewById<AppCompatSeekBar>(R.id.seekBar) == null || progress != findViewById<AppCompatSeekBar>(R.id.seekBar).max) {
            val currStartPoint = mGpsList[progress]
            val currEndPoint = mGpsList[progress + 1]
            angle = MapUtils.getAngle(currStartPoint, currEndPoint).toFloat()
        }

        // A fresh view is inflated on every step and turned into a bitmap below, so no image state
        // carries over from the previous fix.
        val view = View.inflate(this, R.layout.marker_image, null)
        val markerMainImageView = view.findViewById<ImageView>(R.id.image_main_part)
        val markerSubImageView = view.findViewById<ImageView>(R.id.image_sub_part)
        markerMainImageView.rotation = 0f
        // 纯电动/混动
        val isElectric = gpsBeanList[progress].vehicleType == 12 || gpsBeanList[progress].vehicleType == 16
        // 判断车类型
        when (gpsBeanList[progress].vehType){
            3 -> { // 普通车
                if (!isElectric)
                    markerMainImageView.setImageResource(R.mipmap.signal_icon)
                else
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_signal_icon)
            }
            4 -> { //行驶 角度控制朝向
                if (!isElectric)
                    markerMainImageView.setImageResource(R.mipmap.veh_run)
                else
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_run)

                // Only the moving types 4, 5 and 6 apply the negated angle. vehType values outside
                // 3–10 keep the layout's default images.
                markerMainImageView.rotation = -angle
            }
            5 -> { // 出工
                if (!isElectric) {
                    markerMainImageView.setImageResource(R.mipmap.veh_run_forward_outer)
                    markerSubImageView.setImageResource(R.mipmap.veh_run_forward_inner)
                } else {
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_run_forward_outer)
                    markerSubImageView.setImageResource(R.mipmap.veh_electric_run_forward_inner)
                }
                markerMainImageView.rotation = -angle
            }
            6 -> { // 返程
                if (!isElectric) {
                    markerMainImageView.setImageResource(R.mipmap.veh_run_reverse_outer)
                    markerSubImageView.setImageResource(R.mipmap.veh_run_reverse_inner)
                } else {
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_run_reverse_outer)
                    markerSubImageView.setImageResource(R.mipmap.veh_electric_run_reverse_inner)
                }
                markerMainImageView.rotation = -angle
            }
            7 -> { // 点火静止（ACC-ON）
                if (!isElectric)
                    markerMainImageView.setImageResource(R.mipmap.veh_stop_acc_on)
                else
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_stop_acc_on)
            }
            8 -> { // 点火静止（ACC-OFF）
                if (!isElectric)
                    markerMainImageView.setImageResource(R.mipmap.veh_stop_acc_off)
                else
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_stop_acc_off)
            }
            9 -> { // 到工地
                if (!isElectric)
                    markerMainImageView.setImageResource(R.mipmap.veh_stop_forward)
                else
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_stop_forward)
            }
            10 -> { // 出工地
                if (!isElectric)
                    markerMainImageView.setImageResource(R.mipmap.veh_stop_reverse)
                else
                    markerMainImageView.setImageResource(R.mipmap.veh_electric_stop_reverse)
            }
        }

        // Waves follow the fix's own alarmStatus, so they appear and disappear as the replay
        // passes alarm points.
        addAlarmWaves(gpsBeanList[progress])

        val descriptor = BitmapDescriptorFactory.fromView(view)
        moveMarker!!.setIcon(descriptor)


        // 改变按照路线移动Marker坐标系
        moveMarker!!.setPosition(gpsBeanList[progress].latLng)
        moveMarker!!.setObject(gpsBeanList[progress])


        moveMarker!!.showInfoWindow()

        // At index 0 the info window that showInfoWindow just opened is hidden again.
        if (progress == 0) {
            if (moveMarker!!.isInfoWindowShown)
                moveMarker!!.hideInfoWindow()
        }
    }

    /**
     * Ring sizes are 15 screen pixels converted to meters. For example, at scalePerPixel 2 the
     * rings start at 30, 60, 90, 120 and 150 m. Old rings and the animator are always removed
     * first, so a vehicle that stops alarming loses its waves.
     */
    private fun addAlarmWaves(veh: Veh) {
        mCenterRadius = mAMap.scalePerPixel * 15.0
        mInterval = 15.0 * mAMap.scalePerPixel
        val latLng = veh.latLng

        val waveCircles = circleMap[veh.deviceNo]
        val waveAnimator = animatorMap[veh.deviceNo]

        waveAnimator?.cancel()
        // 清除旧的水波
        if (!waveCircles.isNullOrEmpty()) {
            for (i in 0 until waveCircles.size) {
                waveCircles[i].remove()
            }
            waveCircles.clear()
        }

        // New rings are drawn only when the vehicle is both alarming and online (both flags
        // non-zero).
        if (veh.alarmStatus != 0 && veh.onLineFlag != 0) {
            val circles = arrayListOf<Circle>()
            // 添加新的水波
            for (i in 0 until 5) { // 5个波纹
                // 圆半径=波纹首环半径+间隔*m
                val radius = mCenterRadius + mInterval * i
                val circle = MapUtils.addCircle(latLng, radius, mAMap)
                circles.add(circle)
            }

            // 放入map
            circleMap[veh.deviceNo] = circles

            // 水波动画
            val vAnimator = AnimatorUtils.getValueAnimator(0, 50) { valueAnimator ->
                val p = valueAnimator.animatedValue as Int
                for (i in 0 until circles.size) {
                    mCenterRadius = mAMap.scalePerPixel * 15.0
                    mInterval = 15.0 * mAMap.scalePerPixel
                    val circle = circles[i]
                    // 圆半径=波纹首环半径+间隔*m+动画插值
                    val r = mCenterRadius + mInterval * i
                    circle.radius = (r + p)
                    circle.strokeColor = Color.argb(55 - p, 255, 0, 84)
                    circle.fillColor = Color.argb(75 - p, 247, 209, 222)
                }
            }
            animatorMap[veh.deviceNo] = vAnimator
        }
    }

    /**
     * This is the replay version. One shared circleList and animator serve the single moving
     * marker, and only alarmStatus is checked.
     */
    private fun addAlarmWaves(gps: Gps) {
        mCenterRadius = mAMap.scalePerPixel * 15.0
        mInterval = 15.0 * mAMap.scalePerPixel
        val latLng = LatLng(gps.lat, gps.lng)

        animator?.cancel()
        // 清除旧的水波
        if (circleList.isNotEmpty()) {
            for (i in 0 until circleList.size) {
                circleList[i].remove()
            }
            circleList.clear()
        }

        if (gps.alarmStatus != 0) {
            val circles = arrayListOf<Circle>()
            // 添加新的水波
            for (i in 0 until 5) { // 5个波纹
                // 圆半径=波纹首环半径+间隔*m
                val radius = mCenterRadius + mInterval * i
                val circle = MapUtils.addCircle(latLng, radius, mAMap)
                circles.add(circle)
                circleList.add(circle)
            }

            // 水波动画
            animator = AnimatorUtils.getValueAnimator(0, 50) { valueAnimator ->
                val p = valueAnimator.animatedValue as Int
                for (i in 0 until circles.size) {
                    mCenterRadius = mAMap.scalePerPixel * 15.0
                    mInterval = 15.0 * mAMap.scalePerPixel
                    val circle = circles[i]
                    // 圆半径=波纹首环半径+间隔*m+动画插值
                    val r = mCenterRadius + mInterval * i
                    circle.radius = (r + p)
                    circle.strokeColor = Color.argb(55 - p, 255, 0, 84)
                    circle.fillColor = Color.argb(75 - p, 247, 209, 222)
                }
            }
        }
    }

    /**
     * Runs on the Timer thread once per timeInterval. While not paused, it steps the SeekBar by
     * one, which drives doMoveMarker through the listener.
     */
    inner class TrailTask : TimerTask() {
        val activity get() = this@MapActivity
        override fun run() {

            if (!isPause) {
                if (findViewById<AppCompatSeekBar>(R.id.seekBar).progress < findViewById<AppCompatSeekBar>(R.id.seekBar).max) {
                    findViewById<AppCompatSeekBar>(R.id.seekBar).incrementProgressBy(1) // 累加1
                } else {
                    // 播放结束，回到暂停状态
                    runOnUiThread {
                        isPause = true
                        findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
                        cancelPlay()
                    }
                }
            }
        }
    }

    /**
     * The first run is 10 ms after scheduling, then one every timeInterval. A fresh TrailTask is
     * created because cancelPlay nulls the old one, and a cancelled TimerTask cannot be scheduled
     * again.
     */
    private fun play() {
        if (timer == null) {
            timer = Timer()
            if (timerTask == null) {
                timerTask = TrailTask()
            }
            timer?.schedule(timerTask, 10, timeInterval)
        }
    }

    /**
     * Nulling both after cancel is what lets the next play() create and schedule new ones.
     */
    private fun cancelPlay() {
        timerTask?.cancel()
        timer?.cancel()
        timerTask = null
        timer = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The MapView receives its own saved state, as the AMap MapView lifecycle requires
        // alongside onCreate, onResume, onPause and onDestroy.
        mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // Polling, pending requests and the timer are stopped before mapView.onDestroy, so no late
        // response or timer step reaches the destroyed map.
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()
        allRequest.clear()
        cancelPlay()
        mapView.onDestroy()
        super.onDestroy()
    }
}
