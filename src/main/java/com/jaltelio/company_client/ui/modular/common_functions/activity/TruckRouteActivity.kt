/*
 * Shows a paged, pull-to-refresh list of vehicle routes fetched through VehicleRoutePresenter,
 * which reports back through showVehicleRouteList and dismissLoading. The page counter index
 * drives every request: it is reset to 1 on first load, on refresh and on the
 * "refresh_vehicle_list" event, and it goes up by one on load more. Page 1 replaces the list and
 * later pages append to it. The flags isRefreshing and isLoadingMore record which
 * SmartRefreshLayout gesture is still pending, so the matching finish call can be made when
 * results arrive or loading ends. The list instance is shared with VehicleRouteAdapter, so it is
 * changed in place and then followed by notifyDataSetChanged.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltelio.common_library.utils.CommonUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.MessageEvent
import com.jaltelio.company_client.data.model.VehicleRouteModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.adapter.VehicleRouteAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.VehicleRoutePresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//路线管理
class TruckRouteActivity : BaseActivity(), Contract.VehicleRouteView, View.OnClickListener {

    /**
     * Created lazily on first access, which happens in initDefaultShowView before any request is
     * sent.
     */
    private val mPresenter:VehicleRoutePresenter by lazy { VehicleRoutePresenter()  }
    /**
     * This is the same instance the adapter holds, so assigning a new list here would leave the
     * adapter showing the old data.
     */
    private var list = ArrayList<VehicleRouteModel.DataBean.RecordsBean>()
    private var adapter: VehicleRouteAdapter?=null
    /**
     * One-based page number sent as pageNumber; for example, after a fresh load and two load-more
     * gestures it is 3.
     */
    private var index=1
    /**
     * Set when a load-more request is sent and cleared once the response or dismissLoading
     * finishes the footer.
     */
    private var isLoadingMore = false//是否加载更多
    private var isRefreshing = false
    private var tvStatus:TextView?=null
    private var imageStatus:ImageView?=null
    private var btn_go:TextView?=null
    private var back_refresh=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tuck_route)
        initDefaultShowView()
    }

    /**
     * Order matters here: the presenter is attached before the first request, and the adapter and
     * empty view are ready before any data arrives. The list is cleared so the page-1 response
     * starts from an empty list.
     */
    private fun initDefaultShowView() {
        mPresenter.attachView(this)
        findViewById<ImageView>(R.id.tv_back).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text="路线管理"
        // Registered here so ReceiveEvent can fire; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        findViewById<CardView>(R.id.btn_plan).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        adapter= VehicleRouteAdapter(R.layout.item_truck_route,list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        //暂无数据
        val emptyView=View.inflate(this,R.layout.empty_view_with_btn, null)
        btn_go=emptyView.findViewById<TextView>(R.id.btn_go)
        tvStatus=emptyView.findViewById<TextView>(R.id.tv_status)
        imageStatus=emptyView.findViewById<ImageView>(R.id.image_status)
        // The adapter shows this view whenever its list is empty, and showEmptyOrNetErrorView
        // chooses its content.
        adapter?.let { mAdapter ->
            mAdapter.            setEmptyView(emptyView)
        }

        //空布局显示暂无数据还是网络错误取决于是否有网络
        showEmptyOrNetErrorView()
        //集合
        list.clear()
        //页码
        val params = HashMap<String, String>()
        params["pageSize"]="20"
        params["pageNumber"]=index.toString()
        mPresenter.getVehicleRouteList(params)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        //刷新
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                isRefreshing = true
                // Refresh restarts from page 1 so showVehicleRouteList clears the old rows before
                // adding the new page.
                index=1
                val mParams = HashMap<String, String>()
                mParams["pageSize"]="20"
                mParams["pageNumber"]=index.toString()
                mPresenter.getVehicleRouteList(mParams)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                isLoadingMore = true
                // Incremented before the params are built so the request asks for the next page;
                // for example, index 1 becomes 2.
                index++
                //页码
                val params = HashMap<String, String>()
                params["pageSize"]="20"
                params["pageNumber"]=index.toString()
                mPresenter.getVehicleRouteList(params)
            }
        })
    }

    /**
     * Hides the plan button while the list is empty. Fills the empty view either for an online
     * no-data state, whose button opens DoPlanRouteActiivty, or for an offline state, whose button
     * calls autoRefresh and so runs the refresh listener.
     */
    private fun showEmptyOrNetErrorView() {
        if (list.isNullOrEmpty()) {
            findViewById<CardView>(R.id.btn_plan).visibility=View.GONE
        } else {
            findViewById<CardView>(R.id.btn_plan).visibility=View.VISIBLE
        }
        if (CommonUtils.isConnected(this)) {
            imageStatus?.setImageResource(R.mipmap.no_data)
            tvStatus?.text="很抱歉，暂时没有数据"
            btn_go?.text = "派车"
            btn_go?.visibility=View.VISIBLE
            btn_go?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    startActivity(Intent(this@TruckRouteActivity,DoPlanRouteActiivty::class.java))
                }
            })
        } else {
            btn_go?.visibility=View.VISIBLE
            imageStatus?.setImageResource(R.mipmap.network_error)
            tvStatus?.text="连接异常~"
            btn_go?.text = "重新加载"
            btn_go?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }
            })
        }
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.tv_back->{
                onBackPressed()
            }
            R.id.btn_plan->{
                startActivity(Intent(this,DoPlanRouteActiivty::class.java))
            }
        }
    }

    /**
     * The index==1 check separates a first page, which replaces the rows, from later pages, which
     * append. On failure, page 1 is still cleared so stale rows are not shown next to the toast.
     */
    override fun showVehicleRouteList(vehicleRouteModel: VehicleRouteModel) {
        if(vehicleRouteModel.isSuccess){
            if(index==1){
                list.clear()
            }
            list.addAll(vehicleRouteModel.data.records)
        }else{
            if(index==1){
                list.clear()
            }
            toast(vehicleRouteModel.msg)
        }
        if(isRefreshing){
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            isRefreshing=false
        }
        if(isLoadingMore){
            // An empty page during load more marks the end of the data, so the footer stops
            // offering further loads.
            if(vehicleRouteModel.data.records.isEmpty()){
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            isLoadingMore=false
        }
        adapter?.notifyDataSetChanged()
        // Applies the same plan-button visibility rule as showEmptyOrNetErrorView so the button
        // follows the new list size.
        if (list.isEmpty()) {
            findViewById<CardView>(R.id.btn_plan).visibility=View.GONE
        } else {
            findViewById<CardView>(R.id.btn_plan).visibility=View.VISIBLE
        }
    }

    /**
     * Closes whichever gesture is still pending when the request ends, then re-checks the empty
     * view, for example switching it to the offline message if the connection dropped.
     */
    override fun dismissLoading() {
        if (isRefreshing) {
            isRefreshing = false
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
        if (isLoadingMore) {
            isLoadingMore = false
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        }
        showEmptyOrNetErrorView()
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun showLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
    }

    /**
     * Delivered on the main thread, so the list and views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ReceiveEvent(messageEvent: MessageEvent) {
        if (messageEvent.message == "refresh_vehicle_list") {
            back_refresh=true
            // Resets to page 1 so the response replaces the current rows instead of appending to
            // them.
            index=1
            val params = HashMap<String, String>()
            params["pageSize"]="20"
            params["pageNumber"]=index.toString()
            mPresenter.getVehicleRouteList(params)

        }
    }

}
