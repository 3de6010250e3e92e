/*
 * Shows a paged list of orders from the order API, filtered by state, month, site name, order
 * number and grade. initView reads the "state" extra to choose between the full list, which has
 * state and month pickers, and a review-only list. Pull-to-refresh, load-more, the pickers,
 * search, cancel and an EventBus OrderListEvent all change the shared filter fields and page, then
 * call getOrderList. getOrderList sends those fields to the API, and showResult appends each
 * returned page to the list the adapter draws. The isRefreshing and isLoadingMore flags decide
 * which refresh-layout finish call runs.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.OrderData
import com.jaltelio.company_client.data.model.OrderListModel
import com.jaltelio.company_client.data.model.event.OrderListEvent
import com.jaltelio.company_client.data.model.request.QueryOrderListBody
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.MonthPickView
import com.jaltelio.company_client.ui.dialog.OrderStatePick
import com.jaltelio.company_client.ui.modular.order_scheduling.adapter.OrderAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.company_client.utils.show
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 全部订单
 */
class OrderActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {

    /**
     * 待搜索的工地名称
     */
    private var siteName: String? = null

    /**
     * 待搜索的订单编号
     */
    private var orderNo: String? = null

    /**
     * 待搜索的月份
     */
    private var monthTime: String? = null

    /**
     * 待搜索的级别
     */
    private var grade: String? = null

    /**
     * 订单状态ID
     */
    private var state = ""

    /**
     * 请求页码
     */
    private var page = 1

    /**
     * 是否是刷新
     */
    private var isRefreshing = false

    /**
     * 是否是加载更多
     */
    private var isLoadingMore = false

    /**
     * 是否只显示待审核的订单
     */
    private var onlyShowCheckingOrder = false

    /**
     * The list shared with the adapter; handlers that start over clear it before requesting page
     * 1, and showResult only appends to it.
     */
    private val list = ArrayList<OrderData>()

    /**
     * Built on first use in initView around the same list instance, so changes to list appear
     * after notifyDataSetChanged.
     */
    private val adapter by lazy { OrderAdapter(list) }

    /**
     * 状态选择控件
     */
    private var statePickView: OrderStatePick? = null

    /**
     * Index into the parallel label and id lists from DataServer; it picks the label the state
     * picker opens on, and search or an event resets it to 0.
     */
    private var statePosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the views exist and unregistered in onDestroy, so onReceiveMessage
        // only runs while the activity is alive.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_order)
        initView()
    }

    private var tvTip: TextView? = null

    private fun initView() {

        // A missing or empty extra selects the full list; any non-empty value selects review mode,
        // where getOrderList replaces the value with "0".
        state = intent.getStringExtra("state") ?: ""

        if (state.isEmpty()) {
            tvTitle.text = "全部订单"
            // Only the full list gets this listener, so the state picker cannot open in review
            // mode.
            layState.setOnClickListener(this)
            imgArrow.visibility = View.VISIBLE
            tvMonth.visibility = View.VISIBLE
            onlyShowCheckingOrder = false
        } else {
            tvTitle.text = "订单审核"
            imgArrow.visibility = View.GONE
            tvMonth.visibility = View.GONE
            onlyShowCheckingOrder = true
        }

        imgSearch.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        tvMonth.setOnClickListener(this)

        // The first seven characters of the current time serve as both the shown label and the
        // month filter; the time string must have at least seven characters or subSequence throws.
        tvMonth.text = TimeUtils.getCurrentTime().subSequence(0, 7)
        monthTime = TimeUtils.getCurrentTime()
            .subSequence(0, 7).toString()

        etSearch.setOnEditorActionListener(mActionListener)

        refreshLayout.setOnRefreshListener(mOnRefreshListener)
        refreshLayout.setOnLoadMoreListener(mOnLoadMoreListener)

        val emptyView = View.inflate(this, R.layout.empty_content_view, null)
        tvTip = emptyView.findViewById(R.id.tvTip)
        tvTip!!.text = "未搜索到相关订单信息"
        adapter.setOnItemClickListener(this)
        // The adapter shows this view whenever the list is empty, including after a failed first
        // load.
        adapter.setEmptyView(emptyView)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        recyclerView.adapter = adapter

        // The first request asks for page 1 with the current month and no other filters.
        getOrderList()

    }

    /**
     * 加载更多
     */
    private val mOnLoadMoreListener = OnLoadMoreListener {
        isLoadingMore = true
        // Page is advanced before the request; the error handler steps it back.
        page += 1
        getOrderList()
    }

    /**
     * 下拉刷新
     */
    private val mOnRefreshListener = OnRefreshListener {
        isRefreshing = true
        page = 1
        // Clearing first makes the response replace the content instead of adding to it.
        list.clear()
        getOrderList()
    }


    /**
     * 获取订单列表
     */
    private fun getOrderList() {

        // Dismissed by the completion Action on success and by the error consumer on failure.
        loadingDialog.show()

        // Review mode forces state "0" and drops the month on every request, overriding the state
        // set by search or an event.
        if (onlyShowCheckingOrder) {
            state = "0"
            monthTime = null
        } else {
            // In the full list the title follows the state id: picking id "3" shows "调度中", while
            // "" or an unknown id shows "全部订单".
            tvTitle.text = when (state) {
                "0" -> {
                    "待审核"
                }
                "1" -> {
                    "计划安排中"
                }
                "2" -> {
                    "实验室配比中"
                }
                "3" -> {
                    "调度中"
                }
                "4" -> {
                    "已完成"
                }
                "5" -> {
                    "已关闭"
                }
                else -> {
                    "全部订单"
                }
            }
        }

        // Page size is fixed at "10"; unset filters go to the API as null.
        val body = QueryOrderListBody(
            state, monthTime, siteName, orderNo, grade, page.toString(), "10"
        )

        // An error ends the loading as the completion action does, and a failed load-more asks
        // for the same page again next time.
        addDisposables(
            RetrofitManager.apiOrderHelper
                .getOrderList(
                    DataServer.mUserEnterpriseId, body
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { t -> showResult(t) },
                    Consumer { throwable ->
                        throwable.printStackTrace()
                        loadingDialog.dismiss()
                        if (page > 1) page--
                        if (isRefreshing) refreshLayout.finishRefresh(false)
                        if (isLoadingMore) refreshLayout.finishLoadMore(false)
                        // Redraws so the empty view appears if the list is still empty.
                        adapter.notifyDataSetChanged()
                    },
                    Action {
                        loadingDialog.dismiss()
                    })
        )
    }

    /**
     * 展示查询结果
     */
    private fun showResult(model: OrderListModel) {
        // Only code 1 is success; any other code shows the server message, if there is one, and
        // ends the refresh or load-more as failed.
        if (model.code == 1) {
            list.addAll(model.list)
            if (isRefreshing) {
                refreshLayout.finishRefresh()
            }

            if (isLoadingMore) {
                // A null or empty page during load-more turns off further loading; the filter
                // handlers turn it back on with setNoMoreData(false).
                if (model.list.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore()
                }
            }

            if (onlyShowCheckingOrder) {
                tvMonth.visibility = View.GONE
            } else {
                tvMonth.visibility = View.VISIBLE
            }

            // The adapter gets the mode before each redraw so rows can differ between the review
            // and full lists.
            adapter.setShowCheckingOrder(onlyShowCheckingOrder)

            adapter.notifyDataSetChanged()

        } else {
            model.message?.let {
                toast(it)
            }
            if (isRefreshing) refreshLayout.finishRefresh(false)
            if (isLoadingMore) refreshLayout.finishLoadMore(false)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * adapter 点击事件
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(this, OrderDetailActivity::class.java)
        // Position indexes the shared list, so the detail screen gets the order number of the
        // tapped row.
        intent.putExtra("orderNo", list[position].orderNo)
        startActivity(intent)
        // Zero resource ids turn off the transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgSearch -> {
                etSearch.visibility = View.VISIBLE
                tvCancel.visibility = View.VISIBLE
                imgSearch.visibility = View.GONE
            }
            R.id.layState -> {
                pickState()
            }
            R.id.tvCancel -> {
                etSearch.setText("")
                etSearch.visibility = View.GONE
                tvCancel.visibility = View.GONE
                imgSearch.visibility = View.VISIBLE
                // Cancel sets siteName to "" rather than null, then reloads from page 1 and keeps
                // the current state and month.
                siteName = ""
                page = 1
                refreshLayout.setNoMoreData(false)
                list.clear()
                getOrderList()
            }
            R.id.tvMonth -> {
                pickMonth()
            }
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * 选择状态
     */
    private fun pickState() {
        //如果状态选择弹窗没有展示，则展示弹窗
        if (statePickView == null || !statePickView!!.isShown) {
            // The two lists are parallel: a picked position gives both the label and the id sent
            // as state.
            val stringList = DataServer.getOrderStateList()
            val idList = DataServer.getOrderStateIds()
            // A new picker is built on each open so it starts on the label at statePosition.
            statePickView =
                OrderStatePick(this, stringList[statePosition], stringList, object : OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            statePickView?.dismiss()
                            statePosition = position
                            state = idList[position]
                            page = 1
                            refreshLayout.setNoMoreData(false)
                            list.clear()
                            // Clears the old rows immediately, before the new page arrives.
                            recyclerView.removeAllViews()
                            getOrderList()
                        }

                    })

            // The popup is anchored to the `line` view.
            XPopup.Builder(this)
                .atView(line)
                .autoOpenSoftInput(true)
                .asCustom(statePickView)
                .show()
        }
    }

    /**
     * 选择月份
     */
    private fun pickMonth() {
        val timePickView = MonthPickView(0)
        timePickView.setResultCallBack(object :MonthPickView.ResultCallBack{
            override fun onResultSure(beginTime: String, endTime: String, showTime: String) {
                tvMonth.text = showTime
                // The picker's showTime is used both as the label and as the month filter, so its
                // format is what the API receives.
                monthTime = showTime
                page = 1
                refreshLayout.setNoMoreData(false)
                list.clear()
                getOrderList()
            }

        })

        timePickView.show(supportFragmentManager, "time")
    }

    /**
     * 搜索框输入法动作事件
     */
    private val mActionListener = TextView.OnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A search runs only when the action comes with a KeyEvent; with a null event nothing
            // happens.
            if (event != null) {
                if (TextUtils.isEmpty(etSearch.text.toString())) {
                    "请输入工地名称".show()
                } else {
                    siteName = etSearch.text.toString()
                    // A new search clears the state filter and resets the picker to its first
                    // entry, but keeps the month.
                    state = ""
                    statePosition = 0
                    page = 1
                    refreshLayout.setNoMoreData(false)
                    list.clear()
                    getOrderList()
                    closeInputKeyboard(etSearch)
                }
            }
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs.
        false
    }

    /**
     * EventBus 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: OrderListEvent) {
        //刷新界面
        siteName = etSearch.text.toString()
        // An event reloads from page 1 using the text currently in the search box as the site name
        // and clears the state filter.
        state = ""
        statePosition = 0
        page = 1
        refreshLayout.setNoMoreData(false)
        list.clear()
        getOrderList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

}
