/*
 * Shows a paged list of vehicles from the order API that can be filtered by vehicle state and by
 * keyword, and opens a detail screen for the tapped vehicle. Opening the screen, pull-to-refresh,
 * load-more, picking a state, searching and cancelling a search all set page and the filters, then
 * call getVehList. getVehList asks for 30 vehicles of the current page and hands a successful
 * reply to showResult, which appends to the shared list and refreshes the adapter. Each fresh
 * query clears the list and resets page to 1 first, so earlier results are not shown twice.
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
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.response.VehListModel
import com.jaltelio.company_client.data.model.response.VehModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.OrderStatePick
import com.jaltelio.company_client.ui.modular.order_scheduling.adapter.VehAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.company_client.utils.show
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_transport_pool.*

class TransportPoolActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {
    //refreshLayout
    private var isRefreshing = false;
    // Set by the load-more listener; the callbacks use it, with isRefreshing, to choose which
    // refresh-layout gesture to end.
    private var isLoadingMore = false
    //new RecyclerView && Adapter
    private val list = ArrayList<VehModel>()
    // The adapter holds this same list instance, so changing the list and then calling
    // notifyDataSetChanged updates what is shown.
    private val adapter: VehAdapter by lazy { VehAdapter(list) }

    private lateinit var tvTip: TextView
    private var statePickView: OrderStatePick? = null
    // Comma-separated state ids sent as the state filter; after a pick it is replaced by the
    // matching entry of getVehStateIds.
    private var state: String = "0,1,2,3,4,5,6,7"
    private var searchKey: String? = null
    // One-based page number; each request asks for 30 items of this page.
    private var page = 1
    // Index into getVehStateList, used to preselect the current label in the picker.
    private var statePosition = 0

    //数据加载
    private val mOnLoadingMoreListener = OnLoadMoreListener {
        isLoadingMore = true;
        // The page is advanced before the request; the error path steps it back.
        page++
        getVehList()
    }
    private val mOnRefreshListener = OnRefreshListener {
        isRefreshing = true
        // The list is cleared before reloading page 1, because showResult appends rather than
        // replaces.
        list.clear()
        page = 1
        getVehList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transport_pool)

        initView()
    }

    private fun initView() {
        imgSearch.setOnClickListener(this@TransportPoolActivity)
        imgBack.setOnClickListener(this@TransportPoolActivity)
        tvCancel.setOnClickListener(this@TransportPoolActivity)
        layState.setOnClickListener(this@TransportPoolActivity)
        etSearch.setOnEditorActionListener(mActionListener)
        refreshLayout.setOnRefreshListener(mOnRefreshListener)
        refreshLayout.setOnLoadMoreListener(mOnLoadingMoreListener)

        //emptyView
        val emptyView = View.inflate(this, R.layout.empty_content_view, null)
        tvTip = emptyView.findViewById(R.id.tvTip)
        tvTip.text = "未搜索到相关车辆信息"

        adapter.run {
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
            setOnItemClickListener(this@TransportPoolActivity)
            setEmptyView(emptyView)
        }
        recyclerView.adapter = adapter
        tvTitle.text = "全部车辆"
        // The first load uses the default state string and a null search key.
        getVehList()
    }

    private fun getVehList() {
        loadingDialog.show()
        // The arguments are enterprise id, search key (null at first, an empty string after
        // cancel), state ids, page size 30 and page.
        addDisposables(RetrofitManager.apiOrderHelper.getVehicleList(DataServer.mUserEnterpriseId, searchKey, state, 30, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showResult(it)
                }, {
                    it.printStackTrace()
                    // On error the refresh or load-more is ended and a failed load-more asks for
                    // the same page again next time.
                    loadingDialog.dismiss()
                    if (page > 1) page--
                    if (isRefreshing) refreshLayout.finishRefresh(false)
                    if (isLoadingMore) refreshLayout.finishLoadMore(false)
                    adapter.notifyDataSetChanged()
                }, {
                    loadingDialog.dismiss()
                }))
    }

    private fun showResult(model: VehListModel) {
        val code = model.code
        if (code == 1) {
            // Results are appended, so after two pages of 30 the list holds 60 entries.
            list.addAll(model.list)

            if (list.isEmpty()) {
                tvCount.visibility = View.GONE
            } else {
                tvCount.visibility = View.VISIBLE
                // The count is the number of loaded rows, not a server total.
                tvCount.text = "共${list.size}辆"
            }
            //下拉刷新
            if (isRefreshing) {
                refreshLayout.finishRefresh()
            }
            //上拉加载更多
            if (isLoadingMore) {
                //没有了
                if (model.list == null || model.list.isEmpty()) {
                    // An empty page marks that no more data exists, so load-more stays off until
                    // setNoMoreData(false) is called by cancel, state pick or search.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                refreshLayout.finishLoadMore()
            }
            adapter.notifyDataSetChanged()
        } else {
            // A reply with a code other than 1 shows the server message and ends the gesture as
            // failed, but unlike the error path it leaves page as it is.
            toast(model.message)
            if (isRefreshing) refreshLayout.finishRefresh(false)
            if (isLoadingMore) refreshLayout.finishLoadMore(false)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        startActivity(Intent(this@TransportPoolActivity, VehInfoActivity::class.java).apply {
            // The position indexes the same list that backs the adapter.
            putExtra("vehicleId", list[position].id)
        })
        // Zero ids turn off the enter and exit animations.
        overridePendingTransition(0, 0)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.imgSearch -> {
                etSearch.visibility = View.VISIBLE
                tvCancel.visibility = View.VISIBLE
                imgSearch.visibility = View.GONE
            }
            R.id.layState -> {
                pickState()
            }
            R.id.tvCancel -> {
                etSearch.visibility = View.GONE
                tvCancel.visibility = View.GONE
                imgSearch.visibility = View.VISIBLE
                // Clearing sets the key to an empty string rather than null, and the list restarts
                // from page 1.
                searchKey = ""
                list.clear()
                page = 1
                refreshLayout.setNoMoreData(false)
                getVehList()
            }
        }
    }

    private fun pickState() {
        // Returns early so a second tap while the picker is on screen does not open another one.
        if (null != statePickView && statePickView!!.isShown) {
            return
        }
        val orderStateList = DataServer.getVehStateList()
        val orderStateIds = DataServer.getVehStateIds()

        // The label and id lists are read with the same index, so i picks both the title and the
        // state ids.
        statePickView = OrderStatePick(this, orderStateList[statePosition], orderStateList, OnItemClickListener { _, _, i ->
            statePickView?.dismiss()
            statePosition = i
            // A new state starts a fresh query from page 1 with load-more enabled again.
            state = orderStateIds[i]
            tvTitle.text = orderStateList[statePosition]
            list.clear()
            recyclerView.removeAllViews()
            page = 1
            refreshLayout.setNoMoreData(false)
            getVehList()
        })
        XPopup.Builder(this@TransportPoolActivity)
                .atView(line)
                .autoOpenSoftInput(true)
                .asCustom(statePickView)
                .show()
    }

    private val mActionListener = TextView.OnEditorActionListener { textView, actionId, keyEvent ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            if (keyEvent != null) {
                if (TextUtils.isEmpty(etSearch.text.toString())) {
                    "请输入关键字".show()
                } else {
                    // The trimmed-free text is used as typed; an empty field only shows a prompt
                    // and sends no request.
                    searchKey = etSearch.text.toString()
                    // A search keeps whatever state filter is in use; statePosition goes back to 0
                    // while state and the title are left as they are.
                    statePosition = 0
                    list.clear()
                    page = 1
                    refreshLayout.setNoMoreData(false)
                    getVehList()
                    closeInputKeyboard(etSearch)
                }
            }
        }
        // Returning false leaves the event unconsumed, so default editor handling still runs.
        return@OnEditorActionListener false
    }

}
