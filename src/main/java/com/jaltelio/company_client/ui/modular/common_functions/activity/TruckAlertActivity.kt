/*
 * Shows a paged list of vehicle alarm records and lets the user narrow it by plate number and by
 * one alarm type. Every query builds the same parameter map and hands it to the presenter: the
 * initial load, a search, clearing the search field, pull-to-refresh, load-more and the type popup
 * all do this. The map holds a page size of 20, the page number from index, the plate text, and
 * the type when one is set. Results come back through showVehicleAlarmList, which replaces or
 * appends to the list the adapter holds, and through dismissLoading, which closes spinners and the
 * loading popup and rebuilds the empty view. The fields index, type, list, isRefreshing and
 * isLoadingMore are shared across these callbacks. Page-1 requests set index to 1 before calling
 * the presenter, while load-more raises index first and relies on dismissLoading to lower it if
 * showVehicleAlarmList has not cleared the flag.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.jaltelio.common_library.utils.CommonUtils
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.StatusBean
import com.jaltelio.company_client.data.model.VehicleAlarmModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.adapter.AlarmAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.VehicleAlarmPresenter
import com.jaltelio.company_client.ui.view.SpacesItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class TruckAlertActivity : BaseActivity(),Contract.VehicleAlarmView, View.OnClickListener{
    /**
     * Set by onLoadMore and cleared by whichever of showVehicleAlarmList or dismissLoading sees it
     * first; while set, the pending response ends the load-more spinner, and dismissLoading also
     * steps index back one page.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Set only by onRefresh so the response ends the pull-to-refresh spinner; the initial load,
     * searches and the type filter do not set it.
     */
    private var isRefreshing: Boolean = false
    /**
     * Only the type filter's Sure button assigns this; dismissLoading closes it when the request
     * ends.
     */
    var loadingPopup: BasePopupView? = null
    private val mPresenter by lazy { VehicleAlarmPresenter() }
    private var adapter: AlarmAdapter? = null
    /**
     * The adapter is built on this same instance, so results are cleared and added in place and
     * then shown with notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    var list = ArrayList<VehicleAlarmModel.DataBean.RecordBean>()
    private var tvStatus: TextView? = null
    private var btn_go: TextView? = null
    private var imageStatus: ImageView? = null
    /**
     * Code of the chosen alarm type as text; empty means no type filter, and the key is then left
     * out of the request. Only the filter popup changes it.
     */
    var type = ""
    /**
     * One-based page number of the latest request; page-1 requests reset it before building the
     * map, and showVehicleAlarmList reads it to choose between replacing and appending.
     */
    var index = 1
    /**
     * Built during construction; the popup keeps its selection in these entries' tag values, so a
     * choice survives closing and reopening the popup.
     */
    val statusList: ArrayList<StatusBean> = getTypeList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_alarm)
        initDefaultShowView()
    }

    private fun initDefaultShowView(){
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = "报警记录"
        // Attached before any of the requests below can be made.
        mPresenter.attachView(this)
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInputKeyboard(findViewById<ImageView>(R.id.img_search))
                // Searching with an empty field is refused with a toast; an empty field is handled
                // by the text watcher instead, which reloads without a plate filter.
                if(!TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())){
                    index = 1
                    var map = HashMap<String, String>()
                    map["pageSize"] = "20"
                    map.put("pageNumber",index.toString())
                    map.put("plateNo",findViewById<EditText>(R.id.et_search).text.toString())
                    if(!TextUtils.isEmpty(type)){
                        map["type"] = type
                    }
                    mPresenter.getVehicleAlarmList(map)
                }else{
                    toast("请输入车牌号查询")
                }
            }
        })
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Only sends a request when the field has become empty, for example after the
                // clear button below sets it to empty text. Typing sends nothing until the search
                // button or the keyboard's search action is used. The reload keeps the current
                // type filter.
                if(TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())){
                    closeInputKeyboard(findViewById<EditText>(R.id.et_search))
                    index = 1
                    var map = HashMap<String, String>()
                    map["pageSize"] = "20"
                    map.put("pageNumber",index.toString())
                    map.put("plateNo","")
                    if(!TextUtils.isEmpty(type)){
                        map["type"] = type
                    }
                    mPresenter.getVehicleAlarmList(map)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other editor actions fall through untouched; the search branch repeats the
                // search button's handler.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())) {
                        closeInputKeyboard(findViewById<EditText>(R.id.et_search))
                        index = 1
                        var map = HashMap<String, String>()
                        map["pageSize"] = "20"
                        map.put("pageNumber", index.toString())
                        map.put("plateNo", findViewById<EditText>(R.id.et_search).text.toString())
                        if (!TextUtils.isEmpty(type)) {
                            map["type"] = type
                        }
                        mPresenter.getVehicleAlarmList(map)
                    } else {
                        toast("请输入车牌号查询")
                    }
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling for it still runs.
                return false
            }
        })

        findViewById<ImageView>(R.id.img_clean).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Setting empty text triggers the watcher above, which reloads page 1 without a
                // plate filter.
                findViewById<EditText>(R.id.et_search).setText("")
            }
        })


        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AlarmAdapter(R.layout.item_truck_alert,list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Its three child views are kept in fields so showEmptyOrNetErrorView can switch them
        // between the no-data and network-error looks after every request.
        val emptyView = View.inflate(this, R.layout.empty_view_with_btn, null)
        btn_go = emptyView.findViewById(R.id.btn_go)
        tvStatus = emptyView.findViewById(R.id.tv_status)
        imageStatus = emptyView.findViewById(R.id.image_status)
        adapter?.setEmptyView(emptyView)
        // First load: index is still 1 and type is still empty here, so no type key is added and
        // neither spinner flag is set.
        var map = HashMap<String,String>()
        map["pageSize"] = "20"
        map.put("pageNumber",index.toString())
        map.put("plateNo",findViewById<EditText>(R.id.et_search).text.toString())
        mPresenter.getVehicleAlarmList(map)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableScrollContentWhenLoaded(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Refresh restarts from page 1 with the current plate text and type;
                // showVehicleAlarmList then replaces the list rather than appending.
                isRefreshing = true
                index = 1
                var map = HashMap<String,String>()
                map["pageSize"] = "20"
                map.put("pageNumber",index.toString())
                map.put("plateNo",findViewById<EditText>(R.id.et_search).text.toString())
                if(!TextUtils.isEmpty(type)){
                    map["type"] = type
                }
                mPresenter.getVehicleAlarmList(map)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                isLoadingMore = true
                // The page number is raised before the request. If dismissLoading still finds
                // isLoadingMore set, it lowers the number again, so a failed page 3 is asked for
                // as page 3 on the next pull rather than page 4.
                index++
                var map = HashMap<String,String>()
                map["pageSize"] = "20"
                map.put("pageNumber",index.toString())
                map.put("plateNo",findViewById<EditText>(R.id.et_search).text.toString())
                if(!TextUtils.isEmpty(type)){
                    map["type"] = type
                }
                mPresenter.getVehicleAlarmList(map)
            }
        })
        // Sets up the empty view for the current connection state before the first response
        // arrives.
        showEmptyOrNetErrorView()
        findViewById<ImageView>(R.id.img_pick).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Each tap creates a new popup anchored under the title bar; as an inner class it
                // shares statusList, type and the paging state with the activity.
                XPopup.Builder(this@TruckAlertActivity)
                    .hasStatusBarShadow(true)
                    .autoOpenSoftInput(false)
                    .atView(findViewById<RelativeLayout>(R.id.title_bar))
                    .asCustom(AlarmTypeFilteringView(this@TruckAlertActivity))
                    .show()
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
        }
    }

    /**
     * Connected: no-data image and text, retry button hidden. Offline: network-error image and
     * text with a visible retry button. Runs at setup and from every dismissLoading, so the look
     * follows the connection state at the end of each request.
     */
    private fun showEmptyOrNetErrorView() {
        if (CommonUtils.isConnected(this)) {
            if (imageStatus != null) {
                imageStatus!!.setImageResource(R.mipmap.no_data)
            }
            if (tvStatus != null) {
                tvStatus!!.text = "很抱歉，暂时没有数据"
            }
            if (btn_go != null) {
                btn_go!!.visibility = View.GONE
            }
        } else {
            if (imageStatus != null) {
                imageStatus!!.setImageResource(R.mipmap.network_error)
            }
            if (tvStatus != null) {
                tvStatus!!.text = "连接异常~"
            }
            if (btn_go != null) {
                btn_go!!.visibility = View.VISIBLE
            }
            if (btn_go != null) {
                btn_go!!.text = "重新加载"
            }
            // The listener is set again on each offline call, replacing the previous one;
            // autoRefresh starts the pull-to-refresh, which runs onRefresh and reloads page 1.
            btn_go?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }
            })
        }
    }
    /**
     * Success on page 1 replaces the list and a later page appends to it; for example, a third
     * page of 20 records grows a 40-row list to 60. A failed page 1 empties the list so the empty
     * view shows, while a failed later page keeps the rows already loaded and only shows the
     * message.
     */
    override fun showVehicleAlarmList(vehicleAlarmModel: VehicleAlarmModel) {
        if(vehicleAlarmModel.isSuccess){
            if(index == 1){
                list.clear()
                // A first page starts paging afresh, so an earlier end of the list no longer holds.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(false)
            }
            // A null record list adds nothing.
            list.addAll(vehicleAlarmModel.data.record ?: emptyList())
        }else{
            if(index == 1){
                list.clear()
            }
            toast(vehicleAlarmModel.msg)
        }
        if (isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            isRefreshing = false
        }
        if (isLoadingMore) {
            // A load-more that brings back no records marks the end, and the layout stops offering
            // load-more until a successful page 1 resets it.
            if (vehicleAlarmModel.data.record == null || vehicleAlarmModel.data.record.isEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
            isLoadingMore = false
        }
        // Redraws the rows in every case, including a failed page 1 that emptied the list.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Requests show no indicator when they start; only the type filter shows its own loading
     * popup.
     */
    override fun showLoading() {

    }

    /**
     * Runs after a request ends. It ends any pending refresh or load-more spinner again, in case
     * showVehicleAlarmList did not run (a failed request, whose load-more page is then asked for
     * again), and rebuilds the empty view from the current connection state.
     */
    override fun dismissLoading() {
        loadingPopup?.dismiss()
        if (isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            isRefreshing = false
        }
        if (isLoadingMore) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            isLoadingMore = false
            // Only reached when showVehicleAlarmList has not already cleared isLoadingMore, so the
            // page step from onLoadMore is undone once at most.
            index--
        }
        showEmptyOrNetErrorView()
    }

    /**
     * A drop-down grid of alarm types from which the user picks at most one; Sure reloads page 1
     * with that type, while Reset clears it.
     */
    inner class AlarmTypeFilteringView(context: Context) : PartShadowPopupView(context) {

        private var recyclerViewStatus:RecyclerView?=null
        private var tvReset:TextView? = null
        private var tvSure:TextView? = null
        override fun onCreate() {
            super.onCreate()
            recyclerViewStatus = findViewById(R.id.recy_status)
            tvReset = findViewById(R.id.tv_reset)
            tvSure = findViewById(R.id.tv_sure)
            // Seven entries in three columns fill two full rows and one row holding a single
            // entry.
            recyclerViewStatus?.layoutManager =
                GridLayoutManager(context,3)
            recyclerViewStatus?.addItemDecoration(SpacesItemDecoration(ScreenUtils.dpToPx(5f)))
            // The adapter works directly on the activity's statusList, so tag changes made in the
            // click handlers show after notifyDataSetChanged.
            var baseQuickAdapter = object : BaseQuickAdapter<StatusBean, BaseViewHolder>(R.layout.item_category, statusList) {

                override fun convert(helper: BaseViewHolder, item: StatusBean) {
                    var tv = helper.getView<TextView>(R.id.tv_type)
                    tv?.text = item.name
                    // Tag 1 marks the selected entry; both branches set the same text colour, so
                    // only the background tells selected from unselected.
                    if (item.tag == 1) {
                        tv?.setTextColor(Color.parseColor("#040D2E"))
                        tv?.setBackgroundResource(R.drawable.btn_dark_with_blue)
                    } else {
                        tv?.setBackgroundResource(R.drawable.btn_dark)
                        tv?.setTextColor(Color.parseColor("#040D2E"))
                    }
                    // Only one alarm type can be selected at a time
                    helper.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            for(i in statusList){
                                i?.tag = 0
                            }
                            item.tag = 1
                            notifyDataSetChanged()
                        }
                    })
                }
            }
            recyclerViewStatus?.adapter = baseQuickAdapter

            // Clears the selection and the type but sends no request and leaves the popup open;
            // the list keeps its current filter until Sure or another request is made.
            tvReset?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    for(i in statusList){
                        i?.tag = 0
                    }
                    type = ""
                    baseQuickAdapter?.notifyDataSetChanged()
                }
            })

            tvSure?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The tagged entry's status becomes the type. With no entry tagged, type keeps
                    // its earlier value, which after Reset is empty, so the request then carries
                    // no type.
                    for(i in statusList){
                        if(i?.tag == 1){
                            type = i.status.toString()
                        }
                    }
                    dismiss()
                    // Stays open until dismissLoading runs at the end of the request.
                    loadingPopup = XPopup.Builder(this@TruckAlertActivity)
                        .asLoading("正在加载...")
                        .bindLayout(R.layout.layout_loading)
                        .show()
                    index = 1
                    // Old rows are cleared at once so they are not shown under the new filter
                    // while the request is pending.
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    var map = HashMap<String, String>()
                    map["pageSize"] = "20"
                    map.put("pageNumber",index.toString())
                    map.put("plateNo",this@TruckAlertActivity.findViewById<EditText>(R.id.et_search).text.toString())
                    if(!TextUtils.isEmpty(type)){
                        map["type"] = type
                    }
                    mPresenter.getVehicleAlarmList(map)
                }
            })
        }
        override fun getImplLayoutId(): Int {
            return R.layout.alarm_filtering
        }

    }

    /**
     * Builds the seven filter entries once, when statusList is initialized; the popup reads each
     * entry's tag as its selection flag and sends its status as the type.
     */
    private fun getTypeList(): ArrayList<StatusBean> {
        var list = ArrayList<StatusBean>()
        list.add(StatusBean("超速", 0, 1))
        list.add(StatusBean("违反管控", 0, 2))
        list.add(StatusBean("洒料", 0, 3))
        list.add(StatusBean("偏离路线", 0, 4))
        list.add(StatusBean("违规卸料", 0, 8))
        list.add(StatusBean("驶入区域", 0, 20))
        list.add(StatusBean("驶出区域", 0, 21))
        return list
    }

}
