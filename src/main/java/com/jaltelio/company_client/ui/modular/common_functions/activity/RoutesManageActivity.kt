/*
 * Shows a paged, searchable list of routes for the user's enterprise and opens a route's details
 * when a row is tapped. Every reload (first open, pull-to-refresh, a search, cancelling a search,
 * or a RouteListEvent from the bus) resets page to 1, empties the shared list and calls
 * getRouteList, while load-more calls it again with the current page. getRouteList fetches on the
 * IO scheduler and passes the result to showRoutes on the main thread. showRoutes appends rows,
 * advances page and closes whichever refresh or load-more indicator the isRefreshing and
 * isLoadingMore flags mark as open. The activity registers with EventBus in initView and
 * unregisters in onDestroy.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.event.RouteListEvent
import com.jaltelio.company_client.data.model.response.RouteData
import com.jaltelio.company_client.data.model.response.RouteListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.adapter.RouteListAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.company_client.utils.show
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_route_management.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoutesManageActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {

    //Search key
    private var siteName: String? = null
    private var routeNo: String? = null
    private var type: String? = null
    private lateinit var tvTip: TextView
    /**
     * The adapter is built over this same list instance, so clearing or appending here changes
     * what it shows once notifyDataSetChanged runs.
     */
    private val list = ArrayList<RouteData>()
    private val adapter by lazy {
        RouteListAdapter(list)
    }
    /**
     * Next page to request, starting at 1; showRoutes advances it after each response whose code
     * is 1.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_management)
        initView()
    }

    private fun initView() {
        // Pairs with the unregister in onDestroy, so onRouteDelete receives events only while this
        // activity is alive.
        EventBus.getDefault().register(this)
        tvTitle.text = "路线管理"
        imgSearch.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        adapter.setOnItemClickListener(this)

        val view = View.inflate(this, R.layout.empty_content_view, null)
        tvTip = view.findViewById(R.id.tvTip)
        tvTip.text = "暂无相关路线信息"
        recyclerView.adapter = adapter
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        // The adapter shows this view in place of rows while the list is empty.
        adapter.setEmptyView(view)
        refreshLayout.setOnRefreshListener(mRefreshListener)
        refreshLayout.setOnLoadMoreListener(mLoadMoreListener)
        etSearch.setOnEditorActionListener(mActionListener)
        // The first load uses page 1 and no site filter; both flags are false, so showRoutes
        // closes no indicator.
        getRouteList()
    }

    private fun getRouteList() {
        // Requests 20 rows of the current page, filtered by the enterprise id, type, site name and
        // route number.
        val request =
            RetrofitManager.apiOrderHelper.getRouteList(
                DataServer.mUserEnterpriseId,
                type,
                siteName,
                routeNo,
                20,
                page
            )
        val disposable = request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showRoutes(it)
            }, {
                // A failed request leaves page unchanged, so the next load-more asks for the same
                // page again.
                it.printStackTrace()
                finishLoading()
                toast("获取路线失败")
            })
        addDisposables(disposable)
    }

    private fun showRoutes(routeListModel: RouteListModel) {
        // A code of 1 marks success; any other code toasts the server message and closes the open
        // indicators.
        if (routeListModel.code == 1) {
            this@RoutesManageActivity.list.addAll(routeListModel.list ?: emptyList())
            // A first page starts paging afresh, so an earlier end of the list no longer holds.
            if (page == 1) refreshLayout.setNoMoreData(false)
            // next load-more request fetches the following page
            page++
            if (isRefreshing) {
                isRefreshing = false
                refreshLayout.finishRefresh()
            }
            if (isLoadingMore) {
                // An empty load-more page marks the end of the data, though page was still
                // advanced: an empty page 3 leaves page at 4.
                if (routeListModel.list.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                isLoadingMore = false
                refreshLayout.finishLoadMore()
            }
        } else {
            toast(routeListModel.message)
            finishLoading()
        }
        // Runs on both branches, so the list view is redrawn after every response.
        adapter.notifyDataSetChanged()
    }

    /** Ends a refresh or load-more that failed. */
    private fun finishLoading() {
        // The flags are read before they are cleared, so only an indicator that is actually open
        // gets finished.
        if (isRefreshing) refreshLayout.finishRefresh()
        if (isLoadingMore) refreshLayout.finishLoadMore()
        isRefreshing = false
        isLoadingMore = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgSearch -> {
                etSearch.visibility = View.VISIBLE
                tvCancel.visibility = View.VISIBLE
                imgSearch.visibility = View.GONE
            }
            R.id.tvCancel -> {
                etSearch.visibility = View.GONE
                tvCancel.visibility = View.GONE
                imgSearch.visibility = View.VISIBLE
                // Clearing siteName drops the site filter before page 1 is reloaded.
                siteName = ""
                page = 1
                this.list.clear()
                adapter.notifyDataSetChanged()
                getRouteList()
            }
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(this@RoutesManageActivity, RouteDetailActivity::class.java)
        // The position indexes list directly because the adapter shows that same list.
        intent.putExtra("routeId", list[position].id)
        intent.putExtra("routeType", list[position].type.toString())
        startActivity(intent)
    }

    private var isRefreshing = false
    /**
     * Setting isRefreshing lets showRoutes or finishLoading stop the pull-to-refresh animation
     * once the response arrives.
     */
    private val mRefreshListener = OnRefreshListener {
        page = 1
        list.clear()
        adapter.notifyDataSetChanged()
        isRefreshing = true
        getRouteList()
    }
    private var isLoadingMore = false
    private val mLoadMoreListener = OnLoadMoreListener {
        // The current page is already one past the last page loaded, so this fetches the next page
        // and appends it.
        isLoadingMore = true
        getRouteList()
    }
    private val mActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search runs only when a key event comes with the action; a null event is
            // ignored.
            if (event != null) {
                if (TextUtils.isEmpty(etSearch.text.toString())) {
                    "请输入工地名称".show()
                } else {
                    // The typed text becomes the site filter, and the list restarts from page 1.
                    siteName = etSearch.text.toString()
                    page = 1
                    list.clear()
                    adapter.notifyDataSetChanged()
                    getRouteList()

                    //close keyboard
                    closeInputKeyboard(etSearch)
                }
            }
        }
        // Returning false leaves the editor's default handling of the action in place.
        return@OnEditorActionListener false
    }

    /**
     * 路线有更改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteDelete(event: RouteListEvent) {
        // The same reset as a search, but isRefreshing stays false, so no refresh indicator is
        // finished for this reload.
        page = 1
        list.clear()
        adapter.notifyDataSetChanged()
        getRouteList()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
