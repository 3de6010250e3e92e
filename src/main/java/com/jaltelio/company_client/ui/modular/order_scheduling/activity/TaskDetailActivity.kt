/*
 * Shows one transport task's details for the task number passed in the launching intent, as a
 * chain of network calls made on the main activity. getTaskDetail loads the task, and showTaskInfo
 * sets the status label and section visibility from the task state. showInfo then fills the fields
 * and requests the signer or rejection details. Finally getTaskRecords loads the time nodes, from
 * which startTime and endTime are derived. Those cached values and the vehicle fields gate the
 * map, track and video buttons in onClick. Pull-to-refresh hides the sections through resetView
 * and replays the same chain.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.entity.LocalMedia
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ImageUtils
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.VehInfoModel
import com.jaltelio.company_client.data.model.response.TaskInfoModel
import com.jaltelio.company_client.data.model.response.TaskSubInfoModel
import com.jaltelio.company_client.data.model.response.TaskTimeNode
import com.jaltelio.company_client.data.model.response.TaskTimeNodeModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.MapActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.TrackActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.VideoPlayBackActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.adapter.TimeNodeAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 查看任务详情
 *
 */

class TaskDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read once from the "taskNo" extra in initView; every request returns early while it is
     * empty, so a missing extra leaves the screen blank.
     */
    private var taskNo = ""
    private var phone = ""
    private var plateNo = ""
    private var selfNo = ""
    /**
     * Filled by showTaskTimeNode from the time nodes; onClick refuses to open track or video
     * playback while either is still empty.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * Sent to getVehInfo and passed to the track and playback screens; an empty value blocks both
     * buttons.
     */
    private var deviceNo = ""
    /**
     * Holds -1 until the first detail response arrives; showInfo runs before it is assigned, but
     * showTaskTimeNode reads it.
     */
    private var mState = -1

    /**
     * Mutated in place and shared with the adapter, so clearing and refilling it followed by
     * notifyDataSetChanged is enough to redraw the timeline.
     */
    private val list = arrayListOf<TaskTimeNode>()
    private val adapter: TimeNodeAdapter by lazy { TimeNodeAdapter(list) }
    /**
     * Image URLs from the last detail response, cleared before each refill so that a refresh does
     * not duplicate entries.
     */
    private var imageList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        initView()
    }

    /**
     * Wires the back button and pull-to-refresh before the first load, so a refresh can be started
     * while that load is still pending.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "运输详情"
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        taskNo = intent.getStringExtra("taskNo") ?: ""
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(mRefreshListener)
        getTaskDetail()
    }

    /**
     * Only the success path goes on to load the sub-info and records; on error the chain stops,
     * and a pending pull-to-refresh is ended as failed.
     */
    private fun getTaskDetail() {
        if (taskNo.isEmpty()) return
        loadingDialog.show()
        addDisposables(RetrofitManager.apiOrderHelper
                .getTaskInfo(DataServer.mUserEnterpriseId, taskNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On a code of 1, showTaskInfo sets mState and triggers the records request;
                    // any other code only shows the server message.
                    showTaskInfo(it)
                }, {
                    it.printStackTrace()
                    loadingDialog.dismiss()
                    if (isRefreshing) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        isRefreshing = false
                    }
                }, {
                    // Runs only on normal completion; the error branch dismisses the dialog itself
                    // because completion is not called after an error.
                    loadingDialog.dismiss()
                }))
    }

    //获取签收人或拒绝原因
    private fun getSubInfoDetail(orderNo: String, state: String) {
        // All three arguments must be non-empty or no request is made; for state 10 the caller
        // passes siteFinishState instead of state.
        if (taskNo.isEmpty()) return
        if (orderNo.isEmpty()) return
        if (state.isEmpty()) return
        loadingDialog.show()
        addDisposables(RetrofitManager.apiOrderHelper
                .getTaskSubInfo(DataServer.mUserEnterpriseId, taskNo, orderNo, state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showSubTaskInfo(it)
                }, {
                    it.printStackTrace()
                }, {
                    loadingDialog.dismiss()
                }))
    }

    /**
     * Fills signer name, phone and rejection reason together; whether the reason row is visible
     * was already decided by showTaskInfo.
     */
    private fun showSubTaskInfo(model: TaskSubInfoModel) {
        if (model.code == 1) {
            findViewById<TextView>(R.id.signPerson).text = model.data.nickName
            findViewById<TextView>(R.id.signPhone).text = model.data.phone
            findViewById<TextView>(R.id.tvRejectReason).text = model.data.reason
        }
    }

    /**
     * Called only from showTaskInfo, after mState is set, because showTaskTimeNode branches on
     * that state.
     */
    private fun getTaskRecords() {
        if (taskNo.isEmpty()) return
        loadingDialog.show()
        addDisposables(RetrofitManager.apiOrderHelper
                .getTaskRecords(DataServer.mUserEnterpriseId, taskNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showTaskTimeNode(it)
                }, {
                    it.printStackTrace()
                }, {
                    loadingDialog.dismiss()
                }))
    }

    /**
     * A null list is treated like an empty one: the timeline section is hidden and the adapter
     * receives no items.
     */
    private fun showTaskTimeNode(model: TaskTimeNodeModel) {
        if (model.code == 1) {
            if (model.list == null || model.list.isEmpty()) {
                findViewById<View>(R.id.layoutTime).visibility = View.GONE
            } else {
                findViewById<View>(R.id.layoutTime).visibility = View.VISIBLE
            }
            list.clear()
            list.addAll(model.list ?: emptyList())
            // In state 3 the trip is still running, so the window runs from the start of the node
            // whose currentState is 3 up to the device's current time.
            if (mState == 3) {
                // When several nodes have currentState 3, the last one in the list wins, because
                // each match overwrites startTime.
                list.forEach { taskTimeNode ->
                    if (taskTimeNode.currentState == 3) {
                        startTime = taskTimeNode.startTime
                        endTime = TimeUtils.getCurrentTime()
                    }
                }
            } else {
                // In every other state the start still comes from the state-3 node, and the end
                // from the last node's endTime.
                list.forEach { taskTimeNode ->
                    if (taskTimeNode.currentState == 3) {
                        startTime = taskTimeNode.startTime
                    }
                }
                // With a single node, endTime is left unchanged, so on first load it stays empty.
                // For example, with 4 nodes the end is the endTime of list[3].
                if (list.size > 1) endTime = list[list.size - 1].endTime
            }
            // Re-setting the adapter on each response is harmless, since the same lazy instance
            // and list are reused.
            findViewById<RecyclerView>(R.id.timeView).adapter = adapter
            adapter.notifyDataSetChanged()
        } else {
            toast(model.message)
        }
        // Ends a pull-to-refresh only if showTaskInfo has not already ended it and cleared the
        // flag.
        if (isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            isRefreshing = false
        }
    }

    /**
     * States 0 to 2 show only the task info block; states 3 and later also show the bottom bar
     * with the track and video buttons.
     */
    private fun showTaskInfo(model: TaskInfoModel) {
        if (model.code == 1) {
            // Only sections are shown here, never hidden (except layReason), so earlier visibility
            // persists until resetView runs on refresh.
            when (model.data.state) {
                0 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "生产中"
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                }
                1 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "待装料"
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                }
                2 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "装料中"
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                }
                3 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "运输中"
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                    findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                }
                4 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "已送达"
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                    findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                }
                5 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "已签收"
                    findViewById<View>(R.id.layoutCompleted).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layReason).visibility = View.GONE
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                    findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                }
                6 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "已拒绝"
                    findViewById<View>(R.id.layoutCompleted).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layReason).visibility = View.VISIBLE
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                    findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                }
                7 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "已终止"
                    findViewById<View>(R.id.layoutClosed).visibility = View.VISIBLE
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                    findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                }
                8 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "卸料中"
                    findViewById<View>(R.id.layoutClosed).visibility = View.VISIBLE
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                    findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                }
                9 -> {
                    findViewById<TextView>(R.id.tvOrderStatus).text = "返程"
                    findViewById<View>(R.id.layoutClosed).visibility = View.VISIBLE
                    findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                    findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                }
                // State 10 takes its label from siteFinishState. A value other than 5, 6, 7 or 10
                // leaves the label and extra sections as they were.
                10 -> {
                    when (model.data.siteFinishState) {
                        5 -> {
                            findViewById<TextView>(R.id.tvOrderStatus).text = "已签收"
                            findViewById<View>(R.id.layoutCompleted).visibility = View.VISIBLE
                            findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.layReason).visibility = View.GONE
                            findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                        }
                        6 -> {
                            findViewById<TextView>(R.id.tvOrderStatus).text = "已拒绝"
                            findViewById<View>(R.id.layoutCompleted).visibility = View.VISIBLE
                            findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                            findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.layReason).visibility = View.VISIBLE
                        }
                        7 -> {
                            findViewById<TextView>(R.id.tvOrderStatus).text = "已终止"
                            findViewById<View>(R.id.layoutClosed).visibility = View.VISIBLE
                            findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                            findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                        }
                        10 -> {
                            findViewById<TextView>(R.id.tvOrderStatus).text = "已完成"
                            findViewById<View>(R.id.layoutClosed).visibility = View.VISIBLE
                            findViewById<View>(R.id.layoutTaskInfo).visibility = View.VISIBLE
                            findViewById<View>(R.id.layBottom).visibility = View.VISIBLE
                        }
                    }
                }
            }
            // showInfo is called before mState is assigned, and getTaskRecords after it, so the
            // records request sees the new state.
            showInfo(model)
            mState = model.data.state
            getTaskRecords()
        } else {
            toast(model.message)
        }
        // The pull-to-refresh spinner is ended here for both success and non-success codes.
        if (isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            isRefreshing = false
        }
    }

    /**
     * Caches the vehicle and driver fields that onClick needs, then fills the text views from the
     * same response.
     */
    private fun showInfo(model: TaskInfoModel) {
        if (model.code == 1) {
            // A null driver phone becomes "", which hides the phone icon below; callPhone is then
            // still reachable through the driver name.
            phone = model.data.driverPhone ?: ""
            plateNo = model.data.plateNo
            selfNo = model.data.selfNo
            deviceNo = model.data.deviceNo
            // Clear before addAll, so the count shown reflects only this response.
            imageList.clear()
            imageList.addAll(model.data.imageList)
            if (imageList.isEmpty()) {
                findViewById<TextView>(R.id.tvLook).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvLook).visibility = View.VISIBLE
                // Example: 3 URLs give the label "查看图片(3张)".
                findViewById<TextView>(R.id.tvLook).text = "查看图片(" + imageList.size + "张)"
            }
            findViewById<TextView>(R.id.tvTaskNo).text = model.data.taskNo
            findViewById<TextView>(R.id.tvCostNum).text = model.data.costsNum.toString() + "元"
            findViewById<TextView>(R.id.tvOrderNo).text = model.data.orderNo
            findViewById<TextView>(R.id.tvSiteName).text = model.data.siteName
            findViewById<TextView>(R.id.tvAddress).text = model.data.siteAddress
            findViewById<TextView>(R.id.tvBuildUnit).text = model.data.buildUnit
            // The grade is prefixed with "C", so a grade of 30 is displayed as C30.
            findViewById<TextView>(R.id.tvGrade).text = "C" + model.data.grade
            findViewById<TextView>(R.id.tvImperviousLevel).text = model.data.imperviousLevel
            findViewById<TextView>(R.id.tvConstrucLocation).text = model.data.construcLocation
            findViewById<TextView>(R.id.tvConstrucType).text = model.data.construcType
            findViewById<TextView>(R.id.tvPlantNo).text = model.data.plateNo
            findViewById<TextView>(R.id.tvDriverName).text = model.data.driverName
            val fieldName = model.data.fieldName
            // A null or empty loading port is shown as "-" rather than left blank.
            findViewById<TextView>(R.id.tvLoadPort).text = if (fieldName.isNullOrEmpty()) "-" else fieldName
            findViewById<TextView>(R.id.tvLoadTime).text = model.data.loadTime
            // The measured vehicle volume is preferred when it parses to a positive number: "8.5"
            // shows 8.5m³, while "0" falls back to taskCubeCount.
            try {
                if (model.data.vehicleCubeWeigh.isNotEmpty() && model.data.vehicleCubeWeigh.toDouble() > 0) {
                    findViewById<TextView>(R.id.tvCubeCount).text = model.data.vehicleCubeWeigh + "m³"
                } else {
                    findViewById<TextView>(R.id.tvCubeCount).text = model.data.taskCubeCount + "m³"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            findViewById<TextView>(R.id.tvReason).text = model.data.reasonStr

            // The location icon appears only when a plate number exists, because the map screen is
            // opened with that plate.
            if (plateNo.isEmpty()) findViewById<ImageView>(R.id.imgLocation).visibility = View.GONE else findViewById<ImageView>(R.id.imgLocation).visibility = View.VISIBLE
            if (phone.isEmpty()) findViewById<ImageView>(R.id.imgPhone).visibility = View.GONE else findViewById<ImageView>(R.id.imgPhone).visibility = View.VISIBLE
            // Listeners are attached on every successful response; re-setting them replaces the
            // old ones rather than stacking them.
            findViewById<ImageView>(R.id.imgLocation).setOnClickListener(this)
            findViewById<TextView>(R.id.tvPlantNo).setOnClickListener(this)

            findViewById<ImageView>(R.id.imgPhone).setOnClickListener(this)
            findViewById<TextView>(R.id.tvDriverName).setOnClickListener(this)
            findViewById<TextView>(R.id.tvLook).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.layVideo).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.layTrack).setOnClickListener(this)

        }
        // This request runs even when the code is not 1, and uses the same
        // state-versus-siteFinishState choice as showTaskInfo.
        if (model.data.state != 10) {
            getSubInfoDetail(model.data.orderNo, model.data.state.toString())
        } else {
            getSubInfoDetail(model.data.orderNo, model.data.siteFinishState.toString())
        }
    }

    /**
     * The map opens with the plate alone. Track and video depend on startTime and endTime, which
     * stay empty until the records have loaded.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBack ->
                onBackPressed()
            R.id.tvPlantNo, R.id.imgLocation -> {
                val intent = Intent(this, MapActivity::class.java)
                intent.putExtra("type", "3")
                intent.putExtra("vehicle_id", plateNo)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
            R.id.tvDriverName, R.id.imgPhone ->
                callPhone(phone)
            R.id.tvLook -> {
                val mediaList = arrayListOf<LocalMedia>()
                // Each URL is wrapped as a JPEG LocalMedia, and the viewer opens at the first
                // image.
                imageList.forEach { s -> mediaList.add(LocalMedia.parseHttpLocalMedia(s, "MIME_TYPE_JPEG")) }
                ImageUtils.lookPic(this, 0, mediaList)
            }
            // Video needs the plate, device, start and end values. Each check stops at the first
            // missing one and shows a toast naming it.
            R.id.layVideo -> {
                if (plateNo.isEmpty()) {
                    toast("缺少车牌号")
                        return
                }
                if (deviceNo.isEmpty()) {
                    toast("缺少设备编号")
                    return
                }
                if (startTime.isEmpty()) {
                        toast("缺少开始时间")
                    return
                }
                if (endTime.isEmpty()) {
                    toast("缺少结束时间")
                    return
                }
                // Whether playback is possible is decided only after the vehicle's video and
                // online flags come back.
                getVehInfo()
            }
            // Track does not check the plate number, only the device number and the time window.
            R.id.layTrack -> {
                if (deviceNo.isEmpty()) {
                    toast("缺少设备号")
                    return
                }
                if (startTime.isEmpty()) {
                    toast("缺少开始时间")
                    return
                }
                if (endTime.isEmpty()) {
                    toast("缺少结束时间")
                    return
                }
                val intent = Intent(this, TrackActivity::class.java)
                intent.putExtra("type", "1")
                intent.putExtra("startTime", startTime)
                intent.putExtra("endTime", endTime)
                intent.putExtra("deviceNo", deviceNo)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * No loading dialog is shown, and errors are only printed, so a failed lookup gives the user
     * no feedback.
     */
    private fun getVehInfo() {
        addDisposables(RetrofitManager.apiHelper
                .getVehInfo("3", deviceNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showVehInfo(it)
                }, {
                    it.printStackTrace()
                }))
    }

    /**
     * When success is false nothing happens; otherwise the missing video hardware and offline
     * device cases each end in a tip dialog.
     */
    private fun showVehInfo(model: VehInfoModel) {
        if (model.success) {
            // The online flag is checked only when video is enabled; only when both are non-zero
            // does playback open.
            if (model.data.isEnableVideo == 0) {
                DialogUtil.showTipDialog(this, "当前车辆未安装视频监控设备", "我知道了") {}
                return
            } else {
                if (model.data.onLineFlag == 0) {
                    DialogUtil.showTipDialog(this, "设备不在线，无法获取视频信息", "我知道了") {}
                    return
                }
            }
            //查看视频
            val intent = Intent(this, VideoPlayBackActivity::class.java)
            // The same time window derived from the task records is passed on, so playback covers
            // the task's duration.
            intent.putExtra("vehNo", plateNo)
            intent.putExtra("vehSelfNo", selfNo)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            intent.putExtra("deviceNo", deviceNo)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Set only by the refresh listener, and cleared by whichever response handler ends the refresh
     * first.
     */
    private var isRefreshing = false
    /**
     * Hides the state-dependent sections before reloading, because showTaskInfo only makes
     * sections visible.
     */
    private val mRefreshListener = OnRefreshListener {
        isRefreshing = true
        resetView()
        getTaskDetail()
    }

    /**
     * The bottom bar is hidden along with the info sections, so the track and video buttons stay
     * unreachable until the new state is applied.
     */
    private fun resetView() {
        findViewById<View>(R.id.layoutTaskInfo).visibility = View.GONE
        findViewById<View>(R.id.layoutCompleted).visibility = View.GONE
        findViewById<View>(R.id.layoutClosed).visibility = View.GONE
        findViewById<View>(R.id.layoutTime).visibility = View.GONE
        findViewById<View>(R.id.layBottom).visibility = View.GONE
    }

}
