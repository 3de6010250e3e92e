/*
 * Assigns a task: the user picks one site, one or more vehicles and a start and end time, then
 * submits them through the presenter. On creation the activity attaches the presenter and requests
 * the building and vehicle lists. The presenter answers through showBuildingList and
 * showVehicleList, which cache the models that the two bottom popups display. The popups write
 * their choices back into siteId, vehicleIds and the text views. tv_sure validates these values
 * and sends them to doVehicleRoute, and a successful result posts a refresh event and closes the
 * screen.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.data.model.BuildingListModel
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.VehiclePopListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.presenter.DoVehicleRoutePresenter
import com.jaltelio.company_client.ui.pop.TimePopupViewHS
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_plan_route.*
import org.greenrobot.eventbus.EventBus

class DoPlanRouteActiivty : BaseActivity(), Contract.DoVehicleRouteView, View.OnClickListener {


    /**
     * Created lazily on first use, which is the attachView call in showDefaultView.
     */
    private val mPresenter: DoVehicleRoutePresenter by lazy {
        DoVehicleRoutePresenter()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_route)
        showDefaultView()
    }


    /**
     * -100 means no site is chosen yet; tv_sure checks for it and tv_cancel restores it. It
     * differs from -1, which the site popup filters out of the list.
     */
    private var siteId = -100
    /**
     * Comma-joined vehicle values written by the vehicle popup; empty means nothing is selected.
     */
    private var vehicleIds = ""

    private fun showDefaultView() {
        tv_title.text = "指派任务"
        tv_back.visibility = View.VISIBLE
        // Attached before the two list requests below, so that their results can be delivered back
        // to this view.
        mPresenter.attachView(this)
        tv_back.setOnClickListener {
            onBackPressed()
        }
        lay_1.setOnClickListener(this)
        lay_2.setOnClickListener(this)
        lay_3.setOnClickListener(this)
        lay_4.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        mPresenter.getBuildingList()
        mPresenter.getVehicleList()
    }

    /**
     * Both stay null until the presenter reports a successful list; lay_1 and lay_2 re-request a
     * list while its model is still null.
     */
    private var mBuildingListModel: BuildingListModel? = null
    private var mVehicleListModel: VehiclePopListModel? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                // Clears every choice and requests both lists again, so the cached models are
                // replaced once the presenter returns a successful response.
                siteId = -100
                vehicleIds = ""
                tv_building.text = ""
                tv_vehicle.text = ""
                tv_startTime.text = ""
                tv_endTime.text = ""
                mPresenter.getBuildingList()
                mPresenter.getVehicleList()
            }
            R.id.tv_sure -> {
                if (siteId == -100) {
                    toast("请选择要到达的工地")
                    return
                }
                if (TextUtils.isEmpty(vehicleIds)) {
                    toast("请选择要指派的车辆")
                    return
                }
                // The time popups only write text into these views, so an empty text means that no
                // time was picked.
                if (TextUtils.isEmpty(tv_startTime.text.toString())) {
                    toast("请选择任务开始时间")
                    return
                }
                if (TextUtils.isEmpty(tv_endTime.text.toString())) {
                    toast("请选择任务结束时间")
                    return
                }
                // The start text is parsed with this pattern; text that does not match it makes
                // parse throw ParseException.
                val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val time = mSimpleDateFormat.parse(tv_startTime.text.toString()).time
                // Rejects any start earlier than the current moment, even by one minute.
                if (time < System.currentTimeMillis()) {
                    toast("任务开始时间应不小于当前时间")
                    return
                }
                // TimeUtils compares the two texts at minute precision; submission continues only
                // when it returns true.
                if (!TimeUtils.isStartMinuteSmallerThanEnd(tv_startTime.text.toString(), tv_endTime.text.toString())) {
                    toast("任务开始时间应不小于结束时间")
                    return
                }
                val maps = HashMap<String, String>()
                maps["siteId"] = siteId.toString()
                maps["vehicleIds"] = vehicleIds
                // Appends seconds, so a picked value ending in 08:30 is sent ending in 08:30:00,
                // giving the form yyyy-MM-dd HH:mm:ss.
                maps["beginTime"] = tv_startTime.text.toString() + ":00"
                maps["endTime"] = tv_endTime.text.toString() + ":00"
                mPresenter.doVehicleRoute(maps)
            }
            R.id.lay_1 -> {
                // With a cached model, the code shows the popup or a toast when the list is empty;
                // without one, it only re-requests the list, so the user has to tap again.
                mBuildingListModel?.let { model ->
                    val tempList: MutableList<BuildingListModel.DataBean> = model.data
                    if (tempList.isEmpty()) {
                        toast("暂无可选工地")
                    } else {
                        // Limits the popup to two thirds of the screen height; for example, 1920 *
                        // 2 / 3 = 1280 pixels.
                        XPopup.Builder(this)
                            .maxHeight(ScreenUtils.getScreenHeight() * 2 / 3)
                            .moveUpToKeyboard(false)
                            .asCustom(BottomPopSiteListView(this, model)).show()
                    }
                } ?: run {
                    mPresenter.getBuildingList()
                }
            }
            R.id.lay_2 -> {
                mVehicleListModel?.let { model ->
                    val tempList: MutableList<VehiclePopListModel.DataBean> = model.data
                    if (tempList.isEmpty()) {
                        toast("暂无可选车辆")
                    } else {
                        XPopup.Builder(this)
                            .maxHeight(ScreenUtils.getScreenHeight() * 2 / 3)
                            .moveUpToKeyboard(false)
                            .asCustom(BottomPopVehicleListView(this, model)).show()
                    }
                } ?: run {
                    mPresenter.getVehicleList()
                }
            }
            R.id.lay_3 -> {
                // A new popup is built on every tap, and its callback writes the confirmed result
                // into tv_startTime.
                val timePopupViewHS = XPopup.Builder(this).asCustom(TimePopupViewHS(this)) as TimePopupViewHS
                timePopupViewHS.setResultCallBack(object : TimePopupViewHS.ResultCallBack {
                    override fun onResultSure(result: String) {
                        tv_startTime?.let {//开始时间
                            it.text = result
                        }
                    }
                })
                timePopupViewHS.show()
            }
            R.id.lay_4 -> {
                // Same flow as lay_3, but the result goes to tv_endTime.
                val timePopupViewHS = XPopup.Builder(this).asCustom(TimePopupViewHS(this)) as TimePopupViewHS
                timePopupViewHS.setResultCallBack(object : TimePopupViewHS.ResultCallBack {
                    override fun onResultSure(result: String) {
                        tv_endTime?.let {//结束时间
                            it.text = result
                        }
                    }
                })
                timePopupViewHS.show()
            }
        }
    }


    /**
     * On failure the previous model, possibly null, is kept and the server message is shown.
     */
    override fun showBuildingList(buildingListModel: BuildingListModel) {
        if (buildingListModel.isSuccess) {
            mBuildingListModel = buildingListModel

        } else {
            toast(buildingListModel.msg)
        }
    }

    /**
     * Same handling as showBuildingList, for the vehicle model.
     */
    override fun showVehicleList(vehicleListModel: VehiclePopListModel) {
        if (vehicleListModel.isSuccess) {
            mVehicleListModel = vehicleListModel
        } else {
            toast(vehicleListModel.msg)
        }
    }

    /**
     * On success, posts "refresh_vehicle_list" on the default EventBus so that subscribers can
     * reload, then closes this screen.
     */
    override fun showDoVehicleRouteResult(commonModel: CommonModel) {
        if (commonModel.isSuccess) {
            val messageEvent = MessageEvent("refresh_vehicle_list")
            EventBus.getDefault().post(messageEvent)
            toast("任务指派成功")
            finish()
        } else {
            toast(commonModel.msg)
        }
    }

    /**
     * An inner class, so its confirm handler can write siteId and tv_building of the activity.
     */
    inner class BottomPopSiteListView(context: Context, private val buildingListModel: BuildingListModel) :
        BottomPopupView(context) {
        override fun getMaxHeight(): Int {
            return super.getMaxHeight()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_building

        }

        override fun onCreate() {
            super.onCreate()
            val recyclerView = findViewById<RecyclerView>(R.id.rec_vehicle)
            //确定按钮
            val sure = findViewById<Button>(R.id.sure)
            //关闭
            val popBack = findViewById<FrameLayout>(R.id.fl_close)
            popBack.setOnClickListener { dismiss() }
            val layoutManager: LinearLayoutManager = LinearLayoutManager(this@DoPlanRouteActiivty, RecyclerView.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            val tempList: MutableList<BuildingListModel.DataBean> = buildingListModel.data

            // Drops the entry whose siteId is -1 before display; if several match, hookIndex keeps
            // the last match and only that one is removed.
            var hookIndex = -1 //去掉siteId为-1的条目
            for ((index, bean) in tempList.withIndex()) {
                if (bean.siteId == -1) {//找到hook位置
                    hookIndex = index
                }
            }
            if (hookIndex != -1) {
                tempList.removeAt(hookIndex)
            }
            val baseQuickAdapter = object : BaseQuickAdapter<BuildingListModel.DataBean, BaseViewHolder>(R.layout.item_vehicle_choose, tempList) {
                override fun convert(helper: BaseViewHolder, item: BuildingListModel.DataBean) {
                    val tv_name = helper.getView<TextView>(R.id.tv_vehicles_no)
                    val chooseImg = helper.getView<ImageView>(R.id.choose_tag)
                    tv_name?.let {
                        it.text = item.siteName?.trimStart()
                    }
                    // Tag 0 hides the check mark and any other value shows it.
                    if (item.tag == 0) {
                        chooseImg?.visibility = View.GONE
                    } else {
                        chooseImg?.visibility = View.VISIBLE
                    }
                    // Single choice: a tap resets the tag of every entry in buildingListModel.data
                    // to 0, marks the tapped item and redraws the list.
                    helper.itemView.setOnClickListener {
                        for (bean in buildingListModel.data) {
                            bean.tag = 0
                        }
                        item.tag = 1
                        this.notifyDataSetChanged()
                    }
                }
            }
            recyclerView.adapter = baseQuickAdapter
            // Copies the tagged entry into siteId and tv_building. If none is tagged, the earlier
            // choice stays; if several are tagged, the last one wins.
            sure.setOnClickListener {
                for (bean in tempList) {
                    if (bean.tag == 1) {
                        siteId = bean.siteId
                        tv_building.text = bean.siteName
                    }
                }
                dismiss()
            }
        }
    }


    /**
     * Multi-select counterpart of the site popup; it writes vehicleIds and tv_vehicle.
     */
    inner class BottomPopVehicleListView(context: Context, private val vehicleListModel: VehiclePopListModel) :
        BottomPopupView(context) {
        override fun getMaxHeight(): Int {
            return super.getMaxHeight()
        }

        override fun getImplLayoutId(): Int {
            return R.layout.popup_choose_building

        }

        override fun onCreate() {
            super.onCreate()
            val recyclerView = findViewById<RecyclerView>(R.id.rec_vehicle)
            //确定按钮
            val sure = findViewById<Button>(R.id.sure)
            //关闭
            val popBack = findViewById<FrameLayout>(R.id.fl_close)
            popBack.setOnClickListener { dismiss() }
            val layoutManager: LinearLayoutManager = LinearLayoutManager(this@DoPlanRouteActiivty, RecyclerView.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            val vehicleChooseBaseQuickAdapter = object : BaseQuickAdapter<VehiclePopListModel.DataBean, BaseViewHolder>(
                R.layout.item_vehicle_choose, vehicleListModel.data
            ) {
                override fun convert(helper: BaseViewHolder, item: VehiclePopListModel.DataBean) {
                    val tv_name = helper.getView<TextView>(R.id.tv_vehicles_no)
                    val chooseImg = helper.getView<ImageView>(R.id.choose_tag)
                    tv_name?.let {
                        it.text = item.name
                    }
//                    0表示未选，1表示选中
                    if (item.tag == 0) {
                        chooseImg?.visibility = View.GONE
                    } else {
                        chooseImg?.visibility = View.VISIBLE
                    }
                    // Toggles the tapped item between 0 and 1 without touching the others, which
                    // allows any number of selections.
                    helper.itemView.setOnClickListener {
                        if (item.tag == 0) {
                            item.tag = 1
                        } else {
                            item.tag = 0
                        }
                        this.notifyDataSetChanged()
                    }
                }
            }
            recyclerView.adapter = vehicleChooseBaseQuickAdapter
            sure.setOnClickListener {
                val builder = StringBuilder()
                val vehicleIdBuilder = StringBuilder()
                // Both builders append in list order, so ids and names line up. For example,
                // values 3 and 7 give "3,7," before trimming.
                for (bean in vehicleListModel.data) {
                    if (bean.tag == 1) {
                        vehicleIdBuilder.append(bean.value)
                        vehicleIdBuilder.append(",")
                        builder.append(bean.name)
                        builder.append(",")
                    }
                }
                // A length above 1 means that at least one value and its comma were appended; the
                // last comma is cut, so "3,7," becomes "3,7".
                if (vehicleIdBuilder.length > 1) {
                    //去掉最后一个逗号
                    vehicleIds = vehicleIdBuilder.substring(0, vehicleIdBuilder.length - 1)
                    tv_vehicle.text = builder.substring(0, builder.length - 1)
                } else {
                    // With no selection, the earlier vehicle choice is cleared, and tv_sure will
                    // then refuse to submit.
                    vehicleIds = ""
                    tv_vehicle.text = ""
                }
                dismiss()
            }
        }
    }


    /**
     * Loading hooks required by the view contract; they do nothing on this screen.
     */
    override fun dismissLoading() {

    }

    override fun showLoading() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter that was attached in showDefaultView.
        mPresenter.detachView()
    }
}
