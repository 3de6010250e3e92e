/*
 * Shows a paged list of repair records on the device-repair screen, loaded 20 at a time through
 * RepairListPresenter and drawn by RepairListAdapter from the shared list. The first load,
 * pull-to-refresh, load-more and a "refresh_repair_list" EventBus message all send the same
 * pageSize/pageNumber map, and index tracks the page asked for. showRepairList merges each result
 * into list, and dismissLoading closes whichever gesture is still pending. isRefreshing and
 * isLoadingMore record which gesture started a request so that the matching finish call is made.
 * The EventBus registration from onCreate and the presenter attachment from initDefaultShowView
 * are both undone in onDestroy.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltelio.common_library.utils.CommonUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.data.model.RepairListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.adapter.RepairListAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.RepairListPresenter
import kotlinx.android.synthetic.main.activity_repair_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceRepairActivity : BaseActivity(), Contract.RepairListView, View.OnClickListener {
    private val mPresenter by lazy { RepairListPresenter() }
    /**
     * The adapter is given this same list object, so every change to it must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private var list: ArrayList<RepairListModel.DataBean.RecordsBean> = ArrayList()
    /**
     * One-based page number; after the first load and two load-mores it is 3, and a refresh or
     * refresh event sets it back to 1.
     */
    private var index = 1
    private var btn_go: TextView? = null
    private var isRefreshing = false
    private var isLoadingMore = false
    private var tvStatus: TextView? = null
    private var imageStatus: ImageView? = null
    private var adapter: RepairListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_list)
        EventBus.getDefault().register(this)
        initDefaultShowView()
    }
    private fun initDefaultShowView() {
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = "设备报修"
        // Attached before the first getRepairList call below, so results have a view to report to.
        mPresenter.attachView(this)
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = RepairListAdapter(R.layout.item_device_repair, list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The adapter shows this view while list has no rows; showEmptyOrNetErrorView fills in its
        // image, text and button.
        val empty = View.inflate(this, R.layout.empty_view_with_btn, null)
        btn_go = empty.findViewById(R.id.btn_go)
        tvStatus = empty.findViewById(R.id.tv_status)
        imageStatus = empty.findViewById(R.id.image_status)
        adapter?.setEmptyView(empty)
        smartRefreshLayout.setEnableScrollContentWhenLoaded(true)

        smartRefreshLayout.setOnRefreshListener {
            isRefreshing = true
            // Going back to page 1 makes showRepairList clear the old rows before adding the new
            // ones.
            index = 1
            val map = HashMap<String, String>()
            map["pageSize"] = "20"
            map["pageNumber"] = index.toString()
            mPresenter.getRepairList(map)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            isLoadingMore = true
            // The page is advanced before the request; dismissLoading steps it back if this
            // load-more is still pending when loading ends.
            index++
            val map = HashMap<String, String>()
            map["pageSize"] = "20"
            map["pageNumber"] = index.toString()
            mPresenter.getRepairList(map)
        }
        val map = HashMap<String, String>()
        map["pageSize"] = "20"
        map["pageNumber"] = index.toString()
        mPresenter.getRepairList(map)
        // Sets up the empty view from the current connectivity; dismissLoading runs it again after
        // each request.
        showEmptyOrNetErrorView()
    }
    private fun showEmptyOrNetErrorView() {
        //列表为空时隐藏底部报修按钮
        if (list.isEmpty()) findViewById<Button>(R.id.btn).visibility = View.GONE else findViewById<Button>(
            R.id.btn
        ).visibility = View.VISIBLE
        btn_go?.visibility = View.VISIBLE
        //有网络时显示无数据,否则显示网络错误
        if (CommonUtils.isConnected(this)) {
            imageStatus?.setImageResource(R.mipmap.no_data)
            tvStatus?.text = "很抱歉，暂时没有数据"
            btn_go?.text = "报修"
            btn_go?.setOnClickListener {
                startActivity(Intent(this@DeviceRepairActivity, RepairActivity::class.java))
            }
        } else {
            imageStatus?.setImageResource(R.mipmap.network_error)
            tvStatus?.text = "连接异常~"
            btn_go?.text = "重新加载"
            btn_go?.setOnClickListener {
                smartRefreshLayout.autoRefresh()
            }
        }
    }
    override fun showLoading() {
    }
    override fun dismissLoading() {
        if (isRefreshing) {
            smartRefreshLayout.finishRefresh()
            isRefreshing = false
        }
        if (isLoadingMore) {
            // A load-more still pending here has failed: the next one asks for the same page.
            index--
            smartRefreshLayout.finishLoadMore()
            isLoadingMore = false
        }
        showEmptyOrNetErrorView()
    }
    override fun showRepairList(repairListModel: RepairListModel) {
        if (repairListModel.isSuccess) {
            // A page-1 result replaces the list even on failure, so no stale rows stay behind;
            // later pages only append, and a failure there keeps the rows already loaded.
            if (index == 1) {
                list.clear()
            }
            list.addAll(repairListModel.data.records)
        } else {
            if (index == 1) {
                list.clear()
            }
            toast(repairListModel.msg)
        }
        if (isRefreshing) {
            smartRefreshLayout.finishRefresh()
            isRefreshing = false
        }
        if (isLoadingMore) {
            // An empty load-more page marks the footer as having no more data, so further
            // load-more gestures stop.
            if (repairListModel.data.records.isNullOrEmpty()) {
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                smartRefreshLayout.finishLoadMore()
            }
            isLoadingMore = false
        }
        adapter?.notifyDataSetChanged()
        //列表为空时隐藏底部报修按钮
        if (list.isEmpty()) findViewById<Button>(R.id.btn).visibility = View.GONE else findViewById<Button>(
            R.id.btn
        ).visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn -> {
                startActivity(Intent(this, RepairActivity::class.java))
            }
            R.id.tv_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * Runs on the main thread because it changes the list and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ReceiveEvent(messageEvent: MessageEvent) {
        if (messageEvent.message == "refresh_repair_list") {
            // The list is emptied before the request goes out, so the empty view shows until page
            // 1 arrives.
            index = 1
            list.clear()
            adapter?.notifyDataSetChanged()
            val map = HashMap<String, String>()
            map["pageSize"] = "20"
            map["pageNumber"] = index.toString()
            mPresenter.getRepairList(map)
        }
    }
    /**
     * Undoes the EventBus registration from onCreate and the presenter attachment from
     * initDefaultShowView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
    }
}
