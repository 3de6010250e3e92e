/*
 * Lists the user's pass applications 20 per page through ApplyPassListPresenter, which reports
 * back through showApplyPassList and dismissLoading. The initial load, pull-to-refresh, load-more
 * and a "refresh_pass_list" EventBus message all build the same pageSize/pageNumber map, using
 * index as the page number. The isRefreshing, isLoadingMore and isEvent flags record what started
 * a request, so the callbacks finish the right indicator or scroll to the top. The empty view
 * offers to apply for a pass, or to reload when there is no network.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltelio.common_library.utils.CommonUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.data.model.PassListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.adapter.PassListAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.ApplyPassListPresenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_pass_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 通行证审核
class PassApprovalActivity : BaseActivity(), Contract.ApplyPassListView, View.OnClickListener {

    /**
     * The presenter is attached in initDefaultShowView and detached in onDestroy.
     */
    private val mPresenter: ApplyPassListPresenter by lazy { ApplyPassListPresenter() }
    private var adapter: PassListAdapter? = null
    /**
     * The page number is 1-based. When it is 1, the next result replaces the list instead of
     * appending to it.
     */
    private var index = 1
    private val list = arrayListOf<PassListModel.DataBean.RecordsBean>()
    private var btn_go: TextView? = null
    private var tvStatus: TextView? = null
    private var imageStatus: ImageView? = null
    private var isRefreshing = false // 是否在刷新中
    private var isLoadingMore = false
    private var isEvent = false
    /**
     * Cleared in onDestroy. In this class only addSubscription adds to it.
     */
    private var compositeDisposable = CompositeDisposable() // 管理rxJava的Disposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the layout is set so that ReceiveEvent works for the whole life of the
        // activity; it is unregistered in onDestroy.
        EventBus.getDefault().register(this@PassApprovalActivity)
        setContentView(R.layout.activity_pass_list)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        tv_back.visibility = View.VISIBLE
        tv_title.text = "通行证申请"
        mPresenter.attachView(this)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PassListAdapter(R.layout.item_pass_approval, list)
        recyclerView.adapter = adapter
        val emptyView = View.inflate(this, R.layout.empty_view_with_btn, null)
        // The empty view's widgets are kept in fields so that showEmptyOrNetErrorView can switch
        // them between the no-data state and the network-error state.
        btn_go = emptyView.findViewById(R.id.btn_go)
        tvStatus = emptyView.findViewById(R.id.tv_status)
        imageStatus = emptyView.findViewById(R.id.image_status)
        btn_go?.setOnClickListener { forward(ApplyPassActivity::class.java) }
        adapter?.setEmptyView(emptyView)
        val map = HashMap<String, String>()
        map["pageSize"] = "20"
        map["pageNumber"] = "$index"
        // The first load of page 1 sets no flag, so its result finishes no indicator.
        mPresenter.getApplyPassList(map)
        smartRefreshLayout.setEnableScrollContentWhenLoaded(true)//是否在加载完成时滚动列表显示新的内容
        smartRefreshLayout.setOnRefreshListener { it ->
            isRefreshing = true
            // Setting index back to 1 makes showApplyPassList drop the old rows before it adds the
            // new ones.
            index = 1
            val m = HashMap<String, String>()
            m["pageSize"] = "20"
            m["pageNumber"] = "$index"
            mPresenter.getApplyPassList(m)
        }
        smartRefreshLayout.setOnLoadMoreListener { it ->
            isLoadingMore = true
            // The index is raised before the request. dismissLoading lowers it again if this
            // load-more is still pending there.
            index++
            val m = HashMap<String, String>()
            m["pageSize"] = "20"
            m["pageNumber"] = "$index"
            mPresenter.getApplyPassList(m)
        }
        tv_back.setOnClickListener(this)
        btn_apply.setOnClickListener(this)
    }

    override fun showLoading() {
    }

    override fun showApplyPassList(passListModel: PassListModel) {
        if (passListModel.isSuccess) {
            // Index 1 covers the initial load, the refresh and the event reload. A failed page 1
            // also empties the list, so the empty view is shown.
            if (index == 1) {
                list.clear()
            }
            list.addAll(passListModel.data.records)
            // Set only after a "refresh_pass_list" event, so the list jumps back to the top after
            // that reload, once.
            if (isEvent) {
                isEvent = false
                recyclerView.smoothScrollToPosition(0)
            }
        } else {
            if (index == 1) {
                list.clear()
            }
            toast(passListModel.msg);
        }
        if (isRefreshing) {
            smartRefreshLayout.finishRefresh()
            isRefreshing = false
        }
        if (isLoadingMore) {
            if (passListModel.isSuccess) {
                // A successful but empty page marks that no more data exists; the finishLoadMore
                // call below still runs either way.
                if (passListModel.data.records.isNullOrEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
            smartRefreshLayout.finishLoadMore()
            isLoadingMore = false
        }
        adapter?.notifyDataSetChanged()

        // The bottom apply button is hidden while the list is empty, because the empty view then
        // offers its own apply button.
        if (list.isEmpty()) {
            btn_apply.visibility = View.GONE
        } else {
            btn_apply.visibility = View.VISIBLE
        }
    }

    private fun showEmptyOrNetErrorView() {
        if (list.isEmpty()) {
            btn_apply.visibility = View.GONE
        } else {
            btn_apply.visibility = View.VISIBLE
        }
        btn_go?.visibility = View.VISIBLE
        // CommonUtils.isConnected chooses the state. Online shows no data with an apply action;
        // offline shows a network error whose button calls autoRefresh, which runs the refresh
        // listener above.
        if (CommonUtils.isConnected(this)) {
            imageStatus?.setImageResource(R.mipmap.no_data)
            tvStatus?.text = "很抱歉，暂时没有数据"
            btn_go?.text = "申请通行证"
            btn_go?.setOnClickListener { forward(ApplyPassActivity::class.java) }
        } else {
            imageStatus?.setImageResource(R.mipmap.network_error)
            tvStatus?.text = "连接异常~"
            btn_go?.text = "重新加载"
            btn_go?.setOnClickListener { smartRefreshLayout.autoRefresh() }
        }
    }

    /**
     * Stops any pending refresh or load-more indicator here too, so the spinners end even on paths
     * that never reach showApplyPassList. A load-more still pending here has failed, so its page
     * number is rolled back and the next load-more asks for the same page.
     */
    override fun dismissLoading() {
        if (isRefreshing) {
            smartRefreshLayout.finishRefresh()
            isRefreshing = false
        }
        if (isLoadingMore) {
            index--
            smartRefreshLayout.finishLoadMore()
            isLoadingMore = false
        }
        // The empty view is restyled on every dismissLoading, even when the list has rows and the
        // empty view is hidden.
        showEmptyOrNetErrorView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
            R.id.btn_apply -> forward(ApplyPassActivity::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
        // clear disposes every added disposable but leaves the container usable.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ReceiveEvent(messageEvent: MessageEvent) {
        // Any other message text is ignored. This reload goes to page 1 without setting
        // isRefreshing, so no refresh indicator is finished for it.
        if (messageEvent.message == "refresh_pass_list") {
            index = 1
            val m = HashMap<String, String>()
            m["pageSize"] = "20"
            m["pageNumber"] = "$index"
            mPresenter.getApplyPassList(m)
            isEvent = true
        }
    }
}
