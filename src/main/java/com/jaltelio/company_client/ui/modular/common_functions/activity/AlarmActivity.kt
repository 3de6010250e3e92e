/*
 * Shows a paged alarm list with two tabs, vehicle alarms and ADAS alarms, in one RecyclerView by
 * swapping its adapter. Both fetch methods build their request from the shared page `index` and
 * the filter fields, then pass the response to a matching show method. On page 1 the show method
 * clears the list, and on later pages it appends to it. Pull-to-refresh, load-more, tab switches
 * and filter confirmation all set `index` first and then call the fetch method for the current
 * tab. The ADAS filter chips come from `mAdasTypes`, which is loaded once when the screen is
 * built.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.PartShadowPopupView
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.StatusBean
import com.jaltelio.company_client.data.model.VehicleAlarmModel
import com.jaltelio.company_client.data.model.response.AdasDataX
import com.jaltelio.company_client.data.model.response.AdasModel
import com.jaltelio.company_client.data.model.response.AlarmTypeData
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.adapter.AdasAlarmAdapter
import com.jaltelio.company_client.ui.modular.common_functions.adapter.VehAlarmAdapter
import com.jaltelio.company_client.ui.view.SpacesItemDecoration
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_alarm.*

/**
 * 描述: 车辆报警、adas报警
 */
class AlarmActivity : BaseActivity(), View.OnClickListener {

    // Each popup is built on the first tap of flPick and reused after that, so the chip
    // highlighted in it stays marked between openings.
    private var mAlarmVehType: AlarmTypeFilteringView? = null
    private var mAlarmAdasType: AdasTypeFilteringView? = null

    // The refresh and load-more listeners set these flags, and the show methods or finishLoading
    // clear them. They decide which SmartRefreshLayout finish call runs and whether a failure
    // gives back a page.
    private var isLoadingMore: Boolean = false
    private var isRefreshing: Boolean = false

    /**
     * 显示报警类型（1车辆报警  2ADAS报警）
     */
    private var mShowAlarmType: Int = 1
    // Status code of the chosen vehicle alarm type, sent as "type". An empty string means no
    // filter and leaves the parameter out of the request.
    private var mVehType = ""
    // ADAS filter values, each added to the request only when it is non-empty.
    private var mAlarmSystemCode = ""
    private var mAlarmTypeCode = ""
    private var mPlateNo = ""//车牌号
    private var mEnterpriseName = ""//企业名称 关键字

    // One-based page number sent as pageNumber, shared by both tabs. It is reset to 1 on refresh,
    // on a tab switch and on filter confirmation, and a value of 1 makes the show methods replace
    // the list instead of appending.
    private var index = 1
    // The adapter is given this same list, so clear and addAll followed by notifyDataSetChanged
    // are enough to update what is shown.
    private var mVehList = arrayListOf<VehicleAlarmModel.DataBean.RecordBean>()
    private val mVehAdapter: VehAlarmAdapter by lazy {
        VehAlarmAdapter(mVehList)
    }
    private var mAdasList = arrayListOf<AdasDataX>()
    private val mAdasAdapter: AdasAlarmAdapter by lazy {
        AdasAlarmAdapter(mAdasList)
    }
    // Types loaded by getAlarmType and listed directly by the ADAS filter popup. Each item's tag
    // marks the single selected chip.
    private var mAdasTypes = arrayListOf<AlarmTypeData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm)

        initDefaultShowView()
        initRefreshLayout()
    }

    private fun initRefreshLayout() {
        //设置加载更多和下拉刷新监听
        smartRefreshLayout.setOnLoadMoreListener(mLoadingMoreListener)
        smartRefreshLayout.setOnRefreshListener(mRefreshListener)
    }

    private fun initDefaultShowView() {

        imgBack.setOnClickListener(this)
        flSearch.setOnClickListener(this)
        flPick.setOnClickListener(this)
        layVeh.setOnClickListener(this)
        layAdas.setOnClickListener(this)

        // Two empty views are inflated because one View can have only one parent, and each adapter
        // attaches its own.
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        val emptyView2 = View.inflate(this, R.layout.empty_view, null)
        mVehAdapter.apply {
            setEmptyView(emptyView)
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        }
        mAdasAdapter.apply {
            setEmptyView(emptyView2)
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        }

        // The screen always opens on the vehicle tab, at page 1.
        mShowAlarmType = 1

        recyclerView.apply {
            adapter = mVehAdapter
        }
        getVehAlarmList()

        // The list is always empty at this point, so the types are requested once per activity. If
        // that request fails, the ADAS popup shows no chips.
        if (mAdasTypes.isEmpty()) getAlarmType()
    }

    // On success, page 1 also ends the refresh animation, which is harmless for the first load, a
    // tab switch or a filter confirm. For example, a load-more for page 3 that returns an empty or
    // null record calls finishLoadMoreWithNoMoreData and adds nothing. A failed result shows the
    // message and lets finishLoading undo the pending state.
    private fun showVehAlarmList(model: VehicleAlarmModel) {
        if (model.isSuccess) {
            if (index == 1) {
                mVehList.clear()
                isRefreshing = false
                smartRefreshLayout.finishRefresh()
            }
            if (isLoadingMore) {
                isLoadingMore = false
                if (model.data.record == null || model.data.record.isEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
            }
            // A null record list adds no rows, as on the ADAS path.
            mVehList.addAll(model.data.record ?: emptyList())
            mVehAdapter.notifyDataSetChanged()
        } else {
            toast(model.msg)
            finishLoading()
        }
    }

    // Fetches the ADAS alarm type list. An error is only printed, and the list stays empty.
    private fun getAlarmType() {
        RetrofitManager.apiHelper.getAlarmType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.success) mAdasTypes.addAll(it.data)
            }) {
                it.printStackTrace()
            }
    }

    // Fetches one page of 20 vehicle alarms. A network error dismisses the dialog and calls
    // finishLoading, so a failed load-more moves index back by one.
    internal fun getVehAlarmList() {
        loadingDialog.show()
        val params = HashMap<String, String>()
        params["pageSize"] = "20"
        params["pageNumber"] = index.toString()
        if (!TextUtils.isEmpty(mVehType)) {
            params["type"] = mVehType
        }
        RetrofitManager.apiHelper.getVehicleAlarmList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingDialog.dismiss()
                showVehAlarmList(it)
            }) {
                it.printStackTrace()
                loadingDialog.dismiss()
                finishLoading()
            }
    }

    // Same paging as the vehicle request, with up to four optional ADAS filters.
    internal fun getAdasAlarmList() {
        loadingDialog.show()
        val params = HashMap<String, String>()
        params["pageSize"] = "20"
        params["pageNumber"] = index.toString()

        if (!TextUtils.isEmpty(mAlarmSystemCode)) params["alarmSystemCode"] = mAlarmSystemCode
        if (!TextUtils.isEmpty(mAlarmTypeCode)) params["alarmTypeCode"] = mAlarmTypeCode
        if (!TextUtils.isEmpty(mPlateNo)) params["plateNo"] = mPlateNo
        if (!TextUtils.isEmpty(mEnterpriseName)) params["enterpriseName"] = mEnterpriseName

        RetrofitManager.apiHelper.getAdasAlarmList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingDialog.dismiss()
                showAdasAlarmList(it)
            }) {
                it.printStackTrace()
                loadingDialog.dismiss()
                finishLoading()
            }
    }

    // Mirrors showVehAlarmList. The isNullOrEmpty check keeps a null dataList from being appended
    // while still finishing the load-more with no more data.
    private fun showAdasAlarmList(model: AdasModel) {
        if (model.success) {
            if (index == 1) {
                mAdasList.clear()
                isRefreshing = false
                smartRefreshLayout.finishRefresh()
            }
            if (isLoadingMore) {
                isLoadingMore = false
                if (model.data.dataList == null || model.data.dataList.isEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
            }
            if (!model.data.dataList.isNullOrEmpty()) {
                mAdasList.addAll(model.data.dataList)
            }
            mAdasAdapter.notifyDataSetChanged()
        } else {
            toast(model.msg)
            finishLoading()
        }
    }

    /** Ends a refresh or load-more that failed; a failed load-more gives its page back. */
    private fun finishLoading() {
        if (isRefreshing) { isRefreshing = false; smartRefreshLayout.finishRefresh(false) }
        if (isLoadingMore) { isLoadingMore = false; index--; smartRefreshLayout.finishLoadMore(false) }
    }

    // Resets to page 1 so the show method replaces the current tab's rows instead of adding to
    // them.
    private val mRefreshListener = OnRefreshListener {
        isRefreshing = true
        index = 1
        if (mShowAlarmType == 1) {
            getVehAlarmList()
        } else {
            getAdasAlarmList()
        }
    }

    // Each pull-up advances the page before the request, so index 1 becomes 2 for the first
    // load-more; a failed request moves index back.
    private val mLoadingMoreListener = OnLoadMoreListener {
        isLoadingMore = true
        index++
        if (mShowAlarmType == 1) {
            getVehAlarmList()
        } else {
            getAdasAlarmList()
        }
    }

    // Each entry holds a display name, tag 0 for unselected, and the status code that confirmation
    // copies into mVehType.
    private fun getTypeList(): ArrayList<StatusBean> {
        val list: ArrayList<StatusBean> = arrayListOf()
        list.add(StatusBean("超速", 0, 1))
        list.add(StatusBean("违反管控", 0, 2))
        list.add(StatusBean("洒料", 0, 3))
        list.add(StatusBean("偏离路线", 0, 4))
        list.add(StatusBean("违规卸料", 0, 8))
        list.add(StatusBean("驶入区域", 0, 20))
        list.add(StatusBean("驶出区域", 0, 21))
        list.add(StatusBean("车辆离线", 0, 24))
        return list
    }

    // Built once with the activity. Because the popup adapter shares these objects, their tags
    // keep the selection across openings.
    private val statusList = getTypeList()

    override fun onClick(v: View?) {
        // Ignores taps that ViewUtil treats as too quick after the last one.
        if (ViewUtil.isFastClick()) return
        when (v?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.layVeh -> {
                // Only acts when switching from the ADAS tab. The vehicle list still holds its old
                // rows until the page-1 response clears them.
                if (mShowAlarmType == 2) {
                    mShowAlarmType = 1
                    tvAdas.setTextColor(Color.parseColor("#333333"))
                    tvVeh.setTextColor(resources.getColor(R.color.colorBlue))
                    indicatorAdas.visibility = View.GONE
                    indicatorVeh.visibility = View.VISIBLE

                    index = 1
                    recyclerView.removeAllViews()
                    recyclerView.adapter = mVehAdapter
                    getVehAlarmList()
                }
            }

            R.id.layAdas -> {
                // Only acts when switching from the vehicle tab, and the ADAS filters kept from
                // before are applied to the new request.
                if (mShowAlarmType == 1) {
                    mShowAlarmType = 2
                    tvAdas.setTextColor(resources.getColor(R.color.colorBlue))
                    tvVeh.setTextColor(Color.parseColor("#333333"))
                    indicatorAdas.visibility = View.VISIBLE
                    indicatorVeh.visibility = View.GONE

                    index = 1
                    recyclerView.removeAllViews()
                    recyclerView.adapter = mAdasAdapter
                    getAdasAlarmList()
                }
            }

            // Opens the filter popup for the current tab below the title bar. Tapping again while
            // it is shown dismisses it.
            R.id.flPick -> {
                if (mShowAlarmType == 1) {
                    if (mAlarmVehType == null) {
                        mAlarmVehType = XPopup.Builder(this)
                            .hasStatusBarShadow(true)
                            .autoOpenSoftInput(false)
                            .atView(lay_title)
                            .asCustom(AlarmTypeFilteringView(this)) as AlarmTypeFilteringView
                    }
                    mAlarmVehType?.apply {
                        if (isShow) {
                            dismiss()
                        } else {
                            show()
                        }
                    }
                } else {
                    if (mAlarmAdasType == null) {
                        mAlarmAdasType = XPopup.Builder(this)
                            .hasStatusBarShadow(true)
                            .autoOpenSoftInput(false)
                            .atView(lay_title)
                            .asCustom(AdasTypeFilteringView(this)) as AdasTypeFilteringView
                    }
                    mAlarmAdasType?.apply {
                        if (isShow) {
                            dismiss()
                        } else {
                            show()
                        }
                    }
                }
            }

            // Passes the current tab and its type filter codes to the search screen. The plate and
            // enterprise filters are not passed.
            R.id.flSearch -> {
                val intent = Intent(this, AlarmSearchActivity::class.java)
                intent.putExtra("ShowAlarmType", mShowAlarmType)
                intent.putExtra("VehType", mVehType)
                intent.putExtra("AlarmSystemCode", mAlarmSystemCode)
                intent.putExtra("AlarmTypeCode", mAlarmTypeCode)
                startActivity(intent)
            }
        }
    }

    /** ----------------------- 车辆过滤 ----------------------- **/

    inner class AlarmTypeFilteringView(context: Context) :
        PartShadowPopupView(context) {

        override fun getImplLayoutId(): Int {
            return R.layout.alarm_filtering
        }

        override fun onCreate() {
            super.onCreate()
            val recycler = findViewById<RecyclerView>(R.id.recy_status)
            val reset = findViewById<TextView>(R.id.tv_reset)
            val sure = findViewById<TextView>(R.id.tv_sure)

            recycler.apply {
                // Chips are laid out three per row, with 5dp spacing.
                layoutManager = GridLayoutManager(context, 3)
                addItemDecoration(
                    SpacesItemDecoration(
                        ScreenUtils.dpToPx(5F)
                    )
                )
            }
            val statusAdapter: BaseQuickAdapter<StatusBean, BaseViewHolder> =
                object : BaseQuickAdapter<StatusBean, BaseViewHolder>(
                    R.layout.item_category,
                    statusList
                ) {
                    override fun convert(helper: BaseViewHolder, item: StatusBean) {
                        helper.getView<TextView>(R.id.text).apply {
                            text = item.name
                            if (item.tag == 1) {
                                setTextColor(Color.parseColor("#1F84EF"))
                                setBackgroundResource(R.drawable.btn_dark_with_blue)
                            } else {
                                setTextColor(Color.parseColor("#040D2E"))
                                setBackgroundResource(R.drawable.btn_dark)
                            }
                        }
                        // Single choice: clearing every tag before marking this item means that
                        // tapping one chip and then another leaves only the second marked.
                        helper.itemView.setOnClickListener {
                            for (i in statusList) {
                                i.tag = 0
                            }
                            item.tag = 1
                            notifyDataSetChanged()
                        }
                    }
                }
            recycler.adapter = statusAdapter

            // Clears the marks and the type filter but does not reload. The list changes only when
            // the user confirms.
            reset.setOnClickListener {
                for (i in statusList) {
                    i.tag = 0
                }
                mVehType = ""
                statusAdapter.notifyDataSetChanged()
            }
            // Copies the marked chip's status into mVehType. If no chip is marked, mVehType keeps
            // its current value. Page 1 is then fetched, and since isRefreshing stays false, a
            // failure here runs neither of finishLoading's branches.
            sure.setOnClickListener {
                for (i in statusList) {
                    if (i.tag == 1) {
                        mVehType = i.status.toString()
                    }
                }
                index = 1
                getVehAlarmList()
                dismiss()
            }
        }

    }

    /** ----------------------- adas 过滤 ----------------------- **/

    inner class AdasTypeFilteringView(context: Context) :
        PartShadowPopupView(context) {

        override fun getImplLayoutId(): Int {
            return R.layout.alarm_filtering
        }

        override fun onCreate() {
            super.onCreate()
            val recycler = findViewById<RecyclerView>(R.id.recy_status)
            val reset = findViewById<TextView>(R.id.tv_reset)
            val sure = findViewById<TextView>(R.id.tv_sure)

            recycler.apply {
                layoutManager = GridLayoutManager(context, 3)
                addItemDecoration(SpacesItemDecoration(ScreenUtils.dpToPx(5F)))
            }
            // The adapter reads mAdasTypes directly, so the chips are whatever types getAlarmType
            // had added by the time this popup was created.
            val statusAdapter: BaseQuickAdapter<AlarmTypeData, BaseViewHolder> =
                object : BaseQuickAdapter<AlarmTypeData, BaseViewHolder>(
                    R.layout.item_category,
                    mAdasTypes
                ) {
                    override fun convert(helper: BaseViewHolder, item: AlarmTypeData) {
                        helper.getView<TextView>(R.id.text).apply {
                            text = item.alarmTypeName
                            if (item.tag == 1) {
                                setTextColor(Color.parseColor("#1F84EF"))
                                setBackgroundResource(R.drawable.btn_dark_with_blue)
                            } else {
                                setTextColor(Color.parseColor("#040D2E"))
                                setBackgroundResource(R.drawable.btn_dark)
                            }
                        }
                        helper.itemView.setOnClickListener {
                            for (i in mAdasTypes) {
                                i.tag = 0
                            }
                            item.tag = 1
                            notifyDataSetChanged()
                        }
                    }
                }
            recycler.adapter = statusAdapter

            reset.setOnClickListener {
                // Clears both ADAS codes together, since they are always set as a pair on confirm.
                // Like the vehicle reset, it does not reload.
                for (i in mAdasTypes) { i.tag = 0 }

                mAlarmSystemCode = ""
                mAlarmTypeCode = ""

                statusAdapter.notifyDataSetChanged()
            }
            // Takes both codes from the marked type. With nothing marked, the previous codes stay,
            // and the ADAS list is reloaded from page 1.
            sure.setOnClickListener {
                for (i in mAdasTypes) {
                    if (i.tag == 1) {
                        mAlarmSystemCode = i.alarmSystemCode
                        mAlarmTypeCode = i.alarmTypeCode
                    }
                }
                index = 1
                getAdasAlarmList()
                dismiss()
            }
        }

    }

}
