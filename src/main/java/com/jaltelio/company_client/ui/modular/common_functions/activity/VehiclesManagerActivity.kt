/*
 * Shows a paged, filterable list of company vehicles fetched from a remote API and lets the user
 * narrow it by online state, vehicle type and pass type. Every fetch goes through getVehicles,
 * which builds query parameters from the current page index and filters. It hands the reply to
 * showVehicleList, or on error to finishLoading. Pull-to-refresh, load-more and a filter choice
 * each set the page index and loading flags before calling getVehicles, and the reply handlers
 * read those flags to end the matching gesture. The adapter displays the same list object that
 * replies fill in place.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.VehicleListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.dialog.VehOnlineStatePick
import com.jaltelio.company_client.ui.modular.common_functions.adapter.CompanyVehiclesListAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VehiclesManagerActivity : BaseActivity(), View.OnClickListener {
    /**
     * The adapter is built over this exact list object, so replies change its contents in place
     * instead of assigning a new list.
     */
    private var list = arrayListOf<VehicleListModel.DataBean.RecordsBean>()
    /**
     * A 1-based page number sent as pageNumber; page 1 replaces the shown rows, and higher pages
     * append to them.
     */
    private var index = 1
    /**
     * "-1" means no filter: status and type are sent only when they hold another id, while
     * passType is always sent.
     */
    private var status = "-1"
    private var type = "-1"
    private var passType = "0"

    /**
     * The refresh and load-more listeners set these so the reply handlers know which indicator to
     * end; both are cleared after any reply.
     */
    private var isLoadingMore = false
    private var isRefreshing = false

    private var vehOptionPick: VehOnlineStatePick? = null
    private val adapter: CompanyVehiclesListAdapter by lazy { CompanyVehiclesListAdapter(list) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ent_vechicle)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<View>(R.id.divider).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title).text = "车辆信息"
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.lay_status).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_pass).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_type).setOnClickListener(this)
        findViewById<ImageView>(R.id.search).setOnClickListener(this)

        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        val emptyView = View.inflate(this, R.layout.empty_view_with_btn, null)
        adapter.setEmptyView(emptyView)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(mRefreshListener)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(mLoadMoreListener)


        getVehicles()
    }

    private fun getVehicles() {
        loadingDialog.show()

        // For example, with index 3, type "2", status "-1" and the default passType, the request
        // carries pageSize 20, pageNumber 3, passType 0 and type 2, with no status key.
        val map = HashMap<String, String>()
        map["pageSize"] = "20"
        map["pageNumber"] = "$index"
        map["passType"] = passType
        if (type != "-1") map["type"] = type
        if (status != "-1") map["status"] = status

        RetrofitManager.apiHelper.getVehicleList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t -> showVehicleList(t) }, { t ->
                    t.printStackTrace()
                    // The dialog shown for every request is dismissed on this error path as well
                    // as in showVehicleList.
                    loadingDialog.dismiss()
                    finishLoading()
                })
    }

    private fun showVehicleList(model: VehicleListModel) {
        loadingDialog.dismiss()

        if (model.isSuccess) {
            // Page 1 comes from a refresh or a new filter, so earlier rows are dropped; later
            // pages append, and null records add nothing.
            if (index == 1) list.clear()
            list.addAll(model.data.records ?: emptyList())
            // Only the gesture that set a flag is finished. A failed reply or request finishes it
            // too, and a failed page is asked for again by the next load-more.
            if (isRefreshing) {
                isRefreshing = false
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
            if (isLoadingMore) {
                isLoadingMore = false
                // The condition is true when data or records is null or records is empty, so an
                // empty page tells the layout there is nothing further to load.
                if (model.data?.records?.isNullOrEmpty() != false) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            }

            adapter.notifyDataSetChanged()
        } else {
            // A reply that reports failure keeps the current rows and only shows its message.
            toast(model.msg)
            finishLoading()
        }
    }

    /** Ends a refresh or load-more that failed; a failed load-more gives its page back. */
    private fun finishLoading() {
        if (isRefreshing) findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        if (isLoadingMore) {
            // For example, a failed load of page 3 sets index back to 2, so the next load-more
            // increments it and asks for page 3 again.
            index--
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        }
        isRefreshing = false
        isLoadingMore = false
    }

    override fun onClick(v: View?) {
        if (ViewUtil.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.tv_back -> {
                onBackPressed()
            }
            R.id.lay_status -> {
                // The locals status and list shadow the fields, so the current filter is passed as
                // this.status; ids and labels are filled in the map's key order, so one position
                // picks matching entries in both.
                val status = DataServer.getVehOnlineState()
                val ids = arrayListOf<String>()
                val list = arrayListOf<String>()
                for (key in status.keys) {
                    val keyValue = status[key]
                    ids.add(key)
                    // The !! throws if any key in the map has a null label.
                    list.add(keyValue!!)
                }

                pickOptionState(ids, list, status = this.status, category = 1)
            }
            R.id.lay_type -> {
                val type = DataServer.getVehType()
                val ids = arrayListOf<String>()
                val list = arrayListOf<String>()
                for (key in type.keys) {
                    val keyValue = type[key]
                    ids.add(key)
                    list.add(keyValue!!)
                }

                pickOptionState(ids, list, status = this.type, category = 2)
            }
            R.id.lay_pass -> {
                val passType = DataServer.getVehPassType()
                val ids = arrayListOf<String>()
                val list = arrayListOf<String>()
                for (key in passType.keys) {
                    val keyValue = passType[key]
                    ids.add(key)
                    list.add(keyValue!!)
                }

                pickOptionState(ids, list, status = this.passType, category = 3)
            }
            R.id.search -> {
                // Here list is the field, so search opens only after some vehicles have been
                // loaded.
                if (list.isNullOrEmpty()) {
                    toast("暂无数据，无法搜索~")
                    return
                }

                forward(SearchVehicleActivity::class.java)
            }
        }
    }

    // category: 1 = online state, 2 = vehicle type, 3 = pass type
    private fun pickOptionState(ids: ArrayList<String>, labels: ArrayList<String>, status: String, category: Int) {
        // A tap on a filter row while the picker is showing closes it instead of opening another.
        if (vehOptionPick?.isShow == true) {
            vehOptionPick?.dismiss()
            return
        }
        // The picker receives the currently selected id; a choice writes the id at the tapped
        // position into the field chosen by category and reloads.
        vehOptionPick = VehOnlineStatePick(this, status, labels, ids, OnItemClickListener { _, _, position ->
            vehOptionPick?.dismiss()
            when (category) {
                1 -> {
                    this@VehiclesManagerActivity.status = ids[position]
                }
                2 -> {
                    type = ids[position]
                }
                3 -> {
                    passType = ids[position]
                }
            }
            // Page 1 makes showVehicleList replace the rows with results for the new filter.
            index = 1
            labels.clear()
            findViewById<RecyclerView>(R.id.recyclerView).removeAllViews()
            getVehicles()
        })

        // The popup is anchored at the status row for all three categories.
        XPopup.Builder(this)
                .atView(findViewById<LinearLayout>(R.id.lay_status))
                .autoOpenSoftInput(true)
                .asCustom(vehOptionPick)
                .show()
    }

    private val mRefreshListener = OnRefreshListener {
        // Resetting to page 1 makes the reply replace the list rather than append to it.
        index = 1
        isRefreshing = true
        getVehicles()
    }

    private val mLoadMoreListener = OnLoadMoreListener {
        // The page number is raised before the request; finishLoading lowers it again if the
        // request fails.
        index++
        isLoadingMore = true
        getVehicles()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the loading dialog in case a request is still pending when the activity is
        // destroyed.
        loadingDialog.dismiss()
    }
}
