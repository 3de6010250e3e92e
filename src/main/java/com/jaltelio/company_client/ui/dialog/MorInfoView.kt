/*
 * Shows one device's details from a MorInfoModel in a bottom sheet, with two actions: opening the
 * remote-setting dialog, or starting AMap driving navigation to the device. Navigation runs as a
 * chain. A click requests fine-location permission through EasyPermissions. A grant starts a
 * one-shot location request. onLocationChanged then builds the start point, and showNavigation
 * opens the AMap route page from there to the model's latLng. onRequestPermissionsResult must
 * forward results to EasyPermissions, or neither permission callback fires. The hidden-changed
 * listener is told false when the view is created and true on destroy.
 */
package com.jaltelio.company_client.ui.dialog

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.amap.api.navi.AmapPageType
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MorInfoModel
import java.text.SimpleDateFormat
import pub.devrel.easypermissions.EasyPermissions

/**
 * 终端详情
 */
class MorInfoView(private var morInfoModel: MorInfoModel, private var bottomMargin: Int) :
    BaseBottomDialogFragment(ScreenUtils.dpToPx(5), bottomMargin), View.OnClickListener,
    EasyPermissions.PermissionCallbacks, AMapLocationListener {

    /**
     * Formats lastReceiveTime for the time row.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * destLatLng comes from the model in showMorInfo; startLatLng is filled only by a successful
     * location fix.
     */
    private var destLatLng: LatLng? = null
    private var startLatLng: LatLng? = null

    /**
     * Assigned in onViewCreated; onPermissionsGranted and onDestroy use it and rely on that having
     * run.
     */
    lateinit var mLocationClient: AMapLocationClient

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHiddenChangedListener?.onHiddenChanged(false)
        // The listener is attached here, before any location request can start from the navigation
        // button.
        mLocationClient = AMapLocationClient(context)
        // 设置定位监听
        mLocationClient.setLocationListener(this)
        showMorInfo(morInfoModel)
    }

    private fun showMorInfo(model: MorInfoModel) {
        val tel = model.data.linkPhone
        val platformNo = model.data.platformNo
        val selfNo = model.data.selfNo
        // With an empty or null selfNo the ID row shows platformNo alone; otherwise, for example,
        // platformNo "A1" and selfNo "7" display as "A1(7)".
        if (TextUtils.isEmpty(selfNo)) {
            requireView().findViewById<TextView>(R.id.tvId).text = platformNo
        } else {
            requireView().findViewById<TextView>(R.id.tvId).text = "$platformNo($selfNo)"
        }
        requireView().findViewById<TextView>(R.id.tvService).text = model.data.serviceStatus
        requireView().findViewById<TextView>(R.id.tvStatus).text = model.data.onLine
        requireView().findViewById<TextView>(R.id.tvCur).text = model.data.remainCapacity
        requireView().findViewById<TextView>(R.id.tvTime).text =
            timeFormat.format(model.data.lastReceiveTime)
        requireView().findViewById<TextView>(R.id.tvSite).text = model.data.siteName
        requireView().findViewById<TextView>(R.id.tvAddress).text = model.data.address
        requireView().findViewById<TextView>(R.id.tvPerson).text = model.data.linkMan
        requireView().findViewById<TextView>(R.id.tvPhone).text = tel
        // May be null, which later blocks navigation with a tip.
        destLatLng = model.data.latLng
        requireView().findViewById<TextView>(R.id.btnSetting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnNavi).setOnClickListener(this)
    }


    override fun onDestroy() {
        mHiddenChangedListener?.onHiddenChanged(true)
        mLocationClient.stopLocation()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnNavi -> {
                askPermissionOfLocation()
            }

            R.id.btnSetting -> {
                showSetting()
            }
        }
    }

    private fun showSetting() {
        // Opens MorSettingView as a child fragment with the same bottomMargin only when
        // canSetFromRemote is true; otherwise it shows the model's tip text.
        if (morInfoModel.data.canSetFromRemote()) {
            MorSettingView(morInfoModel, bottomMargin).show(childFragmentManager, "setting")
        } else {
            DialogUtil.showTipDialog(context, morInfoModel.data.tip, "我知道了") {
            }
        }
    }


    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }

    private var mHiddenChangedListener: OnHiddenChangedListener? = null

    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    private fun askPermissionOfLocation() {
        // Request code 1001 is the value both permission callbacks check. If the permission is
        // already held, EasyPermissions reports it straight to onPermissionsGranted.
        EasyPermissions.requestPermissions(
            this, "请允许获取您的位置信息", 1001, Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 1001) {
            // Confirming this tip opens the app's system details screen, where the user can grant
            // location by hand.
            DialogUtil.showTipDialog(context, "暂无位置信息,无法导航!", "确定") {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context?.packageName, null)
                startActivity(intent)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 1001) {
            val option = AMapLocationClientOption()
            // One-shot mode delivers a single fix per navigation click, so each grant leads to at
            // most one navigation attempt.
            option.isOnceLocation = true
            mLocationClient.setLocationOption(option)
            mLocationClient.startLocation()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Routes the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // Only errorCode 0 counts as a fix; null or failed locations are ignored without any
            // message.
            if (amapLocation.errorCode == 0) {
                val latitude = amapLocation.latitude
                val longitude = amapLocation.longitude
                startLatLng = LatLng(latitude, longitude)
                // startLatLng was just assigned, so in practice only a missing destLatLng shows
                // this tip.
                if (destLatLng == null || startLatLng == null) {
                    DialogUtil.showTipDialog(context, "暂无GPS坐标,无法导航!", "确定") {
                    }
                } else {
                    showNavigation(startLatLng!!, destLatLng!!)
                }
            }
        }
    }

    private fun showNavigation(start: LatLng, end: LatLng) {
        // Start and end points have empty names, and the null argument means no waypoints. Driving
        // mode opens directly on the navigation page.
        val amapNaviParams = AmapNaviParams(
            Poi("", start, ""),
            null,
            Poi("", end, ""),
            AmapNaviType.DRIVER,
            AmapPageType.NAVI
        )
        amapNaviParams.setUseInnerVoice(true)
        // Allows choosing among several routes before navigating.
        amapNaviParams.isMultipleRouteNaviMode = true
        AmapNaviPage.getInstance().showRouteActivity(context, amapNaviParams, null)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_mor_info
    }
}
