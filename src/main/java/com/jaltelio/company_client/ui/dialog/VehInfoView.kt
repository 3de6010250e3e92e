/*
 * Shows one vehicle's live details in a bottom dialog and lets the user act on that vehicle.
 * onViewCreated sets up the time-range tags, fills the views from the constructor's VehInfoModel,
 * then starts a 10-second loop that fetches fresh data and feeds it back through showVehInfo; each
 * fill also starts an AMap reverse geocode that replaces the address text. Two toggle panels share
 * one bottom area, and openPanel plus category decide whether the search button opens a track or a
 * video playback screen. The vehicle info requests and the loop are disposed in onDestroy, and the
 * track request and loading dialog are cleaned up in onDestroyView.
 */
package com.jaltelio.company_client.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.VehInfoModel
import com.jaltelio.company_client.ui.adapter.TagsAdapter
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.TrackActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.VideoPlayActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.VideoPlayBackActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.TaskDetailActivity
import com.jaltelio.company_client.ui.view.GridItemDecoration
import com.jaltelio.company_client.ui.view.ScrollerGridLayoutManager
import com.jaltelio.company_client.utils.DateUtils
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * vehInfoModel is the snapshot passed in, and it is never reassigned: the periodic refresh only
 * redraws views and updates phone and taskNo. So the halt, ACC and video checks always read the
 * first snapshot. bottomMargin goes to the base dialog and is reused for every TimePickView this
 * dialog opens.
 */
class VehInfoView(private var vehInfoModel: VehInfoModel, private val bottomMargin: Int) : BaseBottomDialogFragment(ScreenUtils.dpToPx(5), bottomMargin),
    View.OnClickListener {

    /**
     * Created in onViewCreated only when a context is present, so every use goes through a safe
     * call.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Holds "", "onTrail" or "onHistoryVideo" and is only changed by onTrailClick and
     * onHistoryVideoClick.
     */
    private var openPanel = ""
    /**
     * Holds only the latest periodic request. Each tick replaces it, and onDestroy disposes
     * whatever it holds.
     */
    private var vehInfoRequest: Disposable? = null
    private var loopDisposable: Disposable? = null
    /**
     * taskNo and phone are copied from every successful showVehInfo, so clicks use the most
     * recently fetched values and not the constructor snapshot.
     */
    private var taskNo = ""
    private var phone = ""
    private val adapter by lazy { TagsAdapter() }
    /**
     * The reverse-geocode callback writes the formatted address over the server-supplied address
     * that showVehInfo set first. A null result leaves the server text in place.
     */
    private val geocodeListener= object: GeocodeSearch.OnGeocodeSearchListener {
        override fun onRegeocodeSearched(
            regeocodeResult: RegeocodeResult?,
            i: Int
        ) {
            if (regeocodeResult != null) {
                requireView().findViewById<TextView>(R.id.tvLastAddress).text = regeocodeResult.regeocodeAddress.formatAddress
            }
        }

        override fun onGeocodeSearched(
            geocodeResult: GeocodeResult?,
            i: Int
        ) {

        }
    }

    override fun getLayoutRes(): Int
        = R.layout.view_veh_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tells the listener the dialog is now visible. The listener has to be set before the view
        // is created, or this call is missed.
        mHiddenChangedListener?.onHiddenChanged(false)
        // initTime runs before showVehInfo and the refresh, so the tag grid and default times are
        // ready before any data arrives.
        initTime()
        showVehInfo(vehInfoModel)
        // The first reverse-geocode query is sent inside showVehInfo just above, and its result
        // arrives asynchronously through this listener.
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener)
        startInfoRefresh()
        context?.let {
            loadingDialog = DialogUtil.loadingDialog(it)
        }
    }

    /**
     * Lazy, so the GeocodeSearch is built from the context on first use. In practice that is the
     * first showVehInfo call.
     */
    private val geocodeSearch by lazy {
        GeocodeSearch(context)
    }

    @SuppressLint("ResourceAsColor")
    private fun showVehInfo(vehInfoModel: VehInfoModel) {
        if (vehInfoModel.code != 9200) {
            return
        }
        val vehInfo = vehInfoModel.data
        phone = vehInfo.phone
        taskNo = vehInfo.taskNo
        requireView().findViewById<TextView>(R.id.tvVehNo).text = vehInfo.getTextNo()
        // When isHalt is 0, a fixed status label with a grey background replaces the online text.
        // Otherwise the onLine text is shown, and it gets a yellow background only when it equals
        // the literal compared below.
        if (vehInfo.isHalt == 0) {
            requireView().findViewById<TextView>(R.id.tvStatus).text = "欠费"
            requireView().findViewById<TextView>(R.id.tvStatus).background = resources.getDrawable(R.drawable.shape_grey_1)
        } else {
            requireView().findViewById<TextView>(R.id.tvStatus).text = vehInfo.onLine
            if (vehInfo.onLine == "在线") {
                requireView().findViewById<TextView>(R.id.tvStatus).background = resources.getDrawable(R.drawable.shape_yellow)
            } else {
                requireView().findViewById<TextView>(R.id.tvStatus).background = resources.getDrawable(R.drawable.shape_grey_1)
            }
        }
        requireView().findViewById<TextView>(R.id.tvAlarm).text = vehInfo.alarmStatusStr
        // Listeners are set again on every refresh. Each call replaces the previous listener on
        // the same view, so clicks are not duplicated.
        requireView().findViewById<ImageView>(R.id.btnVideo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSpeed).text = vehInfo.getSpeedText()
        requireView().findViewById<TextView>(R.id.tvMiles).text = vehInfo.getMileText()
        requireView().findViewById<TextView>(R.id.tvCount).text = vehInfo.getCubeCount()
        requireView().findViewById<TextView>(R.id.tvGrade).text = "C${vehInfo.grade}"
        requireView().findViewById<TextView>(R.id.tvSiteName).text = vehInfo.destSiteName
        requireView().findViewById<TextView>(R.id.tvConstructLocation).text = vehInfo.construcLocation
        requireView().findViewById<TextView>(R.id.tvConstructTime).text = vehInfo.construcTime
        requireView().findViewById<TextView>(R.id.tvConstructStyle).text = vehInfo.construcType
        // The contact row and the driver row show the same name-and-phone text. Which row is
        // visible depends on hasTask further down.
        requireView().findViewById<TextView>(R.id.tvContract).text = "${vehInfo.driverName}   ${vehInfo.phone}"
        requireView().findViewById<TextView>(R.id.tvDriver).text = "${vehInfo.driverName}   ${vehInfo.phone}"
        requireView().findViewById<TextView>(R.id.tvVehType).text = vehInfo.vehicleType
        requireView().findViewById<TextView>(R.id.tvDrumTime).text = vehInfo.duration
        requireView().findViewById<TextView>(R.id.tvServiceStatus).text = vehInfo.deviceServiceEndDate
        // An empty or null remaining-oil value shows "--" so that the field never appears blank.
        if (vehInfo.remainingOil.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvRemainOil).text = "--"
        } else {
            requireView().findViewById<TextView>(R.id.tvRemainOil).text = vehInfo.remainingOil
        }
        requireView().findViewById<TextView>(R.id.tvStopRemainTime).text = vehInfo.stopTime
        requireView().findViewById<TextView>(R.id.tvServiceStatus).text = "${vehInfo.serviceStatus}  ${vehInfo.deviceServiceEndDate}"
        requireView().findViewById<TextView>(R.id.tvUpdateTime).text = TimeUtils.getTimeStr(vehInfo.lastReceiveTime)
        // The text shows one label when acc is exactly 1 and the other label for any other value.
        requireView().findViewById<TextView>(R.id.tv_acc).text = if (vehInfo.acc == 1) {
            "开"
        } else {
            "关"
        }
        requireView().findViewById<LinearLayout>(R.id.layTrail).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layStart).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layEnd).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOrderDetail).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvContract).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDriver).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgPhone).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvLastAddress).text = vehInfo.address
        // The query asks AMap to resolve the point within a 300-meter radius. When getLatLngPoint
        // returns null, no query is sent and the server address stays.
        vehInfo.getLatLngPoint()?.let {
            geocodeSearch.getFromLocationAsyn(RegeocodeQuery(it, 300f, GeocodeSearch.AMAP))
        }
        // The alarm view collapses when the alarm text is empty and reappears once a later refresh
        // brings one.
        if (vehInfo.alarmStatusStr.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvAlarm).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvAlarm).visibility = View.VISIBLE
        }
        if (vehInfo.drumStatus.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDrum).text = "--"
        } else {
            requireView().findViewById<TextView>(R.id.tvDrum).text = vehInfo.drumStatus
        }
        // Only imgPhone gets a click listener. imgDriverPhone is only shown or hidden together
        // with it, based on whether a phone number exists.
        if (vehInfo.phone.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.imgPhone).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imgDriverPhone).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.imgPhone).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgDriverPhone).visibility = View.VISIBLE
        }
        // hasTask 0 hides every task row (site, location, time, style, contact, grade, count and
        // the order-detail link) and shows the plain driver row. Any other value does the
        // opposite.
        if (vehInfo.hasTask == 0) {
            requireView().findViewById<TextView>(R.id.tvOrderDetail).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlSiteName).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlConstructLocation).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlConstructTime).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlConstructStyle).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlContract).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llGrade).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llCount).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layDriver).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvOrderDetail).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlSiteName).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlConstructLocation).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlConstructTime).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlConstructStyle).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlContract).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llGrade).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llCount).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layDriver).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_load_weight).text = vehInfo.getLoadWeightText()
    }

    @SuppressLint("SetTextI18n")
    fun initTime() {
        requireView().findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getCurrentTimeYmd() + " 00:00"
        requireView().findViewById<TextView>(R.id.tvEndTime).text = DateUtils.getCurrentTime()
        val gridLayoutManager = ScrollerGridLayoutManager(context, 6)
        gridLayoutManager.setScrollEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.recycler_tag).layoutManager = gridLayoutManager
        // The decoration is added only once, so calling initTime again on the same RecyclerView
        // does not stack extra spacing.
        if (requireView().findViewById<RecyclerView>(R.id.recycler_tag).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.recycler_tag).addItemDecoration(
                GridItemDecoration(
                    6,
                    10,
                    10,
                    false
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_tag).adapter = adapter
        adapter.setList(listOf("2h", "3h", "6h", "12h", "今天", "昨天"))
        // Tags 0 to 3 subtract 2, 3, 6 or 12 hours from whatever end time is shown, not from the
        // current clock. For example, a picked end of 18:00 and the "6h" tag give a start of
        // 12:00. Tags 4 and 5 reset both fields to today so far or to all of yesterday.
        adapter.setOnItemClickListener { adapter, _, position ->
            when(position) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getBeforeTimeH(requireView().findViewById<TextView>(R.id.tvEndTime).text.toString(), 2)
                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getBeforeTimeH(requireView().findViewById<TextView>(R.id.tvEndTime).text.toString(), 3)
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getBeforeTimeH(requireView().findViewById<TextView>(R.id.tvEndTime).text.toString(), 6)
                }
                3 -> {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getBeforeTimeH(requireView().findViewById<TextView>(R.id.tvEndTime).text.toString(), 12)
                }
                4 -> {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getCurrentTimeYmd() + " 00:00"
                    requireView().findViewById<TextView>(R.id.tvEndTime).text = DateUtils.getCurrentTime()
                }
                5 -> {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = DateUtils.getYesterdayYmd() + " 00:00"
                    requireView().findViewById<TextView>(R.id.tvEndTime).text = DateUtils.getYesterdayYmd() + " 23:59"
                }
                else -> {

                }
            }
        }
    }

    // Refreshes the vehicle info every 10 seconds
    private fun startInfoRefresh() {
        // The first tick fires 10 seconds after start and then every 10 seconds. interval emits on
        // RxJava's computation scheduler, and getVehInfo moves the work to io and the results to
        // the main thread.
        loopDisposable = Observable.interval(10, 10, TimeUnit.SECONDS)
            .subscribe({
                // The device number comes from the constructor snapshot, so every refresh asks
                // about the same device.
                getVehInfo(vehInfoModel.data.deviceNo)
            }) {
                it.printStackTrace()
            }
    }


    @SuppressLint("SetTextI18n")
    private fun getVehInfo(deviceNo: String) {
        // Each response goes straight into showVehInfo on the main thread. Errors are only
        // printed, and the loop keeps running.
        vehInfoRequest = RetrofitManager.apiHelper.getVehInfo("3", deviceNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showVehInfo(it)
            }) {
                it.printStackTrace()
            }
    }

    /**
     * The view-independent work is stopped here: the refresh loop, the pending info request and
     * the geocode listener. The listener is also told the dialog is hidden.
     */
    override fun onDestroy() {
        mHiddenChangedListener?.onHiddenChanged(true)
        vehInfoRequest?.dispose()
        loopDisposable?.dispose()
        geocodeSearch.setOnGeocodeSearchListener(null)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Clicks that isFastClick rejects are dropped before any action runs.
        if (ViewUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.layTrail -> {
                onTrailClick()
            }
            R.id.layStart -> {
                onTimeStartClick()
            }
            R.id.layEnd -> {
                onTimeEndClick()
            }
            R.id.tvSearch -> {
                onSureClick()
            }
            R.id.btnVideo -> {
                showMonitorVideo()
            }
            R.id.layBack -> {
                onHistoryVideoClick()
            }
            R.id.tvOrderDetail -> {
                onTaskDetailClick()
            }
            // All three contact views dial the phone from the latest refresh. An empty number does
            // nothing inside callPhone.
            R.id.tvContract, R.id.tvDriver, R.id.imgPhone -> {
                callPhone(phone)
            }
            else -> {

            }
        }
    }

    /**
     * An empty taskNo does nothing. Otherwise the task number is passed to TaskDetailActivity
     * under the "taskNo" key.
     */
    private fun onTaskDetailClick() {
        if (taskNo.isNotEmpty()) {
            val intent = Intent(context, TaskDetailActivity::class.java)
            intent.putExtra("taskNo", taskNo)
            context?.startActivity(intent)
        }
    }

    /**
     * Selects what the search button does: 0 queries the track and 1 opens video playback. It
     * starts at 0, so searching before either panel is toggled runs the track query.
     */
    private var category = 0

    /**
     * The picker's result string is written into the end-time field unchanged. Order and emptiness
     * are only checked later, in onSureClick.
     */
    private fun onTimeEndClick() {
        val timePickView = TimePickView(bottomMargin)
        timePickView.setResultCallBack {
            requireView().findViewById<TextView>(R.id.tvEndTime).text = it
        }
        timePickView.show(childFragmentManager, "end")
    }

    private fun onTimeStartClick() {
        val timePickView = TimePickView(bottomMargin)
        timePickView.setResultCallBack {
            requireView().findViewById<TextView>(R.id.tvStartTime).text = it
        }
        timePickView.show(childFragmentManager, "start")
    }

    /**
     * Returns false and shows a tip when the vehicle is halted (isHalt 0), unless the logged-in
     * account is the one exempt name, or when ACC is 0. It returns true otherwise.
     */
    private fun commonIntercept(): Boolean {
        return if (vehInfoModel.data.isHalt == 0 && DataServer.mUserAccount != "qdadmin") {
            DialogUtil.showTipDialog(context, "已欠费，暂不能使用此功能", "我知道了") {  }
            false
        } else if (vehInfoModel.data.acc == 0) {
            DialogUtil.showTipDialog(context, "ACC未开启，暂不能使用此功能", "我知道了") {  }
            false
        } else {
            true
        }
    }

    /**
     * Only the halt check applies here. Unlike playback, opening the track panel is not blocked
     * when ACC is off.
     */
    private fun onTrailClick() {
        if (vehInfoModel.data.isHalt == 0 && DataServer.mUserAccount != "qdadmin") {
            DialogUtil.showTipDialog(context, "已欠费，暂不能使用此功能", "我知道了") {  }
            return
        }
        // The quick-range tags are shown for the track panel and hidden for the playback panel.
        requireView().findViewById<RecyclerView>(R.id.recycler_tag).visibility = View.VISIBLE
        // openPanel records which panel owns the shared bottom area. Empty means closed. Tapping
        // the same panel again closes it, and tapping the other panel switches to it while keeping
        // the area open.
        if (openPanel.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layBottom)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgTrailStatus).setImageResource(R.mipmap.arrow_up)
            requireView().findViewById<TextView>(R.id.tvTrail).setTextColor(resources.getColor(R.color.colorPrimary))
            openPanel = "onTrail"
        } else {
            if (openPanel == "onTrail") {
                requireView().findViewById<LinearLayout>(R.id.layBottom)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgTrailStatus).setImageResource(R.mipmap.arrow_down)
                requireView().findViewById<TextView>(R.id.tvTrail).setTextColor(resources.getColor(R.color.colorBlack4))
                openPanel = ""
            } else {
                openPanel = "onTrail"
                requireView().findViewById<ImageView>(R.id.imgTrailStatus).setImageResource(R.mipmap.arrow_up)
                requireView().findViewById<TextView>(R.id.tvTrail).setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }
        // The track panel sets category 0 and resets the playback header's arrow and color, so
        // only one header looks active.
        category = 0
        requireView().findViewById<TextView>(R.id.tvBack).setTextColor(resources.getColor(R.color.colorBlack4))
        requireView().findViewById<ImageView>(R.id.imgStatusBack).setImageResource(R.mipmap.arrow_down)
    }

    /**
     * Same three-state toggle as onTrailClick, but it is guarded by commonIntercept and sets
     * category 1. Switching from the track panel keeps the bottom area open and only changes which
     * header is highlighted.
     */
    private fun onHistoryVideoClick() {
        if (!commonIntercept()) {
            return
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_tag).visibility = View.GONE
        if (openPanel.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layBottom)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgStatusBack).setImageResource(R.mipmap.arrow_up)
            requireView().findViewById<TextView>(R.id.tvBack).setTextColor(resources.getColor(R.color.colorPrimary))
            openPanel = "onHistoryVideo"
        } else {
            if (openPanel == "onHistoryVideo") {
                requireView().findViewById<LinearLayout>(R.id.layBottom)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgStatusBack).setImageResource(R.mipmap.arrow_down)
                requireView().findViewById<TextView>(R.id.tvBack).setTextColor(resources.getColor(R.color.colorBlack4))
                openPanel = ""
            } else {
                openPanel = "onHistoryVideo"
                requireView().findViewById<ImageView>(R.id.imgStatusBack).setImageResource(R.mipmap.arrow_up)
                requireView().findViewById<TextView>(R.id.tvBack).setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }
        category = 1
        requireView().findViewById<TextView>(R.id.tvTrail).setTextColor(resources.getColor(R.color.colorBlack4))
        requireView().findViewById<ImageView>(R.id.imgTrailStatus).setImageResource(R.mipmap.arrow_down)
    }

    /**
     * Checks run in this order: halt and ACC, then whether video is enabled, then whether the
     * device is online. Only when all pass does it open live video with plate, self number and
     * device number, then close this dialog.
     */
    private fun showMonitorVideo() {
        if (!commonIntercept()) {
            return
        }
        if (vehInfoModel.data.isEnableVideo == 0) {
            DialogUtil.showTipDialog(context, "当前车辆未安装视频监控设备", "我知道了") {}
        } else {
            if (vehInfoModel.data.onLineFlag == 0) {
                DialogUtil.showTipDialog(context, "设备不在线，无法获取视频信息", "我知道了") {}
            } else {
                val intent = Intent(context, VideoPlayActivity::class.java)
                intent.putExtra("vehNo", vehInfoModel.data.plateNo)
                intent.putExtra("vehSelfNo", vehInfoModel.data.selfNo)
                intent.putExtra("deviceNo", vehInfoModel.data.deviceNo)
                startActivity(intent)
                dismiss()
            }
        }
    }

    /**
     * Both fields must be non-empty and the start must come before the end at minute precision.
     * Then seconds are appended: for example, 08:00 to 10:15 becomes 08:00:00 to 10:15:59, so the
     * whole end minute is included.
     */
    private fun onSureClick() {
        val startTime = requireView().findViewById<TextView>(R.id.tvStartTime).text.toString()
        val endTime = requireView().findViewById<TextView>(R.id.tvEndTime).text.toString()
        if (startTime.isEmpty()) {
            DialogUtil.showTipDialog(context, "请选择开始时间", "确定") { }
        } else if (endTime.isEmpty()) {
            DialogUtil.showTipDialog(context, "请选择结束时间", "确定") { }
        } else if (!TimeUtils.isStartMinuteSmallerThanEnd(startTime, endTime)) {
            DialogUtil.showTipDialog(context, "结束时间应该大于开始时间!", "我知道了") { }
        } else {
            when (category) {
                0 -> {
                    getTrackRecords(startTime, endTime)
                }
                1 -> {
                    val intent = Intent(context, VideoPlayBackActivity::class.java)
                    intent.putExtra("vehNo", vehInfoModel.data.plateNo)
                    intent.putExtra("vehSelfNo", vehInfoModel.data.selfNo)
                    intent.putExtra("startTime", "$startTime:00")
                    intent.putExtra("endTime", "$endTime:59")
                    intent.putExtra("deviceNo", vehInfoModel.data.deviceNo)
                    startActivity(intent)
                    dismiss()
                }
                else -> {

                }
            }
        }
    }

    /**
     * Disposed in onDestroyView so that a late response does not touch a destroyed view.
     */
    private var trackRequest: Disposable? = null

    private fun getTrackRecords(startTime: String, endTime: String) {
        // The loading dialog is dismissed on both the success path and the error path.
        loadingDialog?.show()
        val params = HashMap<String, String>()
        params["deviceNo"] = vehInfoModel.data.deviceNo
        params["startTime"] = "$startTime:00"
        params["endTime"] = "$endTime:59"
        trackRequest = RetrofitManager.apiHelper.getTrack(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingDialog?.dismiss()
                // A successful response with no GPS points shows a tip instead of opening
                // TrackActivity. Type "1" and the same padded times are passed when points exist.
                if (it.success) {
                    if (it.data.gpsList.isNullOrEmpty()) {
                        DialogUtil.showTipDialog(context, it.msg, "暂无历史轨迹！") {}
                    } else {
                        val intent = Intent(context, TrackActivity::class.java)
                        intent.putExtra("type", "1")
                        intent.putExtra("deviceNo", vehInfoModel.data.deviceNo)
                        intent.putExtra("startTime", "$startTime:00")
                        intent.putExtra("endTime", "$endTime:59")
                        startActivity(intent)
                        dismiss()
                    }
                } else {
                    DialogUtil.showTipDialog(context, it.msg, "确定") { }
                }
            }) {
                it.printStackTrace()
                loadingDialog?.dismiss()
            }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    private fun callPhone(phone: String) {
        if (TextUtils.isEmpty(phone)) {
            return
        }

        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    }

    /**
     * Notified with false when the view is created and true in onDestroy.
     */
    private var mHiddenChangedListener: OnHiddenChangedListener? = null
    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }

    /**
     * Cleans up what depends on the view: the loading dialog and the track request. The refresh
     * loop keeps running until onDestroy.
     */
    override fun onDestroyView() {
        loadingDialog?.dismiss()
        trackRequest?.dispose()
        super.onDestroyView()
    }
}
