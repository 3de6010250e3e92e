/*
 * Shows a paged, pull-to-refresh list of mortar tanks, lets the user filter it by site or sort it
 * by remaining capacity, and moves the checked tanks to another site in one request. Page requests
 * run on an IO thread and finish in showMortarList on the main thread. That method clears or
 * extends the shared list depending on index, and closes whichever refresh or load-more gesture is
 * pending, as recorded in isRefreshing and isLoadingMore. The batch move runs in a fixed order:
 * onClick collects the checked tanks' ids, showSitePick asks for a target, inAndOutSite sends the
 * request and showInAndOutResult rewrites the checked rows locally. Moves made on other screens
 * arrive as MortarEvent over EventBus, which is registered in initDefaultShowView and unregistered
 * in onDestroy.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.MortarEvent
import com.jaltelio.company_client.data.model.BuildingListModel
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.MortarListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.MortarSitePickView
import com.jaltelio.company_client.ui.dialog.VehOnlineStatePick
import com.jaltelio.company_client.ui.modular.common_functions.adapter.MortarListAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mortar_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All taps on the title bar, filter bars, search and batch button go through onClick, which
 * dispatches on the view id.
 */
class MortarManageActivity : BaseActivity(), View.OnClickListener {

    private var vehOnlineStatePick: VehOnlineStatePick? = null
    /**
     * This 1-based page number is sent as pageNumber, and the value 1 makes the next result
     * replace the list instead of extending it.
     */
    private var index = 1                           //请求页
    /**
     * The value "-100" means no site filter: getMortarList then leaves siteId out of the request,
     * and the site picker lists it first as "全部".
     */
    private var mSiteId = "-100"                      //记录工地id
    private var mSiteName = "全部"                  //记录工地名称
    /**
     * showInAndOutResult treats "-1" as the idle target and labels such rows "闲置中"; the value is
     * set back to "-1" after each successful move.
     */
    private var mNewSiteId = "-1"                 //待转至工地的id默认停用
    private var mNewSiteName = ""               //待转至工地的名称默认停用
    /**
     * These are comma-joined lists built in onClick from rows whose tag is 1, in the same order as
     * mOldSiteIds.
     */
    private var mOldMortarIds = ""              //选中的砂浆罐的id组
    private var mOldSiteIds = ""                 //选中的砂浆罐的工地id组
    /**
     * This holds the name picked from the sort options. Only "由多到少" and "由少到多" reorder the list;
     * any other value keeps the server's order.
     */
    private var mOrder = "默认"                  //排序规则
    /**
     * These two flags tell the response handlers which SmartRefresh gesture to close, and both are
     * cleared on every failure.
     */
    private var isRefreshing = false
    private var isLoadingMore = false
    /**
     * This backing list is shared by the adapter, the sorting, the selection and the event
     * handling, and each change to it is followed by notifyDataSetChanged.
     */
    private val list: ArrayList<MortarListModel.DataBean.RecordsBean> = ArrayList()
    private val topSiteList = ArrayList<BuildingListModel.DataBean>()   //顶部弹窗的储存列表
    private val adapter: MortarListAdapter by lazy {
        MortarListAdapter(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mortar_list)

        tv_back.visibility = View.VISIBLE
        tv_title.text = "砂浆罐管理"
        tv_back.setOnClickListener(this)
        btn.setOnClickListener(this)
        search.setOnClickListener(this)
        lay_site.setOnClickListener(this)
        lay_yu.setOnClickListener(this)

        divider.visibility = View.GONE

        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        // Registration here pairs with the unregister call in onDestroy, and receiveEvent is the
        // subscriber.
        EventBus.getDefault().register(this)

        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        val emptyView: View = View.inflate(this@MortarManageActivity, R.layout.empty_view_with_btn, null)
        adapter.setEmptyView(emptyView)
        recyclerView.adapter = adapter
        smartRefreshLayout.setOnRefreshListener(mRefreshListener)
        smartRefreshLayout.setOnLoadMoreListener(mLoadMoreListener)
        // The site list and the first page are requested side by side, and neither waits for the
        // other.
        getSiteList()
        getMortarList()
    }

    /**
     * 获取工地列表
     */
    private fun getSiteList() {
        RetrofitManager.apiHelper.getBuildingList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { model -> showSiteList(model) },
                        { e -> e.printStackTrace() }
                )
    }

    /**
     * 获取砂浆罐列表
     */
    private fun getMortarList() {
        val map = HashMap<String, String>()
        map["pageSize"] = "20" //分页数量
        // For example, after two load-mores index is 3, so this asks for the third page of 20.
        map["pageNumber"] = index.toString()//分页
        if (mSiteId != "-100") {
            map["siteId"] = mSiteId
        }
        RetrofitManager.apiHelper.getMortarList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { model -> showMortarList(model) },
                        { e ->
                            e.printStackTrace()
                            toast("获取砂浆罐列表失败")
                            // Only load-more raises index, so a failed refresh leaves it at 1.
                            if (isLoadingMore) index--
                            isRefreshing = false
                            isLoadingMore = false
                            // Both gestures are finished as failed, whichever one started the
                            // request.
                            smartRefreshLayout.finishRefresh(false)
                            smartRefreshLayout.finishLoadMore(false)
                        }
                )
    }

    private fun showMortarList(model: MortarListModel) {
        if (model.isSuccess) {
            // A first page replaces the list, and later pages are added below it.
            if (index == 1) list.clear()
            list.addAll(model.data.records)
            if (isRefreshing) {
                isRefreshing = false
                smartRefreshLayout.finishRefresh()
            }
            if (isLoadingMore) {
                isLoadingMore = false
                // An empty page during load-more switches the footer to its no-more-data state.
                if (model.data.records.isNullOrEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    smartRefreshLayout.finishLoadMore()
                }
            }

            // The sort is applied again to the whole list, so newly added rows are merged in by
            // remaining capacity rather than left at the bottom.
            when (mOrder) {
                "由多到少" ->
                    if (list.size > 1) {
                        list.sortByDescending { it.remainCapacity }
                    }
                "由少到多" ->
                    if (list.size > 1) {
                        list.sortBy { it.remainCapacity }
                    }
            }

            adapter.notifyDataSetChanged()
        } else {
            toast(model.msg)
            isRefreshing = false
            isLoadingMore = false
            smartRefreshLayout.finishRefresh(false)
            smartRefreshLayout.finishLoadMore(false)
        }
        // The batch button bar is shown only while there are rows to select, after success or
        // failure alike.
        if (list.size == 0) {
            layBtn.visibility = View.GONE
        } else {
            layBtn.visibility = View.VISIBLE
        }
    }

    private fun showSiteList(model: BuildingListModel) {
        if (model.isSuccess) {
            // Sites are appended, not replaced, and the lay_site click only fetches them again
            // while this list is empty.
            topSiteList.addAll(model.data)
        } else {
            toast(model.msg)
        }
    }

    /**
     * 选中的砂浆罐批量进出工地
     */
    private fun inAndOutSite() {
        val map = HashMap<String, String>()
        // Both id groups must be non-empty and a target must be set before the request is sent. If
        // any of these is missing, a toast appears and nothing is sent.
        if (mOldMortarIds.isNotEmpty()) {
            map["mortarPotIds"] = mOldMortarIds
            if (mOldSiteIds.isNotEmpty()) {
                map["nowSiteIds"] = mOldSiteIds
                if (mNewSiteId.isEmpty()) {
                    toast("请选择要进出的工地")
                    return
                }
                map["newSiteId"] = mNewSiteId
                // The dialog is dismissed by the success handler, the error handler or the
                // completion callback, whichever runs.
                loadingDialog.show()
                RetrofitManager.apiHelper.inAndOutBuilding(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { model -> showInAndOutResult(model) },
                                { e ->
                                    e.printStackTrace()
                                    loadingDialog.dismiss()
                                },
                                {
                                    loadingDialog.dismiss()
                                })
            } else {
                toast("请勾选要进出工地的砂浆罐")
            }
        } else {
            toast("请勾选要进出工地的砂浆罐")
        }
    }

    private fun showInAndOutResult(model: CommonModel) {
        loadingDialog.dismiss()
        if (model.isSuccess) {
            toast("进出工地操作成功")
            // Only rows still tagged 1 are rewritten, which matches the selection that onClick
            // sent. The tags themselves are left unchanged.
            for (mortar in list) {
                if (mortar.tag == 1) {
                    if ("-1" == mNewSiteId) {
                        // Both branches store the same id and differ only in the name shown.
                        mortar.siteId = mNewSiteId.toInt()
                        mortar.siteName = "闲置中"
                    } else {
                        mortar.siteId = mNewSiteId.toInt()
                        mortar.siteName = mNewSiteName
                    }
                }
            }
            adapter.notifyDataSetChanged()
            mNewSiteId = "-1"
        } else {
            toast(model.msg)
        }
    }

    /**
     * 下拉刷新
     */
    private val mRefreshListener = OnRefreshListener {
        isRefreshing = true
        index = 1
        getMortarList()
    }

    /**
     * 上拉加载
     */
    private val mLoadMoreListener = OnLoadMoreListener {
        isLoadingMore = true
        // The page number is raised before the request; a failed request rolls it back, so the next
        // load-more asks for the same page again.
        index++
        getMortarList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn -> {
                //批量进出工地
                var ids = StringBuilder()//选中数据的id
                // For example, checked tanks 7 and 9 on sites 3 and 5 build "7,9," and "3,5,", and
                // the trailing commas are cut off before the values are stored.
                var siteIds = StringBuilder()//选中数据的工地
                for (mortar in list) {
                    if (mortar.tag == 1) {
                        ids.append(mortar.mortarPotId).append(",")
                        siteIds.append(mortar.siteId).append(",")
                    }
                }
                // A length above 1 means at least one tank was appended, because each entry adds
                // an id and a comma.
                if (ids.length > 1) {
                    mOldMortarIds = ids.substring(0, ids.length - 1).toString()
                    mOldSiteIds = siteIds.substring(0, siteIds.length - 1).toString()
                    showSitePick()
                } else {
                    toast("请勾选要进出工地的砂浆罐")
                }
            }
            R.id.tv_back -> {
                onBackPressed()
            }
            R.id.lay_site -> {
                // If the first site request has not filled the list, the click only starts another
                // fetch and shows no picker.
                if (topSiteList.isEmpty()) {
                    getSiteList()
                } else {
                    var names = ArrayList<String>()
                    var ids = ArrayList<String>()
                    for (site in topSiteList) {
                        ids.add(site.siteId.toString())
                        names.add(site.siteName)
                    }
                    // The no-filter entry is put first in both lists, so ids and names stay
                    // aligned by position for the picker callback.
                    ids.add(0, "-100")
                    names.add(0, "全部")

                    pickOptionState(ids, names, mSiteName, 1)
                }
            }
            R.id.lay_yu -> {
                var sortMap = DataServer.getMortarSort()
                var names = ArrayList<String>()
                var ids = ArrayList<String>()
                // Keys become ids and values become names, and the chosen name is what gets stored
                // in mOrder.
                for ((key, value) in sortMap) {
                    ids.add(key)
                    names.add(value)
                }
                pickOptionState(ids, names, mOrder, 2)
            }
            R.id.search -> {
                forward(SearchMortarResultActivity::class.java)
            }
        }
    }

    private fun pickOptionState(ids: ArrayList<String>, names: ArrayList<String>, selectValue: String, category: Int) {
        // A second tap on a filter bar while its popup is open closes the popup instead of opening
        // another.
        if (vehOnlineStatePick != null && vehOnlineStatePick!!.isShow) {
            vehOnlineStatePick!!.dismiss()
        } else {
            vehOnlineStatePick = VehOnlineStatePick(this, selectValue, names, ids,
                    OnItemClickListener { _, _, position ->
                        vehOnlineStatePick?.dismiss()
                        when (category) {
                            1 -> {
                                // Picking a site resets to page 1 and clears the rows at once, so
                                // the old site's tanks are not shown while the new page loads.
                                mSiteId = ids[position]
                                mSiteName = names[position]
                                index = 1
                                list.clear()
                                adapter.notifyDataSetChanged()
                                recyclerView.removeAllViews()
                                getMortarList()
                            }
                            2 -> {
                                // Sorting here acts only on rows already loaded, and no request is
                                // made.
                                mOrder = names[position]
                                //排序
                                when (mOrder) {
                                    "由多到少" ->
                                        if (list.size > 1) {
                                            list.sortByDescending { it.remainCapacity }
                                        }
                                    "由少到多" ->
                                        if (list.size > 1) {
                                            list.sortBy { it.remainCapacity }
                                        }
                                }
                                adapter.notifyDataSetChanged()
                            }
                        }
                    })
            XPopup.Builder(this).atView(layTag).autoOpenSoftInput(true)
                    .asCustom(vehOnlineStatePick).show()
        }
    }

    private fun showSitePick() {
        val sitePickView = MortarSitePickView(0)
        sitePickView.setResultCallBack(object : MortarSitePickView.ResultCallBack {
            override fun onResultSure(id: String, name: String) {
                mNewSiteId = id
                mNewSiteName = name
                // The move request is sent as soon as a target is confirmed. Without a confirm,
                // inAndOutSite is never called.
                inAndOutSite()
            }
        })
        sitePickView.show(supportFragmentManager, "site")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(event: MortarEvent) {
        // Every row whose mortarPotId equals the event id is updated. A newSiteId of -1 shows the
        // idle label "闲置中" instead of the event's name.
        val mortarId = event.id
        val inId = event.newSiteId
        val inName = event.newSiteName

        for (mortar in list) {
            if (mortar.mortarPotId == mortarId) {
                if (inId == -1) {
                    mortar.siteId = inId
                    mortar.siteName= "闲置中"
                }else{
                    mortar.siteId = inId
                    mortar.siteName = inName
                }

            }
        }
        adapter.notifyDataSetChanged()
    }
}
