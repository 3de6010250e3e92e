/*
 * Shows a paged, pull-to-refresh list of tasks from the order API, filtered by site name and by a
 * month range picked in a dialog. Each way of querying (first load, refresh, load-more, search
 * submit, search cancel, month pick) sets the shared filter fields and page counter, clears the
 * list when restarting, then calls getTaskList. Results are appended to the shared list that the
 * adapter renders. The isRefreshing and isLoadingMore flags decide which completion call the
 * refresh layout gets.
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
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.request.QueryTaskListBody
import com.jaltelio.company_client.data.model.response.TaskListData
import com.jaltelio.company_client.data.model.response.TaskListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.MonthPickView
import com.jaltelio.company_client.ui.modular.order_scheduling.adapter.TaskAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.company_client.utils.show
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_task.*

/**
 * 运输中任务
 */
class TaskActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {

    private var state: String = "" //任务状态
    private var page = 1
    private var beginTime: String? = null //月份查询
    private var endTime: String? = null
    private var siteName: String? = null //搜索条件
    private var orderNo: String? = null
    // Shared by the activity and the adapter, so every change here must be followed by
    // notifyDataSetChanged to show up.
    private val list: MutableList<TaskListData> = ArrayList()
    private val adapter: TaskAdapter by lazy { TaskAdapter(list, true) }
    private var isRefreshing = false
    private var isLoadingMore = false
    private var statePosition = 0
    private lateinit var tvTip: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        initView()
    }


    private fun initView() {

        tvTitle.text = "运输中任务"
        imgSearch.setOnClickListener(this)

        imgBack.setOnClickListener(this)

        tvCancel.setOnClickListener(this)

        tvMonth.setOnClickListener(this)
        // Only the first seven characters of the current time are shown. beginTime and endTime
        // stay null until a month is picked, so the first query sends no month bound.
        tvMonth.text = TimeUtils.getCurrentTime().subSequence(0, 7)

        etSearch.setOnEditorActionListener(mActionListener)

        refreshLayout.setOnRefreshListener(mOnRefreshListener)
        refreshLayout.setOnLoadMoreListener(mOnLoadMoreListener)

        val stateEmptyView = View.inflate(this, R.layout.empty_content_view, null)
        tvTip = stateEmptyView.findViewById(R.id.tvTip)
        tvTip.text = "未搜索到相关任务信息"
        adapter.setOnItemClickListener(this)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        adapter.setEmptyView(stateEmptyView)
        recyclerView.adapter = adapter
        getTaskList()
    }

    private fun getTaskList() {
        loadingDialog.show()
        // The page number is sent as text with a fixed page size of 20 rows; filters that are not
        // set go out as null.
        val body = QueryTaskListBody(orderNo, page.toString(), "20", null, siteName, null, beginTime, endTime, "3", null)

        // The request runs on the io scheduler and the result comes back on the main thread,
        // because both handlers touch views. The Disposable is passed to addDisposables.
        addDisposables(RetrofitManager.apiOrderHelper
            .getTaskList(DataServer.mUserEnterpriseId, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showResult(it)
            }, {
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("获取任务失败")
                // A failed load-more asks for the same page again next time.
                if (page > 1) page--
                if (isRefreshing) refreshLayout.finishRefresh(false)
                if (isLoadingMore) refreshLayout.finishLoadMore(false)
                // Refreshing the adapter here also shows the empty view when a failed restart left
                // the list cleared.
                adapter.notifyDataSetChanged()
            }, {
                loadingDialog.dismiss()
            }))
    }

    private fun showResult(data: TaskListModel) {
        // Only code 1 counts as success. Rows are appended, not replaced, so any path that
        // restarts from page 1 must clear the list first.
        if (data.code == 1) {
            list.addAll(data.list)
            if (isRefreshing) {
                refreshLayout.finishRefresh()
            }
            if (isLoadingMore) {
                // An empty page during load-more marks the end of the data. The restart paths call
                // setNoMoreData(false) to turn loading back on.
                if (data.list.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore()
                }
            }
            adapter.notifyDataSetChanged()

        } else {
            // The server message is shown only when it is non-null; the list is left as it was.
            data.message?.let { toast(it) }
            if (isRefreshing) refreshLayout.finishRefresh(false)
            if (isLoadingMore) refreshLayout.finishLoadMore(false)
            adapter.notifyDataSetChanged()
        }
    }

    private val mOnRefreshListener = object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            isRefreshing = true
            // Refresh restarts from page 1 and drops the old rows before the request, so nothing
            // is duplicated when the first page arrives.
            page = 1
            list.clear()
            getTaskList()
        }
    }
    private val mOnLoadMoreListener = object : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            isLoadingMore = true
            // The counter moves forward before the request; the error handler moves it back if the
            // request fails.
            page++
            getTaskList()
        }
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(this, TaskDetailActivity::class.java)
        // The adapter position indexes straight into the shared list, which holds the rows the
        // adapter displays.
        intent.putExtra("taskNo", list[position].taskNo)
        startActivity(intent)
        overridePendingTransition(0, 0) //禁用进入和离开动画
    }

    private val mActionListener = TextView.OnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search runs only when a KeyEvent comes with the action; actions delivered with a
            // null event are ignored.
            if (event != null) {
                if (TextUtils.isEmpty(etSearch.text.toString()))
                    "请输入工地名称".show()
                else {
                    // A new search keeps the current month range and restarts paging from page 1.
                    siteName = etSearch.text.toString()
                    state = ""
                    statePosition = 0
                    page = 1
                    refreshLayout.setNoMoreData(false)
                    list.clear()
                    getTaskList()
                    closeInputKeyboard(etSearch)
                }
            }
        }
        // Returning false means the event is not consumed, so the editor's default handling still
        // runs.
        false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> onBackPressed()
            R.id.tvMonth -> pickMonth()
            R.id.imgSearch -> { //搜索
                etSearch.visibility = View.VISIBLE
                tvCancel.visibility = View.VISIBLE
                imgSearch.visibility = View.GONE
            }
            R.id.tvCancel -> {
                etSearch.visibility = View.GONE
                tvCancel.visibility = View.GONE
                imgSearch.visibility = View.VISIBLE
                // Cancelling hides the search field, drops the site filter, keeps the month range
                // and reloads from page 1.
                siteName = ""
                page = 1
                refreshLayout.setNoMoreData(false)
                list.clear()
                getTaskList()
            }
        }
    }

    //弹窗选择月份
    private fun pickMonth() {
        val pickView = MonthPickView(0)
        pickView.setResultCallBack(object : MonthPickView.ResultCallBack {
            // The picker supplies begin and end for the query and showTime for the label. Any pick
            // clears the list and restarts from page 1.
            override fun onResultSure(begin: String, end: String, showTime: String) {
                tvMonth.text = showTime
                beginTime = begin
                endTime = end
                page = 1
                refreshLayout.setNoMoreData(false)
                list.clear()
                getTaskList()
            }
        })
        pickView.show(supportFragmentManager, "time")
    }
}
