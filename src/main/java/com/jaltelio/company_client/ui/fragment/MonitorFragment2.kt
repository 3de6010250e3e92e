/*
 * Shows a live monitoring map built on the AMap SDK, with markers for four layers (Veh, Mor, Site,
 * Enterprise) fetched through RetrofitManager, and drawer options that choose which layers are
 * shown. getContent loads everything once, and showContent hands each list to its add* method.
 * Once vehicles arrive, loopContent polls for fresh vehicle positions, and each new marker
 * replaces the old one through vehMarkerMap. Tapping a marker fetches its details by type and
 * opens an info panel; showing or hiding the panel moves the map centre and swaps the marker icon.
 * Lifecycle callbacks stop polling when the fragment is stopped or hidden and restart it while
 * isLoopingStatus is still set, and the permission callbacks turn on the own-location layer.
 */
package com.jaltelio.company_client.ui.fragment

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.MyTrafficStyle
import com.jaltelio.common_library.utils.AnimatorUtils
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.ContentModel
import com.jaltelio.company_client.data.bean.EntInfoModel
import com.jaltelio.company_client.data.bean.Enterprise
import com.jaltelio.company_client.data.bean.Mor
import com.jaltelio.company_client.data.bean.MorInfoModel
import com.jaltelio.company_client.data.bean.Site
import com.jaltelio.company_client.data.bean.SiteInfoModel
import com.jaltelio.company_client.data.bean.Veh
import com.jaltelio.company_client.data.bean.VehInfoModel
import com.jaltelio.company_client.ui.adapter.MonitorOptionAdapter
import com.jaltelio.company_client.ui.base.BaseFragment
import com.jaltelio.company_client.ui.dialog.EntInfoView
import com.jaltelio.company_client.ui.dialog.MorInfoView
import com.jaltelio.company_client.ui.dialog.SiteInfoView
import com.jaltelio.company_client.ui.dialog.VehInfoView
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.SearchActivity
import com.jaltelio.company_client.utils.MapUtils
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import pub.devrel.easypermissions.EasyPermissions

class MonitorFragment2 : BaseFragment(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Incremented once per vehicle marker added; it only numbers the log line in addVeh.
     */
    var addVehCount = 0

    private var allContentRequest: Disposable? = null
    private var vehInfoRequest: Disposable? = null
    private var morInfoRequest: Disposable? = null
    private var siteInfoRequest: Disposable? = null
    private var entInfoRequest: Disposable? = null
    private var loopContentRequest: Disposable? = null
    /**
     * Holds the latest single poll request. Each interval tick replaces it, so disposing it
     * cancels only the request in flight, while disposing loopContentRequest stops the ticks.
     */
    internal var timeContentRequest: Disposable? = null

    private var mSubscribeMor: Disposable? = null
    private var mSubscribeVeh: Disposable? = null
    private var mSubscribeSite: Disposable? = null
    private var mSubscribeEnt: Disposable? = null
    /**
     * Records that polling should be running. onStop and onHiddenChanged dispose the requests but
     * leave this set, so onResume or showing the fragment again can restart polling. Reset, a
     * layer change and onDestroy clear it.
     */
    private var isLoopingStatus: Boolean = false

    private lateinit var mAMap: AMap
    private lateinit var mapView: MapView

    private var showTraffic: Boolean = false //是否显示交通状态
    private var mLoadingDialog: Dialog? = null

    /**
     * Read once when the fragment is created. showInfo uses half the width, and half or a quarter
     * of the height, as the map's centre point.
     */
    private val screenHeight = ScreenUtils.getScreenHeight()
    private val screenWidth = ScreenUtils.getScreenWidth()
    private val dp50 = ScreenUtils.dpToPx(50)

    private lateinit var siteIcon: BitmapDescriptor
    private lateinit var entIcon: BitmapDescriptor

    private lateinit var bigSiteIcon: BitmapDescriptor
    private lateinit var bigEntIcon: BitmapDescriptor

    /**
     * When true, the next successful fix seen by myLocationChangeListener moves the camera to the
     * user once and sets this back to false. Granting location permission and resetting the map
     * set it again.
     */
    private var isFirst = true

    /**
     * Lazily built, so the drawer list, the flags read by the drawer listener and the default
     * flags read by performResetMap all come from one adapter.
     */
    private val mOptionAdapter by lazy {
        MonitorOptionAdapter(DataServer.getOptionList())
    }

    /**
     * Id of the item whose info panel is open, or empty when none is. addVeh keeps the camera on
     * that vehicle, and MapUtils.getVehView and getMorView receive it when drawing icons.
     */
    private var curDeviceNo: String = ""

    /**
     * Created on the first addVeh call and then shared by every vehicle marker.
     */
    private var vehIcon: BitmapDescriptor? = null

    private val vehMarkerMap = ConcurrentHashMap<String, Marker>()
    /**
     * Mor markers are keyed by deviceNo, site markers by prjId and enterprise markers by id. These
     * keys are the same ids the info requests send, so each panel listener can find its marker
     * again.
     */
    private val morMarkerMap = HashMap<String, Marker>()
    private val siteMarkerMap = HashMap<String, Marker>()
    private val entMarkerMap = HashMap<String, Marker>()

    /**
     * Keyed by deviceNo, like circleMap: the running pulse animation and the five circles around
     * an alarming vehicle. Each addAlarmWaves call for that vehicle replaces both.
     */
    private val animatorMap = HashMap<String, ValueAnimator>()
    private val circleMap = HashMap<String, ArrayList<Circle>>()

    /**
     * These are defaults only; addAlarmWaves recomputes both from the map's current scale before
     * drawing and on every animation frame.
     */
    private var mCenterRadius = 15.0 //默认圆半径大小
    private var mInterval = 15.0 // 默认相邻圆之间的间隔宽度
    /**
     * Layer switches checked at the top of each add* method. The drawer listener sets them from
     * the option flags, and performResetMap turns them all back on.
     */
    private var mShowVeh = true
    private var mShowMor = true
    private var mShowSite = true
    private var mShowEnt = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monitor, container, false).apply {
            mapView = findViewById(R.id.textureMapView)
            // The MapView needs onCreate with the saved state before its map is read. The other
            // lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and
            // onDestroy.
            mapView.onCreate(savedInstanceState)

            mAMap = mapView.map
        }
    }

    /**
     * Icons are built first because addSite and addEnterprise use them. The map listeners and the
     * drawer adapter are set up before any content arrives.
     */
    override fun initView() {
        //初始化图标
        initIcon()
        //初始化地图配置
        initMapSetting()
        //初始化抽屉设置
        initDrawerSetting()

        //显示企业所在地
        showEnterpriseLocation()

        // Every button goes through onClick, which dispatches by view id.
        view!!.findViewById<ImageView>(R.id.btnSearch).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.btnItems).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.btnLocate).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.btnReset).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.btnPlus).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.btnMinus).setOnClickListener(this)

        context?.also {
            mLoadingDialog = DialogUtil.loadingDialog(it)
        }

        // The first load asks for "3" only, the flag that the drawer listener maps to vehicles and
        // that polling always requests.
        getContent("3")
    }

    private fun initIcon() {
        siteIcon = MapUtils.getSiteView(context, false)
        bigSiteIcon = MapUtils.getSiteView(context, true)
        entIcon = MapUtils.getEntView(context, false)
        bigEntIcon = MapUtils.getEntView(context, true)
    }

    /**
     * Captures the option flags when the drawer opens and, on close, rebuilds the map only if they
     * changed.
     */
    private val mDrawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {

        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

        }

        override fun onDrawerClosed(drawerView: View) {
            val newFlags = mOptionAdapter.flags
            // Flags are tested as substrings. For example, a flags string holding "1" and "3" but
            // neither "2" nor "4" keeps enterprises and vehicles and hides sites and mor items.
            if (newFlags != oldOption) {
                vehMarkerMap.clear()
                mShowVeh = newFlags.contains("3")
                mShowMor = newFlags.contains("4")
                mShowSite = newFlags.contains("2")
                mShowEnt = newFlags.contains("1")
                // Polling is stopped before the map is cleared, so a poll result in flight is
                // cancelled instead of adding vehicles back to the emptied map.
                timeContentRequest?.dispose()
                loopContentRequest?.dispose()
                isLoopingStatus = false
                vehMarkerMap.clear()
                siteMarkerMap.clear()
                morMarkerMap.clear()
                entMarkerMap.clear()
                // The map is cleared, then getContent reloads; polling starts again once the
                // vehicles are back.
                mAMap.clear(true)
                getContent(newFlags)
            }
        }

        // Flags at the moment the drawer opened; empty until it first opens.
        private var oldOption = ""
        override fun onDrawerOpened(drawerView: View) {
            oldOption = mOptionAdapter.flags
        }
    }

    private fun initDrawerSetting() {
        // A scrim colour of 0 is fully transparent, so the map is not dimmed behind the open
        // drawer.
        view!!.findViewById<DrawerLayout>(R.id.mDrawerLayout).setScrimColor(0)
        view!!.findViewById<DrawerLayout>(R.id.mDrawerLayout).addDrawerListener(mDrawerListener)

        val recyclerView =
            view!!.findViewById<LinearLayout>(R.id.drawer).findViewById<RecyclerView>(R.id.recycleItems)
        val switchTraffic =
            view!!.findViewById<LinearLayout>(R.id.drawer)
                .findViewById<SwitchCompat>(R.id.switchTraffic)

        recyclerView.adapter = mOptionAdapter

        // Colours for each congestion level are set once here; the switch below only turns the
        // traffic layer on and off.
        val trafficStyle = MyTrafficStyle()
        trafficStyle.setCongestedColor(Color.parseColor("#FF793D"))
        trafficStyle.setSeriousCongestedColor(Color.parseColor("#FF6B6B"))
        trafficStyle.setSlowColor(Color.parseColor("#27ACF2"))
        trafficStyle.setSmoothColor(Color.parseColor("#01D7B1"))
        mAMap.setMyTrafficStyle(trafficStyle)

        switchTraffic.setOnCheckedChangeListener { buttonView, isChecked ->
            showTraffic = isChecked
            mAMap.isTrafficEnabled = showTraffic
        }
    }

    private fun showEnterpriseLocation() {
        val lat = DataServer.mUserLat.toDouble()
        val lon = DataServer.mUserLon.toDouble()
        val latLng = LatLng(lat, lon)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12f)
        mAMap.animateCamera(cameraUpdate)
    }

    private fun initMapSetting() {
        mAMap.uiSettings.isCompassEnabled = true
        mAMap.uiSettings.isScaleControlsEnabled = false
        mAMap.uiSettings.isZoomControlsEnabled = false
        mAMap.uiSettings.isRotateGesturesEnabled = false
        mAMap.setOnMyLocationChangeListener(myLocationChangeListener)
        mAMap.setOnMarkerClickListener(mMarkerClickListener)
    }

    private fun getContent(flagParams: String) {
        // The result is handled on the main thread. Errors are only printed, which leaves the map
        // as it was. A new call overwrites allContentRequest.
        allContentRequest = RetrofitManager.apiHelper.getAllContent(flagParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showContent(it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Nothing is drawn when success is false. Each list is added in its own stream on an io
     * thread, and a null list adds nothing.
     */
    private fun showContent(result: ContentModel) {
        if (!result.success) return
        val vehList = result.data.vehList
        val morList = result.data.morList
        val siteList = result.data.siteList
        val entList = result.data.enterpriseList
        Log.d("----->:", "step1:获取车辆总数为${vehList?.size}")
        mSubscribeEnt = Observable.create<String> {
            entList?.forEach { ent ->
                addEnterprise(ent)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, {
                it.printStackTrace()
            })

        mSubscribeSite = Observable.create<String> {
            siteList?.forEach { site ->
                addSite(site)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, {
                it.printStackTrace()
            })


        mSubscribeVeh = Observable.create<String> {
            vehList?.forEach { veh ->
                addVeh(veh)
            }
            // Only the vehicle stream emits; once its markers are added, vehicle polling starts
            // while vehicles are shown.
            it.onNext("1")
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Polling starts only when vehicles came back and the vehicle layer is on. It
                // always asks for "3", whatever flags were used for this load.
                if (!vehList.isNullOrEmpty() && mShowVeh) loopContent("3")
            }, {
                it.printStackTrace()
            })

        mSubscribeMor = Observable.create<String> {
            morList?.forEach { mor ->
                addMor(mor)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, {
                it.printStackTrace()
            })
    }

    private fun loopContent(params: String) {
        // Disposing the earlier chain first keeps only one polling loop alive.
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()
        isLoopingStatus = true

        // interval(10, 15) first ticks after 10 s and then every 15 s, at 10, 25, 40 s and so on.
        // RxJava runs interval on its computation scheduler by default, and each tick starts a new
        // request and overwrites timeContentRequest.
        loopContentRequest = Observable.interval(10, 15, TimeUnit.SECONDS)
            .subscribe({
                timeContentRequest =
                    RetrofitManager.apiHelper.getAllContent(params).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({ model ->
                            showLoopContent(model)
                        }, {
                            it.printStackTrace()
                        })
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Polling only re-adds vehicles; mor, site and enterprise markers come from the initial load
     * alone. A vehicle's new marker replaces its old one, which addVeh removes from the map.
     */
    internal fun showLoopContent(result: ContentModel) {
        Observable.create<String> {
            val vehList = result.data.vehList
            // Vehicles missing from the new list, or returned with an empty or "0.0" latitude,
            // keep their previous marker.
            vehList?.forEach { veh ->
                addVeh(veh)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, {
                it.printStackTrace()
            })
    }

    /**
     * Each info request sends the layer's flag and the marker's id. The returned model type picks
     * the matching showInfo overload, and a new request overwrites the stored Disposable.
     */
    private fun getVehInfo(id: String) {
        vehInfoRequest =
            RetrofitManager.apiHelper.getVehInfo("3", id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showInfo(id, it)
                }, {
                    it.printStackTrace()
                })
    }

    private fun getMorInfo(id: String) {
        morInfoRequest =
            RetrofitManager.apiHelper.getMorInfo("4", id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showInfo(id, it)
                }, {
                    it.printStackTrace()
                })
    }

    private fun getSiteInfo(id: String) {
        siteInfoRequest =
            RetrofitManager.apiHelper.getSiteInfo("2", id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showInfo(id, it)
                }, {
                    it.printStackTrace()
                })
    }

    private fun getEntInfo(id: String) {
        entInfoRequest =
            RetrofitManager.apiHelper.getEntInfo("1", id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showInfo(id, it)
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * When the panel shows, curDeviceNo is set and the map's centre point moves to a quarter of
     * the screen height. On a 1920-pixel-tall screen, for example, the camera then places the
     * marker 480 px from the top instead of 960. Hiding the panel restores the middle, and the
     * icon is redrawn with the new curDeviceNo.
     */
    private fun showInfo(id: String, result: VehInfoModel) {
        VehInfoView(result, dp50).apply {
            setOnHiddenChangedListener(object : VehInfoView.OnHiddenChangedListener {
                override fun onHiddenChanged(hidden: Boolean) {
                    val marker = vehMarkerMap[id]
                    // The marker may be gone after a layer change or a reset while the panel was
                    // open; then only the centre and selection change.
                    val veh = marker?.`object` as Veh?
                    if (hidden) {
                        curDeviceNo = ""
                        mAMap.setPointToCenter(screenWidth / 2, screenHeight / 2)
                    } else {
                        curDeviceNo = id
                        mAMap.setPointToCenter(screenWidth / 2, screenHeight / 4)
                    }
                    if (veh != null) {
                        marker?.setIcon(MapUtils.getVehView(this@MonitorFragment2.context, veh, curDeviceNo))
                        mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker?.position))
                    }
                }
            })
            show(this@MonitorFragment2.childFragmentManager, "veh")
        }
    }

    /**
     * Works like the vehicle panel, but uses morMarkerMap and MapUtils.getMorView.
     */
    private fun showInfo(id: String, result: MorInfoModel) {
        MorInfoView(result, dp50).apply {
            setOnHiddenChangedListener(object : MorInfoView.OnHiddenChangedListener {
                override fun onHiddenChanged(hidden: Boolean) {
                    val marker = morMarkerMap[id]
                    val mor = marker?.`object` as Mor?
                    if (hidden) {
                        curDeviceNo = ""
                        mAMap.setPointToCenter(screenWidth / 2, screenHeight / 2)
                    } else {
                        curDeviceNo = id
                        mAMap.setPointToCenter(screenWidth / 2, screenHeight / 4)
                    }
                    if (mor != null) {
                        marker?.setIcon(MapUtils.getMorView(this@MonitorFragment2.context, mor, curDeviceNo))
                        mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker?.position))
                    }
                }
            })
            show(this@MonitorFragment2.childFragmentManager, "mor")
        }
    }

    /**
     * Swaps between the prebuilt small and big site icons instead of redrawing. The map's centre
     * point is left unchanged.
     */
    private fun showInfo(id: String, result: SiteInfoModel) {
        SiteInfoView(result, dp50).apply {
            setOnHiddenChangedListener(object : SiteInfoView.OnHiddenChangedListener {
                override fun onHiddenChanged(hidden: Boolean) {
                    val marker = siteMarkerMap[id]
                    if (hidden) {
                        curDeviceNo = ""
                        marker?.setIcon(siteIcon)
                    } else {
                        curDeviceNo = id
                        marker?.setIcon(bigSiteIcon)
                    }
                    mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker?.position))
                }
            })
            show(this@MonitorFragment2.childFragmentManager, "site")
        }
    }

    /**
     * Swaps between the small and big enterprise icons. Unlike the other panels, this one leaves
     * curDeviceNo unchanged, and EntInfoView also receives the id.
     */
    private fun showInfo(id: String, result: EntInfoModel) {
        EntInfoView(id, result, dp50).apply {
            setOnHiddenChangedListener(object : EntInfoView.OnHiddenChangedListener {
                override fun onHiddenChanged(hidden: Boolean) {
                    val marker = entMarkerMap[id]
                    if (hidden) {
                        marker?.setIcon(entIcon)
                    } else {
                        marker?.setIcon(bigEntIcon)
                    }
                    mAMap.animateCamera(CameraUpdateFactory.newLatLng(marker?.position))
                }
            })
            show(this@MonitorFragment2.childFragmentManager, "ent")
        }
    }

    /**
     * Also called from polling; a vehicle already on the map gets a new marker and its old one is
     * removed.
     */
    private fun addVeh(veh: Veh) {
        Log.d("TAG", "当前线程-->" + Thread.currentThread().name)
        // With the layer hidden, or an empty or "0.0" latitude, nothing is added, and any existing
        // marker for this vehicle stays where it was.
        if (!mShowVeh) return
        if (veh.point.lat.isNullOrEmpty() || veh.point.lat == "0.0") return
        if (vehIcon == null) {
            vehIcon = BitmapDescriptorFactory.fromResource(R.mipmap.veh_run)
        }
        val markerOptions =
            MarkerOptions().apply {
                icon(vehIcon)
                position(veh.latLng)
                infoWindowEnable(false)
                // The anchor puts the horizontal middle of the icon, 70% of the way down, on the
                // vehicle's position.
                anchor(0.5f, 0.70f)
                snippet("veh")
            }
        val marker = mAMap.addMarker(markerOptions)
        marker.`object` = veh
        // put returns the marker previously stored under this deviceNo, and removing it leaves one
        // marker per vehicle. On a vehicle's first appearance put returns null, so nothing is
        // removed.
        vehMarkerMap.put(veh.deviceNo, marker)?.remove()

        Log.d("TAG", "addVeh->" + addVehCount++)
        // Keeps the camera on the vehicle whose panel is open as poll results move it.
        if (curDeviceNo == veh.deviceNo) {
            mAMap.animateCamera(CameraUpdateFactory.newLatLng(veh.latLng))
        }
        // addVeh runs on io threads; circles and animators are touched on the UI thread only.
        activity?.runOnUiThread {
            addAlarmWaves(veh)
        }
    }

    private fun addMor(mor: Mor) {
        if (!mShowMor) return
        if (mor.point.lat.isNullOrEmpty() || mor.point.lat == "0.0") return
        // Each mor icon is drawn for its own item using curDeviceNo, while sites and enterprises
        // share the prebuilt icons.
        val icon = MapUtils.getMorView(context, mor, curDeviceNo)
        val markerOptions =
            MarkerOptions().icon(icon).position(mor.latLng).infoWindowEnable(false)
                .snippet("mor")
        val marker = mAMap.addMarker(markerOptions)
        marker.`object` = mor
        //添加map缓存
        morMarkerMap[mor.deviceNo] = marker
    }

    private fun addSite(site: Site) {
        if (!mShowSite) return
        if (site.point.lat.isNullOrEmpty() || site.point.lat == "0.0") return
        val markerOptions =
            MarkerOptions().icon(siteIcon).position(site.latLng).infoWindowEnable(false)
                .snippet("site")
        val marker = mAMap.addMarker(markerOptions)
        marker.`object` = site
        // Keyed by prjId, the id getSiteInfo sends when this marker is tapped.
        siteMarkerMap[site.prjId] = marker
    }

    private fun addEnterprise(ent: Enterprise) {
        if (!mShowEnt) return
        if (ent.point.lat.isNullOrEmpty() || ent.point.lat == "0.0") return
        val markerOptions =
            MarkerOptions().icon(entIcon).position(ent.latLng).infoWindowEnable(false)
                .snippet("ent")
        val marker = mAMap.addMarker(markerOptions)
        marker.`object` = ent
        entMarkerMap[ent.id] = marker
    }

    override fun onClick(v: View?) {
        // isFastClick drops rapid repeat taps; the marker click listener uses the same guard.
        if (ViewUtil.isFastClick()) return
        when (v?.id) {
            R.id.btnSearch -> forward(SearchActivity::class.java)
            R.id.btnItems -> performItems()
            R.id.btnLocate -> performLocation()
            R.id.btnReset -> performResetMap()
            R.id.btnPlus -> mAMap.animateCamera(CameraUpdateFactory.zoomIn())
            R.id.btnMinus -> mAMap.animateCamera(CameraUpdateFactory.zoomOut())
        }
    }

    /**
     * Cancels every request and polling, empties the map and the marker caches, and turns every
     * layer back on. It then hides the own-location layer, recentres on the enterprise location
     * and reloads with the adapter's defaultFlags. isFirst is set so that a later location fix
     * recentres once.
     */
    private fun performResetMap() {
        isLoopingStatus = false
        allContentRequest?.dispose()
        vehInfoRequest?.dispose()
        morInfoRequest?.dispose()
        siteInfoRequest?.dispose()
        entInfoRequest?.dispose()
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()
        vehMarkerMap.clear()
        siteMarkerMap.clear()
        morMarkerMap.clear()
        entMarkerMap.clear()
        mAMap.clear()
        isFirst = true
        mShowVeh = true
        mShowMor = true
        mShowSite = true
        mShowEnt = true
        mAMap.isMyLocationEnabled = false
        showEnterpriseLocation()
        getContent(mOptionAdapter.defaultFlags)
    }


    /**
     * Toggles the drawer; closing it goes through onDrawerClosed, which reloads only when the
     * options changed.
     */
    private fun performItems() {
        view!!.findViewById<DrawerLayout>(R.id.mDrawerLayout).apply {
            if (isDrawerVisible(view!!.findViewById<LinearLayout>(R.id.drawer))) {
                closeDrawer(view!!.findViewById<LinearLayout>(R.id.drawer))
            } else {
                openDrawer(view!!.findViewById<LinearLayout>(R.id.drawer))
            }
        }
    }

    private fun performLocation() {
        askPermissionOfLocation()
    }

    private fun askPermissionOfLocation() {
        // EasyPermissions shows the rationale text when needed and reports the outcome through the
        // callbacks below. Request code 1001 ties that outcome to this request.
        EasyPermissions.requestPermissions(
            this, "实时监控需要获取您的位置权限,请允许获取您的位置信息", 1001,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Sets isFirst before enabling the layer, so myLocationChangeListener moves the camera on the
     * first fix only.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1001) {
            isFirst = true
            val locationStyle = MyLocationStyle()
            locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
            mAMap.myLocationStyle = locationStyle
            mAMap.isMyLocationEnabled = true
        }
    }

    /**
     * Shows a toast and opens this app's details page in system settings, where the permission can
     * be granted by hand.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1001) {
            toast("定位权限获取失败,定位功能不可用！")
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context?.packageName, null)
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Hiding the fragment stops polling but keeps isLoopingStatus. Showing it again restarts
     * polling only if it was running.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            timeContentRequest?.dispose()
            loopContentRequest?.dispose()
            Log.d("==LoopStopFrom:", "onHiddenChanged:$hidden")
        } else {
            if (isLoopingStatus) {
                loopContent("3")
                Log.d("==LoopStartFrom:", "onHiddenChanged:$hidden")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Polling restarts on resume only while DataServer.currentIndex is 1; otherwise it waits
        // for onHiddenChanged.
        if (isLoopingStatus && DataServer.currentIndex == 1) {
            Log.d("==LoopStartFrom:", "onResume")
            loopContent("3")
        }
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        // Disposes polling before super.onStop and keeps isLoopingStatus, so onResume can restart
        // it.
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()
        super.onStop()
        Log.d("==LoopStopFrom:", "onStop")
    }

    override fun onDestroy() {
        // Clears the flag and cancels all requests before the map view is destroyed, so no
        // callback later reaches the destroyed map.
        isLoopingStatus = false
        allContentRequest?.dispose()
        vehInfoRequest?.dispose()
        morInfoRequest?.dispose()
        siteInfoRequest?.dispose()
        entInfoRequest?.dispose()
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()
        mapView.onDestroy()
        super.onDestroy()
    }


    private val myLocationChangeListener = AMap.OnMyLocationChangeListener { location ->
        val aMapLocation = AMapLocation(location)
        // Only fixes with errorCode 0 are used; any other fix is ignored.
        if (aMapLocation.errorCode == 0) {
            val latitude = location.latitude
            val longitude = location.longitude
            val latLng = LatLng(latitude, longitude)
            if (isFirst) {
                isFirst = false
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
            }
        }
    }

    private val mMarkerClickListener = AMap.OnMarkerClickListener {
        if (!ViewUtil.isFastClick()) {
            // Dispatches on the snippet each add* method set, and casts the attached object to the
            // type stored with that snippet.
            when (it.snippet) {
                "veh" -> getVehInfo((it.`object` as Veh).deviceNo)
                "mor" -> getMorInfo((it.`object` as Mor).deviceNo)
                "site" -> getSiteInfo((it.`object` as Site).prjId)
                "ent" -> getEntInfo((it.`object` as Enterprise).id)
            }
        }
        // Returning true consumes the tap, so the map's own marker click handling does not run.
        true
    }

    /**
     * Replaces a vehicle's alarm waves. The old animation is cancelled and the old circles
     * removed, and new ones are drawn only when the vehicle is both alarming and online.
     */
    private fun addAlarmWaves(veh: Veh) {
        // scalePerPixel converts 15 screen pixels into map distance. At 2 per pixel, for example,
        // both values become 30.
        mCenterRadius = 15 * mAMap.scalePerPixel.toDouble()
        mInterval = 15 * mAMap.scalePerPixel.toDouble()
        val center = veh.latLng
        val circles = circleMap[veh.deviceNo]
        val valueAnim = animatorMap[veh.deviceNo]

        valueAnim?.cancel()
        if (circles != null && !circles.isEmpty()) {
            for (i in 0 until circles.size) {
                val circle = circles[i]
                circle?.remove()
            }
            circles.clear()
        }

        // Draws five circles at radius mCenterRadius + i * mInterval. With the example scale their
        // radii are 30, 60, 90, 120 and 150. A vehicle that is not alarming or is offline ends
        // with no circles.
        if (veh.alarmStatus != 0 && veh.onLineFlag != 0) {
            val circleList = ArrayList<Circle>()
            for (i in 0..4) {
                val radius = mCenterRadius + i * mInterval
                val newCircle = MapUtils.addCircle(center, radius, mAMap)
                circleList.add(newCircle)
            }
            circleMap[veh.deviceNo] = circleList

            // The animated value v runs from 0 to 50. Each frame rereads the scale so the rings
            // keep their pixel spacing while zooming, adds v to each radius and fades the colours.
            // Stroke alpha is 55 - v and fill alpha is 75 - v, which gives 5 and 25 at v = 50.
            val newValueAnim = AnimatorUtils.getValueAnimator(0, 50, object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val value = valueAnimator.animatedValue as Int
                    for (i in circleList.indices) {
                        mCenterRadius = 15 * mAMap.scalePerPixel.toDouble()
                        mInterval = 15 * mAMap.scalePerPixel.toDouble()
                        val circle = circleList[i]
                        circle?.radius = mCenterRadius + value + i * mInterval
                        circle?.strokeColor = Color.argb(55 - value, 255, 0, 84)
                        circle?.fillColor = Color.argb(75 - value, 247, 209, 222)
                    }
                }
            })
            // Stored so the next addAlarmWaves call for this vehicle can cancel it.
            animatorMap[veh.deviceNo] = newValueAnim
        }
    }
}
