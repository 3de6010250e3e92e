/*
 * Shows a paged list of notices from the order API, 30 per page, with pull-to-refresh and
 * load-more. The refresh listener resets page to 1 and clears the list, and the load-more listener
 * advances page; both then call getNoticeList, whose result goes to showMessages. The isRefreshing
 * and isLoadingMore flags tell the result which indicator to finish. Tapping a notice marks it
 * read locally and opens its detail screen, and destroying the screen posts an unread-count event.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.event.UnReadMessageEvent
import com.jaltelio.company_client.data.model.response.NoticeItem
import com.jaltelio.company_client.data.model.response.NoticeModel
import com.jaltelio.company_client.ui.adapter.NoticeAdapter
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_notice_list.*

import org.greenrobot.eventbus.EventBus

// 公告消息列表
class NoticeListActivity : BaseActivity(), OnItemClickListener {

    /**
     * The adapter wraps the same list instance that the listeners clear and showMessages fills, so
     * each change appears only after notifyDataSetChanged.
     */
    private val adapter by lazy { NoticeAdapter(list) }
    private val list by lazy { arrayListOf<NoticeItem>() }
    /**
     * The page number is 1-based and is sent with every request; load-more increases it and a
     * failed load-more decreases it again.
     */
    private var page = 1
    private var isRefreshing = false
    private var isLoadingMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_list)
        initView()
    }

    private fun initView() {
        tvTitle.text = "公告"
        imgBack.setOnClickListener { onBackPressed() }
        refreshLayout.setOnRefreshListener(mRefreshListener)
        refreshLayout.setOnLoadMoreListener(mLoadMoreListener)
        // The first load runs with both flags false, so its result only adds rows and notifies; no
        // indicator is finished.
        getNoticeList()
        val emptyView = View.inflate(this, R.layout.empty_content_view, null)
        emptyView.findViewById<TextView>(R.id.tvTip).text = "暂无公告通知"
        adapter.setEmptyView(emptyView)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
    }

    private fun getNoticeList() {
        loadingDialog.show()
        // Asks for page `page` with a size of 30 on the IO scheduler and handles the result on the
        // main thread; the disposable goes to addDisposables.
        val disposable = RetrofitManager.apiOrderHelper.getNotices(30, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { showMessages(it) }, Consumer {
                    it.printStackTrace()
                    loadingDialog.dismiss()
                    // A failed load-more steps the page back, e.g. from 3 to 2, so the next
                    // load-more asks for page 3 again.
                    if (isLoadingMore) page--
                    isRefreshing = false
                    isLoadingMore = false
                    refreshLayout.finishRefresh(false)
                    refreshLayout.finishLoadMore(false)
                }, Action { loadingDialog.dismiss() })
        addDisposables(disposable)
    }

    private fun showMessages(notice: NoticeModel) {
        // A code of 1 means success. Any other code shows the server message, leaves the list as
        // it is and ends the refresh indicators.
        if (1 == notice.code) {
            // On refresh the list was already cleared, so this replaces the rows; on load-more it
            // appends the next page.
            list.addAll(notice.data.list)
            if (isRefreshing) {
                refreshLayout.finishRefresh()
                isRefreshing = false
            }
            if (isLoadingMore) {
                // An empty page during load-more marks that no more data exists, which stops
                // further load-more.
                if (notice.data.list.isNullOrEmpty())
                    refreshLayout.finishLoadMoreWithNoMoreData()
                else
                    refreshLayout.finishLoadMore()
                isLoadingMore = false
            }
        } else{
            toast(notice.message)
            isRefreshing = false
            isLoadingMore = false
            refreshLayout.finishRefresh(false)
            refreshLayout.finishLoadMore(false)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Marks the notice as read only in the local list before the detail screen opens.
        list[position].checkNum = 1
        adapter.notifyDataSetChanged()
        val intent = Intent(this, NoticeDetailActivity::class.java)
        // The detail screen receives the notice id as a string extra under "id".
        intent.putExtra("id", list[position].id.toString())
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        //阅读通知之后，更新未读信息数
        EventBus.getDefault().post(UnReadMessageEvent())
        super.onDestroy()
    }

    private val mRefreshListener = OnRefreshListener {
        page = 1
        // The list is cleared before the request, so it stays empty if the refresh fails.
        list.clear()
        adapter.notifyDataSetChanged()
        isRefreshing = true
        getNoticeList()
    }

    private val mLoadMoreListener = OnLoadMoreListener {
        page++
        isLoadingMore = true
        getNoticeList()
    }
}
