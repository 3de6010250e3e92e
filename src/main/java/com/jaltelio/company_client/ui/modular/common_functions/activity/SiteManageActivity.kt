/*
 * Shows a paged, searchable list of sites from the server and opens a detail screen for a tapped
 * site. Every load goes through getSiteList, which sends the shared page and siteName fields and
 * hands the reply to showResult on the main thread. Failures go to finishLoading instead. Refresh,
 * search and cancel reset page to 1 and clear list before loading, while load-more increments page
 * and appends. The isRefreshing and isLoadingMore flags tell both result paths which indicator of
 * refreshLayout to close.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.SiteListModel
import com.jaltelio.company_client.data.model.response.SiteRecord
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.adapter.SiteAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.jaltelio.company_client.utils.show
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_site_manage.*

class SiteManageActivity : BaseActivity(), OnItemClickListener, View.OnClickListener{

    // Set by the refresh and load-more listeners and cleared after every result, so the shared
    // result path knows which gesture to finish.
    private var isRefreshing = false
    private var isLoadingMore = false
    private lateinit var tvTip: TextView
    // An empty value means no name filter, and it is sent as-is in every request.
    private var siteName: String = ""
    // The one-based number sent as pageNumber. For example, after a fresh load and two load-mores
    // it is 3.
    private var page = 1
    // The adapter is built on this same list, so it is changed in place and each change is
    // followed by notifyDataSetChanged.
    private val list = arrayListOf<SiteRecord>()
    private val adapter by lazy { SiteAdapter(list) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_manage)
        initView()
    }

    private fun initView() {
        tvTitle.text = "工地信息"
        imgSearch.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        etSearch.setOnEditorActionListener(mActionListener)
        refreshLayout.setOnRefreshListener(mOnRefreshListener)
        refreshLayout.setOnLoadMoreListener(mOnLoadMoreListener)
        val emptyView: View = View.inflate(this, R.layout.empty_content_view, null)
        tvTip = emptyView.findViewById(R.id.tvTip)
        tvTip.text = "未搜索到相关工地信息"
        adapter.setOnItemClickListener(this)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        adapter.setEmptyView(emptyView)
        recyclerView.adapter = adapter
        // The first page loads as soon as the views are wired, with page 1 and no name filter.
        getSiteList()
    }

    private fun getSiteList() {
        loadingDialog.show()
        val itemParams = HashMap<String, String>()
        // The page size is fixed at 20 records per request.
        itemParams["pageSize"] = "20"
        itemParams["pageNumber"] = page.toString()
        itemParams["siteName"] = siteName
        addDisposables(
            RetrofitManager.apiHelper.getSiteList(itemParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { model: SiteListModel ->
                        showResult(model)
                    },
                    {
                        // Besides logging, finishLoading also steps page back when this request
                        // was a load-more.
                        SiteErrorConsumer.accept(it)
                        loadingDialog.dismiss()
                        finishLoading()
                        toast("获取工地失败")
                    },
                    {
                        // Runs only on completion; the error path above ends the dialog and any
                        // refresh or load-more indicator itself.
                        loadingDialog.dismiss()
                    }
                )
        )
    }

    private fun showResult(model: SiteListModel) {
        // Only code 9200 counts as success. Any other code shows the server message and is handled
        // like a failed request, so a load-more gives its page back.
        if (model.code == 9200){
            // Records are appended, so any caller that wants a fresh list must clear it first.
            // Null records add nothing.
            list.addAll(model.data?.records ?: emptyList())
            // A first page starts paging afresh, so an earlier end of the list no longer holds.
            if (page == 1) refreshLayout.setNoMoreData(false)
            // Each flag is reset once its gesture is finished, so a later plain search finishes
            // neither.
            if (isRefreshing) refreshLayout.finishRefresh()
            if (isLoadingMore){
                // An empty or missing page ends load-more in the no-more-data state. For example,
                // with 45 sites, pages 1 to 3 return 20, 20 and 5 records, and only the empty
                // request for page 4 sets that state.
                if (model.data?.records == null || model.data?.records?.isEmpty()!!){
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }else{
                    refreshLayout.finishLoadMore()
                }
            }
            adapter.notifyDataSetChanged()
        }else{
           toast(model.msg)
            finishLoading()
        }
        // Both flags are cleared after every reply, whatever its code.
        isRefreshing = false
        isLoadingMore = false
    }

    /** Ends a refresh or load-more that failed; a failed load-more gives its page back. */
    private fun finishLoading() {
        if (isRefreshing) refreshLayout.finishRefresh()
        if (isLoadingMore) {
            page--
            refreshLayout.finishLoadMore()
        }
        isRefreshing = false
        isLoadingMore = false
    }

    /**
     * 刷新监听器
     */
    private val mOnRefreshListener: OnRefreshListener = OnRefreshListener { refreshLayout: RefreshLayout ->
        isRefreshing = true
        // A refresh restarts from page 1 and empties the shown list at once, but keeps the current
        // siteName filter.
        page = 1
        list.clear()
        adapter.notifyDataSetChanged()
        getSiteList()
    }

    /**
     * 加载更多监听器
     */
    private val mOnLoadMoreListener: OnLoadMoreListener = OnLoadMoreListener { refreshLayout: RefreshLayout ->
        isLoadingMore = true
        // The page advances before the request; a failed call steps it back.
        page++
        getSiteList()
    }

    /**
     * 输入框回车键监听
     */
    private val mActionListener: TextView.OnEditorActionListener = TextView.OnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A search runs only when the action comes with a key event. With an empty box it only
            // shows a prompt and keeps the previous filter.
            if (event != null) {
                if (TextUtils.isEmpty(etSearch.text.toString())) {
                    "请输入工地名称".show()
                } else {
                    // The typed text becomes the filter for this search and for every later
                    // refresh and load-more.
                    siteName = etSearch.text.toString()
                    page = 1
                    list.clear()
                    adapter.notifyDataSetChanged()
                    getSiteList()
                    closeInputKeyboard(etSearch)
                }
            }
        }
        // Returning false leaves the action unconsumed by this listener.
        false
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(this, SiteDetailActivity::class.java)
        // position indexes the same list the adapter shows, and the site's id is passed under the
        // key "id".
        intent.putExtra("id",list[position].id);
        startActivity(intent)
        overridePendingTransition(0,0)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.imgSearch -> {
                // The search icon only reveals the input. No request is sent until the editor
                // action fires.
                etSearch.visibility = View.VISIBLE
                tvCancel.visibility = View.VISIBLE
                imgSearch.visibility = View.GONE
            }
            R.id.tvCancel -> {
                etSearch.visibility = View.GONE
                tvCancel.visibility = View.GONE
                imgSearch.visibility = View.VISIBLE
                // Cancel drops the name filter and reloads from the first page.
                siteName = ""
                page = 1
                list.clear()
                adapter.notifyDataSetChanged()
                getSiteList()
            }
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }
}
