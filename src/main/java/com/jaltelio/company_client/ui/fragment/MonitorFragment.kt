/*
 * Shows a live map of vehicles, Mor items, sites and enterprises, loads them from the server, and
 * refreshes vehicle positions on a timer. initView sets up the icons, the map and the drawer, then
 * getContent fetches every category named by the drawer's flags. showContent hands each list to an
 * add method, which creates a marker and records it in a map keyed by id; once vehicles are
 * placed, loopContent keeps re-fetching vehicles only. Tapping a marker fetches its details and
 * opens a dialog whose show and hide move the camera and restyle the marker. curDeviceNo, the
 * marker maps and isLoopingStatus are shared by these paths, and the lifecycle callbacks stop and
 * restart the loop.
 */
package com.jaltelio.company_client.ui.fragment

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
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

/**
 * @desc 实时监控
 */
class MonitorFragment : BaseFragment(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks {
    /**
     * Each request or background job keeps its Disposable here so that reset, hide, stop and
     * destroy can cancel the ones they hold.
     */
    private var mSubscribeVeh: Disposable? = null
    private var mSubscribeMor: Disposable? = null
    private var mSubscribeSite: Disposable? = null
    private var mSubscribeEnt: Disposable? = null
    private var allContentRequest: Disposable? = null
    private var timeContentRequest: Disposable? = null
    private var loopContentRequest: Disposable? = null
    private var vehInfoRequest: Disposable? = null
    private var morInfoRequest: Disposable? = null
    private var siteInfoRequest: Disposable? = null
    private var entInfoRequest: Disposable? = null
    /**
     * Becomes true once the vehicle refresh loop starts. Hiding or stopping the fragment leaves it
     * true, so onHiddenChanged and onResume can restart the loop; only a changed drawer selection,
     * reset and onDestroy set it back to false.
     */
    private var isLoopingStatus: Boolean = false
    private lateinit var mAMap: AMap
    private var mLoadingDialog: Dialog? = null
    private lateinit var mapView: MapView
    /**
     * Screen size in pixels, used by the info dialogs to move the map's centre point: half the
     * height when nothing is selected, a quarter of the height while a vehicle or Mor dialog is
     * open.
     */
    private val screenHeight = ScreenUtils.getScreenHeight()
    private val screenWidth = ScreenUtils.getScreenWidth()
    private val dp50 = ScreenUtils.dpToPx(50)
    /**
     * Set to true whenever the location layer is enabled or the map is reset, so the next
     * successful fix zooms to it once and later fixes leave the camera alone.
     */
    private var isFirst = true
    private var showTraffic = false
    private lateinit var siteIcon: BitmapDescriptor
    private lateinit var bigSiteIcon: BitmapDescriptor
    private lateinit var entIcon: BitmapDescriptor
    private lateinit var bigEntIcon: BitmapDescriptor
    /**
     * Options shown in the drawer. Its flags string decides which categories getContent requests
     * and which add methods accept markers: "1" enterprises, "2" sites, "3" vehicles, "4" Mor
     * items.
     */
    private val mOptionAdapter: MonitorOptionAdapter
            by lazy {
                MonitorOptionAdapter(DataServer.getOptionList())
            }
    /**
     * Holds the deviceNo or id of the item whose info dialog is open, and is empty when none is
     * open. It is passed to MapUtils.getVehView and getMorView whenever their icons are built, and
     * addVeh follows this vehicle with the camera on each refresh.
     */
    private var curDeviceNo = ""
    /**
     * Vehicle markers keyed by deviceNo, written by addVeh on an io thread. addVeh updates an
     * existing entry instead of adding a second marker, so refreshes move vehicles rather than
     * duplicate them. The other three maps are written only during a full load.
     */
    private val vehMarkerMap = ConcurrentHashMap<String, Marker>()
    private val morMarkerMap = HashMap<String, Marker>()
    private val siteMarkerMap = HashMap<String, Marker>()
    private val entMarkerMap = HashMap<String, Marker>()
    /**
     * Alarm animators and ring circles for each vehicle, keyed by deviceNo. addAlarmWaves uses
     * them to cancel and remove a vehicle's previous rings before drawing new ones.
     */
    private val animatorMap = HashMap<String, ValueAnimator>()
    private val circleMap = HashMap<String, ArrayList<Circle?>>()
    /**
     * Radius of the innermost alarm ring and the gap between rings, in metres. Both are recomputed
     * from scalePerPixel before each use, so each step stays 15 pixels on screen at any zoom.
     */
    private var mCenterRadius: Double = 15.0
    private var mInterval: Double = 15.0
    private var mShowVeh = true
    private var mShowMor = true
    private var mShowSite = true
    private var mShowEnt = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // mapView.onCreate must receive the saved state before mAMap is read. The MapView
        // lifecycle is then forwarded from onResume, onPause, onSaveInstanceState and onDestroy.
        val view = inflater.inflate(R.layout.fragment_monitor, container, false)
        mapView = view.findViewById(R.id.textureMapView)
        mapView.onCreate(savedInstanceState)
        mAMap = mapView.map
        return view
    }

    /**
     * The icons are built first because the add methods use them as soon as data arrives, and
     * initMapSetting registers the click and location listeners before any marker exists. The
     * first load uses the adapter's current flags, the same value the drawer listener later
     * compares against.
     */
    override fun initView() {
        initIcon()
        initMapSetting()
        initDrawerSetting()
        showEnterpriseLocation()
        requireView().findViewById<ImageView>(R.id.btnSearch).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnItems).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnLocate).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnReset).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnPlus).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnMinus).setOnClickListener(this)
        context?.let {
            mLoadingDialog = DialogUtil.loadingDialog(it)
        }
        getContent(mOptionAdapter.flags)
    }

    private fun initIcon() {
        siteIcon = MapUtils.getSiteView(context, false)
        bigSiteIcon = MapUtils.getSiteView(context, true)
        entIcon = MapUtils.getEntView(context, false)
        bigEntIcon = MapUtils.getEntView(context, true)
    }

    private fun initDrawerSetting() {
        // A scrim colour of 0 keeps the map fully visible behind the open drawer.
        requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).setScrimColor(0)
        requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout)
            .addDrawerListener(mDrawerListener)
        val recycleView =
            requireView().findViewById<LinearLayout>(R.id.drawer)
                .findViewById<RecyclerView>(R.id.recycleItems)
        val switchTraffic =
            requireView().findViewById<LinearLayout>(R.id.drawer)
                .findViewById<SwitchCompat>(R.id.switchTraffic)
        recycleView.adapter = mOptionAdapter
        // The traffic colours are set once here. Traffic is drawn only while the switch is on.
        val trafficStyle = MyTrafficStyle().apply {
            congestedColor = (Color.parseColor("#FF793D"))
            seriousCongestedColor = (Color.parseColor("#FF6B6B"))
            slowColor = (Color.parseColor("#27ACF2"))
            smoothColor = (Color.parseColor("#01D7B1"))
        }
        mAMap.setMyTrafficStyle(trafficStyle)
        switchTraffic.setOnCheckedChangeListener { buttonView, isChecked ->
            showTraffic = isChecked
            mAMap.isTrafficEnabled = showTraffic
        }
    }

    /**
     * Centres on the stored user coordinates at zoom 12. Reset uses the same view.
     */
    private fun showEnterpriseLocation() {
        val currentLatLng =
            LatLng(DataServer.mUserLat.toDouble(), DataServer.mUserLon.toDouble())
        val cameraUpdate =
            CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f)
        mAMap.animateCamera(cameraUpdate)
    }

    private fun initMapSetting() {
        // The fragment has its own plus and minus buttons, so the built-in zoom controls and
        // rotation gestures are turned off.
        mAMap.uiSettings.isCompassEnabled = true
        mAMap.uiSettings.isScaleControlsEnabled = true//比例尺控件
        mAMap.uiSettings.isZoomControlsEnabled = false//缩放按钮
        mAMap.uiSettings.isRotateGesturesEnabled = false//地图旋转手势
        mAMap.setOnMyLocationChangeListener(myLocationChangeListener)
        mAMap.setOnMarkerClickListener(mMarkerClickListener)
    }

    /**
     * Remembers the flags when the drawer opens and, on close, rebuilds the map only if the
     * selection changed. Closing with the same flags leaves the markers and any running loop
     * untouched.
     */
    private val mDrawerListener = object : DrawerLayout.DrawerListener {
        private var oldOption = ""
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

        }

        override fun onDrawerOpened(drawerView: View) {
            oldOption = mOptionAdapter.flags
        }

        override fun onDrawerClosed(drawerView: View) {
            val flags = mOptionAdapter.flags
            if (flags != oldOption) {
                //重置所有状态
                vehMarkerMap.clear()
                // Flags are matched with contains, so a category is on when its digit appears
                // anywhere in the string. For example, a flags value holding only "1" and "3"
                // shows enterprises and vehicles and hides sites and Mor items.
                mShowVeh = flags.contains("3")
                mShowMor = flags.contains("4")
                mShowSite = flags.contains("2")
                mShowEnt = flags.contains("1")
                // The old loop is stopped before the map is cleared so that no refresh from the
                // previous selection runs during the rebuild. getContent starts a new loop if
                // vehicles are still selected.
                timeContentRequest?.dispose()
                loopContentRequest?.dispose()
                isLoopingStatus = false
                vehMarkerMap.clear()
                siteMarkerMap.clear()
                morMarkerMap.clear()
                entMarkerMap.clear()
                mAMap.clear(true)
                //重新加载数据
                getContent(flags)
            }
        }

        override fun onDrawerStateChanged(newState: Int) {

        }
    }

    /**
     * Requests every category named in flagParams. A failure is only printed, and the map stays as
     * it was. The Disposable is kept so reset and onDestroy can cancel a pending load.
     */
    private fun getContent(flagParams: String) {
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
     * A response with success false is ignored. Each of the four lists goes to its own background
     * job, which calls the matching add method for every item; a null list adds nothing. Only the
     * vehicle job emits. Its single emission arrives on the main thread after all vehicles are
     * added and starts the refresh loop if vehicles exist and are still selected.
     */
    private fun showContent(contentModel: ContentModel) {
        if (!contentModel.success) return
        val vehList = contentModel.data.vehList
        val morList = contentModel.data.morList
        val siteList = contentModel.data.siteList
        val entList = contentModel.data.enterpriseList
        Log.d("----->:", "step1:获取车辆总数为${vehList?.size}")
        mSubscribeEnt = Observable.create<String> {
            if (entList != null) {
                for (enterprise in entList) {
                    addEnterprise(enterprise)
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                it.printStackTrace()
            })
        mSubscribeSite = Observable.create<String> {
            if (siteList != null) {
                for (site in siteList) {
                    addSite(site)
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                it.printStackTrace()
            })
        mSubscribeVeh = Observable.create<String> {
            if (vehList != null) {
                for (veh in vehList) {
                    addVeh(veh)
                }
            }
            it.onNext("1")
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!vehList.isNullOrEmpty() && mOptionAdapter.flags.contains("3")) {
                    loopContent("3")
                }
            }, {
                it.printStackTrace()
            })
        mSubscribeMor = Observable.create<String> {
            if (morList != null) {
                for (mor in morList) {
                    addMor(mor)
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                it.printStackTrace()
            })
    }

    /**
     * 循环刷新
     */
    private fun loopContent(params: String) {
        // Both the current tick request and the timer are cancelled first, so a repeated call, for
        // example from onResume and onHiddenChanged, replaces the loop instead of running a second
        // one.
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()
        isLoopingStatus = true
        /**
         * 10秒后开始，之后每隔15秒
         * */
        loopContentRequest =
            Observable.interval(10, 15, TimeUnit.SECONDS).subscribe({
                timeContentRequest =
                    RetrofitManager.apiHelper.getAllContent(params)
                        .subscribeOn(
                            Schedulers.io()
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            showLoopContent(it)
                        }, {
                            it.printStackTrace()
                        })
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Show loop content.
     *车辆信息
     * @param contentModel the content model
     */
    private fun showLoopContent(contentModel: ContentModel) {
        // Only the vehicle list is used. addVeh moves markers already known by deviceNo and adds
        // markers for vehicles first seen in this response.
        Observable.create<String> {
            val vehList = contentModel.data.vehList
            if (vehList != null) {
                for (veh in vehList) {
                    addVeh(veh)
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Gets veh info.
     *获取车辆详情
     * @param id the id
     */
    private fun getVehInfo(id: String) {
        // The first argument is the same category code used in the flags: "3" vehicles, "4" Mor,
        // "2" sites, "1" enterprises. Kotlin picks the showInfo overload from the model type the
        // request returns.
        vehInfoRequest = RetrofitManager.apiHelper.getVehInfo("3", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showInfo(id, it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Gets mor info.
     *
     * @param id the id
     */
    private fun getMorInfo(id: String) {
        morInfoRequest = RetrofitManager.apiHelper.getMorInfo("4", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showInfo(id, it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Gets site info.
     *
     * @param id the id
     */
    private fun getSiteInfo(id: String) {
        siteInfoRequest = RetrofitManager.apiHelper.getSiteInfo("2", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showInfo(id, it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Gets ent info.
     *
     * @param id the id
     */
    private fun getEntInfo(id: String) {
        entInfoRequest = RetrofitManager.apiHelper.getEntInfo("1", id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showInfo(id, it)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Show info.
     *车辆
     * @param id        the id
     * @param vehInfoModel the value
     */
    private fun showInfo(id: String, vehInfoModel: VehInfoModel) {
        val vehInfoDialog = VehInfoView(vehInfoModel, dp50)
        vehInfoDialog.setOnHiddenChangedListener(object : VehInfoView.OnHiddenChangedListener {
            override fun onHiddenChanged(hidden: Boolean) {
                // Opening the dialog selects the vehicle and moves the map's centre point up to a
                // quarter of the screen height; hiding it clears the selection and restores the
                // middle. The icon is rebuilt afterwards, so it reflects the new curDeviceNo, and
                // the camera pans to the marker.
                val vehMarker = vehMarkerMap[id]
                // The marker may be gone, for example after a reset or a layer change while the
                // dialog was open; then only the centre and selection change.
                val veh = vehMarker?.`object` as Veh?
                if (hidden) {
                    curDeviceNo = ""
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 2)
                } else {
                    curDeviceNo = id
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 4)
                }
                if (veh != null) {
                    // curDeviceNo is assigned above before getVehView runs, so the icon is built
                    // for the new selection state.
                    vehMarker?.setIcon(MapUtils.getVehView(context, veh, curDeviceNo))
                    mAMap.animateCamera(CameraUpdateFactory.newLatLng(vehMarker?.position))
                }
            }
        })
        vehInfoDialog.show(childFragmentManager, "veh")
    }

    /**
     * Show info.
     *
     * @param id        the id
     * @param morInfoModel the value
     */
    private fun showInfo(id: String, morInfoModel: MorInfoModel) {
        val morInfoDialog = MorInfoView(morInfoModel, dp50)
        morInfoDialog.setOnHiddenChangedListener(object : MorInfoView.OnHiddenChangedListener {
            override fun onHiddenChanged(hidden: Boolean) {
                // Follows the same flow as the vehicle dialog, using Mor markers and getMorView.
                val morMarker = morMarkerMap[id]
                val mor = morMarker?.`object` as Mor?
                if (hidden) {
                    curDeviceNo = ""
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 2)
                } else {
                    curDeviceNo = id
                    mAMap.setPointToCenter(screenWidth / 2, screenHeight / 4)
                }
                if (mor != null) {
                    morMarker?.setIcon(MapUtils.getMorView(context, mor, curDeviceNo))
                    mAMap.animateCamera(CameraUpdateFactory.newLatLng(morMarker?.position))
                }
            }
        })
        morInfoDialog.show(childFragmentManager, "mor")
    }

    /**
     * Show info.
     *场站
     * @param id        the id
     * @param siteInfo the value
     */
    private fun showInfo(id: String, siteInfo: SiteInfoModel) {
        val siteInfoDialog = SiteInfoView(siteInfo, dp50)
        siteInfoDialog.setOnHiddenChangedListener(object : SiteInfoView.OnHiddenChangedListener {
            override fun onHiddenChanged(hidden: Boolean) {
                val siteMarker = siteMarkerMap[id]
                // Sites show selection by swapping between siteIcon and bigSiteIcon instead of
                // rebuilding the icon. Unlike vehicles, the centre point is not moved.
                if (hidden) {
                    curDeviceNo = ""
                    siteMarker?.setIcon(siteIcon)
                } else {
                    curDeviceNo = id
                    siteMarker?.setIcon(bigSiteIcon)
                }
                mAMap.animateCamera(CameraUpdateFactory.newLatLng(siteMarker?.position))
            }
        })
        siteInfoDialog.show(childFragmentManager, "site")
    }

    /**
     * Show info.企业
     *
     * @param id      the id
     * @param entInfo the ent info
     */
    private fun showInfo(id: String, entInfo: EntInfoModel) {
        val entInfoDialog = EntInfoView(id, entInfo, dp50)
        entInfoDialog.setOnHiddenChangedListener(object : EntInfoView.OnHiddenChangedListener {
            override fun onHiddenChanged(hidden: Boolean) {
                // Enterprise dialogs only swap icons and pan the camera. They leave curDeviceNo
                // and the map's centre point unchanged.
                val entMarker = entMarkerMap[id]
                if (hidden) {
                    entMarker?.setIcon(entIcon)
                } else {
                    entMarker?.setIcon(bigEntIcon)
                }
                mAMap.animateCamera(CameraUpdateFactory.newLatLng(entMarker?.position))
            }
        })
        entInfoDialog.show(childFragmentManager, "ent")
    }


    /**
     * Add veh.
     *添加车辆
     * @param veh the veh
     */
    private fun addVeh(veh: Veh) {
        // A vehicle is skipped while its layer is off, or when its latitude string is null, empty
        // or exactly "0.0".
        if (!mShowVeh) return
        if (veh.point.lat.isNullOrEmpty() || veh.point.lat == "0.0") return
        val vehBitmap = MapUtils.getVehView(
            context,
            veh,
            curDeviceNo,
        )
        // An existing marker is updated in place: icon, position and the attached Veh. A later
        // click therefore reads the latest data, and the marker keeps its entry in the map.
        if (vehMarkerMap.keys.contains(veh.deviceNo)) {
            vehMarkerMap[veh.deviceNo]?.setIcon(vehBitmap)
            vehMarkerMap[veh.deviceNo]?.position = veh.latLng
            vehMarkerMap[veh.deviceNo]?.`object` = veh
        } else {
            // The anchor puts the vehicle's point at the icon's horizontal centre, 70% of the way
            // down. The snippet is the type tag the marker click listener switches on, and the
            // object is what it casts, so both must be set together.
            val markerOption = MarkerOptions()
                .icon(vehBitmap)
                .position(veh.latLng)
                .infoWindowEnable(false)
                .anchor(0.5f, 0.7f)
                .snippet("veh")
            val marker = mAMap.addMarker(markerOption)
            marker.`object` = veh
            vehMarkerMap[veh.deviceNo] = marker
        }
        //相机中心显示车辆位置
        if (curDeviceNo == veh.deviceNo) {
            mAMap.animateCamera(CameraUpdateFactory.newLatLng(veh.latLng))
        }
        // addVeh runs on an io thread, so drawing the rings and starting the animator are posted
        // to the main thread. If the fragment has no activity, no rings are drawn.
        activity?.runOnUiThread {
            addAlarmWaves(veh)
        }
    }

    /**
     * Add mor.
     *
     * @param mor the mor
     */
    private fun addMor(mor: Mor) {
        if (!mShowMor) return
        if (mor.point.lat.isNullOrEmpty() || mor.point.lat == "0.0") return
        val morBitmap = MapUtils.getMorView(
            context,
            mor,
            curDeviceNo,
        )
        // Mor markers are only added, never updated, and only during a full load, because the loop
        // fetches vehicles alone. If two items share a deviceNo, the last one replaces the earlier
        // entry in morMarkerMap.
        val markerOption = MarkerOptions()
            .icon(morBitmap)
            .position(mor.latLng)
            .infoWindowEnable(false)
            .snippet("mor")
        val marker = mAMap.addMarker(markerOption)
        marker.`object` = mor
        morMarkerMap[mor.deviceNo] = marker
    }

    /**
     * Add site.
     *添加场站
     *
     * @param site the site
     */
    private fun addSite(site: Site) {
        if (!mShowSite) return
        if (site.point.lat.isNullOrEmpty() || site.point.lat == "0.0") return
        // Site markers use the shared small icon and are keyed by prjId, the id that getSiteInfo
        // receives on click.
        val markerOption = MarkerOptions()
            .icon(siteIcon)
            .position(site.latLng)
            .infoWindowEnable(false)
            .snippet("site")
        val marker = mAMap.addMarker(markerOption)
        marker.`object` = site
        siteMarkerMap[site.prjId] = marker
    }

    /**
     * Add enterprise.
     *添加企业
     * @param ent the ent
     */
    private fun addEnterprise(ent: Enterprise) {
        if (!mShowEnt) return
        if (ent.point.lat.isNullOrEmpty() || ent.point.lat == "0.0") return
        // Enterprises are keyed by id. If two share an id, both markers stay on the map, but only
        // the last one can be reached through entMarkerMap.
        val markerOption = MarkerOptions()
            .icon(entIcon)
            .position(ent.latLng)
            .infoWindowEnable(false)
            .snippet("ent")
        val marker = mAMap.addMarker(markerOption)
        marker.`object` = ent
        entMarkerMap[ent.id] = marker
    }

    override fun onClick(v: View?) {
        // Taps for which ViewUtil.isFastClick returns true are dropped. The marker click listener
        // uses the same check.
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

    private fun askPermissionOfLocation() {
        // Request code 1001 links this request to the two callbacks below, which ignore every
        // other code.
        EasyPermissions.requestPermissions(
            this,
            "实时监控需要获取您的位置权限,请允许获取您的位置信息",
            1001, Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * After a denial the user sees a toast and is sent to this app's system settings page, where
     * the permission can be granted by hand.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1001) {
            toast("定位权限获取失败,定位功能不可用！")
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context?.packageName, null)
            startActivity(intent)
        }
    }

    /**
     * Turns on the my-location layer with continuous updates and no automatic centring. isFirst is
     * set so that myLocationChangeListener centres on the first fix only.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1001) {
            isFirst = true
            val myLocationStyle = MyLocationStyle()
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
            mAMap.setMyLocationStyle(myLocationStyle)
            mAMap.isMyLocationEnabled = true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    private fun performLocation() {
        // If the permission is already held, the request is made again, and EasyPermissions
        // reports it straight to onPermissionsGranted. Otherwise a dialog first explains the need;
        // Cancel does nothing.
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            askPermissionOfLocation()
        } else {
            DialogUtil.showNoTitleDialog(requireContext(),
                "实时监控需要获取您的位置权限,请允许获取您的位置信息",
                "确定",
                "取消",
                {
                    askPermissionOfLocation()
                },
                {
                })
        }
    }

    /**
     * Toggles the option drawer. Closing it fires mDrawerListener, which reloads the map if the
     * selection changed.
     */
    private fun performItems() {
        if (requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).isDrawerVisible(
                requireView().findViewById<LinearLayout>(R.id.drawer))
        ) {
            requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(
                requireView().findViewById<LinearLayout>(R.id.drawer))
        } else {
            requireView().findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(
                requireView().findViewById<LinearLayout>(R.id.drawer))
        }
    }

    private fun performResetMap() {
        // Unlike a drawer change, reset also cancels the pending first load and any detail
        // requests, clears the map with plain clear(), and reloads with defaultFlags rather than
        // the current flags.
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
        // Reset restores every category, ticks every layer in the drawer again and reloads with the
        // adapter's default flags. Location tracking is switched off and the camera returns to the
        // enterprise position.
        mOptionAdapter.data.forEach { it.status = true }
        mOptionAdapter.notifyDataSetChanged()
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

    private val myLocationChangeListener = AMap.OnMyLocationChangeListener {
        // An AMapLocation is built from the platform Location only to read errorCode, where 0
        // means success. The first successful fix after isFirst is set zooms to 12, the same zoom
        // showEnterpriseLocation uses.
        val aMapLocation = AMapLocation(it)
        if (aMapLocation.errorCode == 0) {
            val lat = it.latitude
            val lon = it.longitude
            val latLng = LatLng(lat, lon)
            if (isFirst) {
                isFirst = false
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
            }
        }
    }

    /**
     * Dispatches on the snippet tag set by the add methods and fetches details using each marker
     * map's key. Returning true marks the click as handled, so the map does not apply its own
     * marker handling. Fast repeats are ignored but still count as handled.
     */
    private val mMarkerClickListener = AMap.OnMarkerClickListener {
        if (!ViewUtil.isFastClick()) {
            when (it.snippet) {
                "veh" -> {
                    val veh = it.`object` as Veh
                    getVehInfo(veh.deviceNo)
                }
                "mor" -> {
                    val mor = it.`object` as Mor
                    getMorInfo(mor.deviceNo)
                }
                "site" -> {
                    val site = it.`object` as Site
                    getSiteInfo(site.prjId)
                }
                "ent" -> {
                    val ent = it.`object` as Enterprise
                    getEntInfo(ent.id)
                }
            }
        }
        true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Hiding stops the loop. Showing again restarts it only if it had been running, and a
     * restarted loop always refreshes vehicles ("3").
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
        // A restart needs both a running loop and DataServer.currentIndex equal to 1. If the index
        // differs, the loop stays stopped until onHiddenChanged shows the fragment again.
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
        // Only the loop is cancelled. isLoopingStatus stays true so that onResume can restart it.
        timeContentRequest?.dispose()
        loopContentRequest?.dispose()
        super.onStop()
        Log.d("==LoopStopFrom:", "onStop")
    }

    override fun onDestroy() {
        // Clears the loop flag and cancels every stored request and the loop, then destroys the
        // MapView.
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

    /**
     * Add alarm waves.报警波纹动画
     */
    private fun addAlarmWaves(veh: Veh) {
        // Worked example: at a scalePerPixel of 2 m per pixel, both values are 30 m, so the five
        // rings start at 30, 60, 90, 120 and 150 m.
        mCenterRadius = 15.0 * mAMap.scalePerPixel
        mInterval = 15.0 * mAMap.scalePerPixel
        val center = veh.latLng
        val circles = circleMap[veh.deviceNo]
        val valueAnimator = animatorMap[veh.deviceNo]
        valueAnimator?.cancel()
        // Any earlier animator and rings for this vehicle are removed on every call. Each refresh
        // therefore restarts the waves, and a vehicle whose alarm has cleared loses them.
        if (circles != null && circles.isNotEmpty()) {
            for (index in 0 until circles.size) {
                circles[index]?.remove()
            }
            circles.clear()
        }
        // New rings are drawn only when the vehicle has a non-zero alarmStatus and a non-zero
        // onLineFlag.
        if (veh.alarmStatus != 0 && veh.onLineFlag != 0) {
            val circleList = ArrayList<Circle?>()
            for (i in 0..4) {
                val circle = MapUtils.addCircle(center, (mCenterRadius + mInterval * i), mAMap)
                circleList.add(circle)
            }
            circleMap[veh.deviceNo] = circleList
            // The animator counts from 0 to 50. Each value is added in metres to every ring's
            // radius and subtracted from its alpha, so stroke alpha falls from 55 to 5 and fill
            // alpha from 75 to 25. In the example above, at a count of 20 the rings are 50, 80,
            // 110, 140 and 170 m with stroke alpha 35.
            val animator = AnimatorUtils.getValueAnimator(
                0,
                50,
                ValueAnimator.AnimatorUpdateListener {
                    val currentValue = it.animatedValue as Int
                    for (index in 0 until circleList.size) {
                        // The base radii are recomputed from scalePerPixel on every frame, so
                        // zooming during the animation rescales the rings to the new zoom.
                        mCenterRadius = 15.0 * mAMap.scalePerPixel
                        mInterval = 15.0 * mAMap.scalePerPixel
                        val circle = circleList[index]
                        circle?.radius = (currentValue + mCenterRadius + mInterval * index)
                        circle?.strokeColor = (Color.argb(55 - currentValue, 255, 0, 84))
                        circle?.fillColor = (Color.argb(75 - currentValue, 247, 209, 222))
                    }
                }
            )
            animatorMap[veh.deviceNo] = animator
        }
    }
}
