/*
 * Shows the user's message notifications as a paged list, ten per request, with pull-to-refresh,
 * load-more, per-item read marking and a clear-all action. Refresh, load-more and clear-all all go
 * through getMessageList, whose results reach showMessages or, on failure, finishLoading. These
 * use the shared page, list and the two in-progress flags to decide which indicator to close and
 * whether to give a page back. Tapping a row marks it read on the server and may open an order or
 * task detail screen. Each status change posts an UnReadMessageEvent so other listeners can update
 * their unread count.
 */
package com.jaltelio.company_client.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.event.UnReadMessageEvent
import com.jaltelio.company_client.data.model.response.MessageItem
import com.jaltelio.company_client.data.model.response.MessageModel
import com.jaltelio.company_client.data.model.response.StandardModel
import com.jaltelio.company_client.ui.adapter.MessageAdapter
import com.jaltelio.company_client.ui.base.BaseFragment
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.OrderDetailActivity
import com.jaltelio.company_client.ui.modular.order_scheduling.activity.TaskDetailActivity
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_message.*

import org.greenrobot.eventbus.EventBus

/**
 * <p>类描述 消息列表
 */
class MessageFragment : BaseFragment(), OnItemClickListener {
    /**
     * 是否正在刷新
     */
    private var isRefreshing = false

    /**
     * 是否正在加载更多
     */
    private var isLoadingMore = false
    /**
     * Created only if a context exists in initView, so every use goes through a null-safe call.
     */
    private var loadingDialog: Dialog? = null
    /**
     * The adapter wraps this same instance, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private val list = arrayListOf<MessageItem>()
    /**
     * One-based page number sent with a fixed page size of 10; refresh and a successful clear-all
     * reset it to 1.
     */
    private var page = 1
    /**
     * Lazy, so the adapter is built on first use around the list above rather than a copy.
     */
    private val adapter by lazy { MessageAdapter(list) }

    private val mRefreshListener = object : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            // The list is emptied before the request because showMessages only appends; without
            // this a refresh would duplicate rows.
            page = 1
            list.clear()
            adapter.notifyDataSetChanged()
            isRefreshing = true
            getMessageList()
        }
    }

    private val mLoadMoreListener = object : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            // The page is advanced before the request and rolled back if it fails, so the next
            // attempt asks for the same page.
            page++
            isLoadingMore = true
            getMessageList()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun initView() {
        context?.let {
            loadingDialog = DialogUtil.loadingDialog(it)
        }
        refreshLayout.setOnRefreshListener(mRefreshListener)
        refreshLayout.setOnLoadMoreListener(mLoadMoreListener)
        // The first load sets neither flag, so showMessages closes no refresh indicator and only
        // the loading dialog shows progress.
        getMessageList()
        //设置默认所展示的控件
        val emptyView = View.inflate(context, R.layout.empty_content_view, null)
        emptyView.findViewById<TextView>(R.id.tvTip).setText("暂无消息通知")
        adapter.setEmptyView(emptyView)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
        flCleanMsg.visibility = View.VISIBLE
        flCleanMsg.setOnClickListener {
            cleanUnReadMessage()
        }
    }

    /**
     * 清除未读消息
     *
     */
    private fun cleanUnReadMessage() {
        // The unread count comes from DataServer, not from this list; at zero or below no request
        // is sent and only a toast is shown.
        if (DataServer.mUnReadMessageCount > 0) {
            updateAllMessageStatus()
        } else {
            toast("没有可清除的消息")
        }
    }

    /**
     * 请求消息列表
     *
     */
    private fun getMessageList() {
        loadingDialog?.show()
        addDisposables(
            RetrofitManager.apiOrderHelper.getMessages(10, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showMessages(it)
                }, {
                    it.printStackTrace()
                    loadingDialog?.dismiss()
                    finishLoading()
                }, {
                    loadingDialog?.dismiss()
                })
        )
    }

    /**
     * 修改消息状态
     *@param ids 消息id
     */
    private fun updateMessageStatus(ids: String) {
        loadingDialog?.show()
        addDisposables(
            RetrofitManager.apiOrderHelper.updateMessageStatus(ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showResult(it)
                }, {
                    it.printStackTrace()
                    loadingDialog?.dismiss()
                    // Looks the item up by id rather than position, so it still finds the row if
                    // the list was reordered meanwhile; if the list was cleared, nothing changes.
                    list.find { item -> item.id == ids }?.readState = 0
                    adapter.notifyDataSetChanged()
                }, {
                    loadingDialog?.dismiss()
                })
        )
    }

    /**
     * 修改所有消息状态
     */
    private fun updateAllMessageStatus() {
        loadingDialog?.show()
        addDisposables(
            RetrofitManager.apiOrderHelper.updateAllMessageStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showAllUpdateResult(it)
                }, {
                    it.printStackTrace()
                    loadingDialog?.dismiss()
                    toast("清除消息失败")
                }, {
                    loadingDialog?.dismiss()
                })
        )
    }

    /**
     * 显示单个修改结果
     *@param response  请求结果
     */
    private fun showResult(response: StandardModel) {
        loadingDialog?.dismiss()
        // The response code is not checked here; the event is posted whether or not the server
        // accepted the change.
        EventBus.getDefault().post(UnReadMessageEvent())

    }

    /**
     * 显示 清楚所有修改结果
     *@param response  请求结果
     */
    private fun showAllUpdateResult(response: StandardModel) {
        loadingDialog?.dismiss()
        // A code of 1 means success; the list is reloaded from page 1 exactly as a pull-to-refresh
        // would, and isRefreshing makes the reload's result close the refresh indicator.
        if (response.code == 1) {
            page = 1
            list.clear()
            adapter.notifyDataSetChanged()
            isRefreshing = true
            getMessageList()
        } else {
            toast(response.message)
        }
        // Posted on both branches, so listeners recount even when clearing was refused.
        EventBus.getDefault().post(UnReadMessageEvent())
    }

    /**
     * 数据显示
     *@param response  请求结果
     */
    private fun showMessages(response: MessageModel) {
        if (response.code == 1) {
            // Rows are appended; for example, a page 2 response with 10 items grows a 10-row list
            // to 20.
            list.addAll(response.data.list)
            if (isRefreshing) {
                refreshLayout.finishRefresh()
                isRefreshing = false
            }
            if (isLoadingMore) {
                // An empty page ends load-more with no more data, and page is not rolled back
                // here, so it stays at the empty page number.
                if (response.data.list.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore()
                }
                isLoadingMore = false
            }
        } else {
            toast(response.message)
            // A server-side failure is treated like a network error: a failed load-more of page 3
            // sets page back to 2.
            finishLoading()
        }
        // Runs on both branches so the view reflects any rows appended or cleared before the
        // request.
        adapter.notifyDataSetChanged()
    }

    /**
     * Ends a refresh or load-more that failed; a failed load-more gives its page back.
     */
    private fun finishLoading() {
        if (isRefreshing) {
            refreshLayout.finishRefresh(false)
            isRefreshing = false
        }
        if (isLoadingMore) {
            page--
            refreshLayout.finishLoadMore(false)
            isLoadingMore = false
        }
    }

    override fun onDestroy() {
        // Dismissed before the fragment is destroyed so a dialog still open for an unfinished
        // request is not left showing.
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The row is marked read locally before the server confirms, so it updates at once; a failed
        // request marks it unread again.
        list[position].readState=1
        // The notify call below uses the adapter parameter, which shadows the field and is the
        // adapter that delivered the click.
        updateMessageStatus(list[position].id)
        adapter.notifyDataSetChanged()
        // Type 25 opens the order and type 26 the task, each passing the item's remark as its
        // number; any other type is only marked read.
        when (list[position].type) {
            25 -> {//订单消息
                val intent = Intent(context, OrderDetailActivity::class.java)
                intent.putExtra("orderNo", list[position].remark)
                startActivity(intent)
                // Zero animation resources make the detail screen appear without a transition.
                activity?.overridePendingTransition(0, 0)
            }
            26 -> {//任务消息
                val intent = Intent(context, TaskDetailActivity::class.java)
                intent.putExtra("taskNo", list[position].remark)
                startActivity(intent)
                activity?.overridePendingTransition(0, 0)
            }
        }
    }

}
