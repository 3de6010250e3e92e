/*
 * Shows mortar pots in a searchable list that can be filtered by site and sorted by remaining
 * capacity, and moves the pots whose tag is 1 to another site. onCreate attaches the presenter,
 * wires the views and asks for the building list, and the presenter answers through
 * showBuildingList, showMortarList and showInAndOutResult. The shared list feeds the adapter: each
 * query clears it before the request, and showMortarList fills it again. Three popups read and
 * write activity state: the site filter sets mSiteId, the order popup sets mOrder, and the bottom
 * site list sets mNewSiteId and mNewSiteName before it sends the move request.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.BuildingListModel
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.MortarListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.base.Contract
import com.jaltelio.company_client.ui.modular.common_functions.adapter.MortarListAdapter
import com.jaltelio.company_client.ui.modular.common_functions.presenter.MortarListPresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.HashMap

/**
 * Each presenter result comes back through the Contract.MortarListView callbacks below, and the
 * views registered in onCreate send their taps to onClick.
 */
class SearchMortarResultActivity : BaseActivity(), Contract.MortarListView, View.OnClickListener {

    /**
     * Set when a pull-to-refresh starts, so that showMortarList knows it must call finishRefresh
     * to stop the refresh animation.
     */
    private var isRefreshing: Boolean = false
    /**
     * Holds the first successful building list, and onClick passes it to the bottom popup. While
     * it is null, tapping btn does nothing.
     */
    private var mBuildingListModel: BuildingListModel? = null
    /**
     * Sent as pageNumber. Every query sets it back to 1 and load-more is turned off, so only the
     * first page of 20 rows is ever requested.
     */
    private var index: Int = 1
    /**
     * The same instance is handed to MortarListAdapter, so rows are added, cleared, sorted and
     * updated in place, and each change is followed by notifyDataSetChanged.
     */
    private val list = ArrayList<MortarListModel.DataBean.RecordsBean>()
    private var orderPopupView: OrderPopupView? = null
    private var topSitePopView: TopSitePopView? = null

    /**
     * -100 means no site filter, and queries add the siteId key only when the value is something
     * else. TopSitePopView sets it, and pull-to-refresh reads it.
     */
    var mSiteId = -100
    /**
     * Follows the sortList codes (-1, 0 or 1). OrderPopupView reads it when shown to highlight the
     * current choice.
     */
    var mOrder = -1

    /**
     * Created on first use. It is attached in onCreate and detached in onDestroy, so its callbacks
     * only arrive between those two calls.
     */
    private val mPresenter : MortarListPresenter by lazy {
        MortarListPresenter()
    }
    /**
     * Wraps the shared list, so anything that changes list must notify this adapter.
     */
    private val adapter : MortarListAdapter by lazy {
        MortarListAdapter(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_mortar_list)

        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = "搜索"
        findViewById<View>(R.id.divider).visibility = View.GONE

        // Attached before initDefaultShowView runs, because that method calls getBuildingList at
        // once.
        mPresenter.attachView(this)
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.search).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_site).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lay_yu).setOnClickListener(this)
        findViewById<View>(R.id.divider).visibility = View.GONE

        initDefaultShowView()
    }

    /**
     * Binds the adapter to the RecyclerView, starts the building-list fetch and wires
     * pull-to-refresh, both search triggers, the text watcher and the clear button.
     */
    private fun initDefaultShowView(){
        val emptyView: View = View.inflate(this, R.layout.empty_view, null)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        adapter.setEmptyView(emptyView)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

        // Its answer arrives in showBuildingList, which builds the site filter popup.
        mPresenter.getBuildingList()

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        // Rebuilds the query from the current text and site filter. For example, with the text
        // "A12" and mSiteId 7 it sends pageSize 20, pageNumber 1, mortarNo A12 and siteId 7.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener{
            isRefreshing = true
            index = 1
            list.clear()
            adapter.notifyDataSetChanged()
            val map = HashMap<String, String>()
            map["pageSize"] = "20"
            map["pageNumber"] = "$index"
            map["mortarNo"] = findViewById<EditText>(R.id.et_search).text.toString()
            if (mSiteId != -100){
                map["siteId"] = "$mSiteId" //[可选] 场地id
            }
            mPresenter.getMortarList(map)
        }

        findViewById<ImageView>(R.id.img_search).setOnClickListener {
            // A search runs only when the field has text. This query carries only the paging keys
            // and mortarNo, and the old rows are cleared before the request so that the reply
            // replaces them.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())){
                closeInputKeyboard(findViewById<ImageView>(R.id.img_search))
                list.clear()
                adapter.notifyDataSetChanged()
                index = 1
                val map = HashMap<String, String>()
                map["pageSize"] = "20"
                map["pageNumber"] = "$index"
                map["mortarNo"] = findViewById<EditText>(R.id.et_search).text.toString()
                mPresenter.getMortarList(map)
            }else{
                toast("请输入砂浆罐号查询")
            }
        }

        // Returning false lets the default editor handling still run.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard's search action runs the same steps as the img_search tap above.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())){
                    closeInputKeyboard(findViewById<EditText>(R.id.et_search))
                    list.clear()
                    adapter.notifyDataSetChanged()
                    index = 1
                    val map = HashMap<String, String>()
                    map["pageSize"] = "20"
                    map["pageNumber"] = "$index"
                    map["mortarNo"] = findViewById<EditText>(R.id.et_search).text.toString()
                    mPresenter.getMortarList(map)
                }else{
                    toast("请输入砂浆罐号查询")
                }
            }
            return@setOnEditorActionListener false
        }

        // Only afterTextChanged acts. When the field becomes empty, the shown rows are dropped and
        // index is reset.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text.toString())){
                    list.clear()
                    index = 1
                    adapter?.notifyDataSetChanged()

                    // layBtn is shown only while the list has rows, the same rule that
                    // showMortarList applies.
                    if (list.isEmpty()){
                        findViewById<LinearLayout>(R.id.layBtn).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.layBtn).visibility = View.VISIBLE
                    }

                }
            }

        })

        // Setting empty text triggers the TextWatcher above, which clears the results.
        findViewById<ImageView>(R.id.img_clean).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
        }

    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * On success the records are appended to the list, which was cleared when the query was sent,
     * so the reply becomes the whole list. On failure the server message is shown as a toast.
     */
    override fun showMortarList(mortarListModel: MortarListModel) {
        if (mortarListModel.isSuccess){
            list.addAll(mortarListModel.data.records)
        }else{
            toast(mortarListModel.msg)
        }

        // The refresh animation is stopped only for answers to a pull-to-refresh.
        if (isRefreshing){
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }

        adapter?.notifyDataSetChanged()

        if (list.isEmpty()){
            findViewById<LinearLayout>(R.id.layBtn).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.layBtn).visibility = View.VISIBLE
        }
    }

    /**
     * The move target picked in BottomPopSiteListView is saved here before the request goes out,
     * so that showInAndOutResult can update rows without fetching again. A siteId of -1 is the row
     * labelled "设为闲置".
     */
    var mNewSiteId = -1
    var mNewSiteName = ""
    /**
     * The popup is built only from the first successful reply, and isFirst then blocks a rebuild.
     * Building it does not show it; the next tap on lay_site does.
     */
    override fun showBuildingList(buildingListModel: BuildingListModel) {
        if (buildingListModel.isSuccess){
            if (isFirst){
                mBuildingListModel = buildingListModel
                topSitePopView = XPopup.Builder(this).atView(findViewById<LinearLayout>(R.id.lay_site))
                    .autoOpenSoftInput(true)
                    .asCustom(TopSitePopView(this, buildingListModel)) as TopSitePopView
                isFirst = false
            }

        }else{
            toast(buildingListModel.msg)
        }
    }

    /**
     * After a successful move, every row with tag 1 gets the target site on the spot. For example,
     * with mNewSiteId 5 and the name "B" those rows become siteId 5 and siteName "B". With -1 the
     * name becomes "闲置中".
     */
    override fun showInAndOutResult(commonModel: CommonModel) {
        if (commonModel.isSuccess){
            toast("进出工地操作成功")
            for(bean in list){
                if (bean.tag == 1){
                    if (mNewSiteId == -1){
                        bean.siteId = mNewSiteId
                        bean.siteName = "闲置中"
                    }else{
                        bean.siteId = mNewSiteId
                        bean.siteName = mNewSiteName
                    }

                }
            }
            adapter.notifyDataSetChanged()
        }else{
            toast(commonModel.msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_back -> onBackPressed()
            // Collects the ids of the rows whose tag is 1. Each id is followed by a comma, so one
            // checked pot with id 3 gives "3," with length 2, which passes the check below.
            R.id.btn->{
                var mortarIds = StringBuilder()
                for(bean in list){
                    if (bean.tag == 1){
                        mortarIds.append( bean.mortarPotId).append(",");
                    }
                }
                if (mortarIds.length > 1){
                    XPopup.Builder(this).maxHeight(ScreenUtils.getScreenHeight() * 2 / 3).moveUpToKeyboard(false)
                        .asCustom(BottomPopSiteListView(this, mBuildingListModel ?: return)).show()
                }else{
                    toast("请勾选要进出工地的砂浆罐")
                }

            }
            // The popup may not exist yet if no building list has loaded. In that case the list is
            // requested again, and a later tap shows the popup.
            R.id.lay_site -> {
                if (topSitePopView != null){
                    topSitePopView?.show()
                }else{
                    mPresenter.getBuildingList()
                }
            }
            R.id.lay_yu->{
                // Built once and then reused, so it keeps its views and their colours between
                // openings.
                if (orderPopupView == null){
                    orderPopupView = XPopup.Builder(this).atView(findViewById<LinearLayout>(R.id.lay_yu))
                        .autoOpenSoftInput(true)
                        .asCustom(OrderPopupView(this)) as OrderPopupView
                }
                orderPopupView?.show()
            }

        }

    }


    /**
     * A bottom sheet of sites used to pick the move target. Only one row is selected at a time,
     * and the selection is stored in each bean's tag.
     */
    inner class BottomPopSiteListView(context: Context, private val buildingListModel: BuildingListModel) :
        BottomPopupView(context) {
        override fun getImplLayoutId(): Int {
            return R.layout.popup_choose_building_for_mortar
        }

        override fun onCreate() {
            super.onCreate()
            val recyclerView: RecyclerView = findViewById(R.id.recyclerViewVehicles)
            val button: Button = findViewById(R.id.tv_vehicleSure)
            findViewById<FrameLayout>(R.id.fl_close).setOnClickListener { dismiss() }

            // Both popups receive the same BuildingListModel instance, so these tag values are the
            // ones TopSitePopView reads too. Setting them to 0 here starts each opening with no
            // target selected.
            for (bean in buildingListModel.data) {
                bean.tag = 0
            }
            val layoutManager: LinearLayoutManager = LinearLayoutManager(this@SearchMortarResultActivity,
                LinearLayoutManager.VERTICAL, false)
            recyclerView.setLayoutManager(layoutManager)
            val adapter: BaseQuickAdapter<BuildingListModel.DataBean,BaseViewHolder> =
                object : BaseQuickAdapter<BuildingListModel.DataBean, BaseViewHolder>(R.layout.item_vehicle_choose, buildingListModel.data){
                    override fun convert(helper: BaseViewHolder, item: BuildingListModel.DataBean) {
                        helper?.let{
                            val tvVehiclesNo = it.getView<TextView>(R.id.tv_vehicles_no)
                            val choose = it.getView<ImageView>(R.id.choose_tag)
                            // The check mark follows tag. Rows with siteId -1 show a fixed label
                            // instead of a site name.
                            if (item.tag == 0){
                                choose?.visibility = View.GONE
                            }else{
                                choose?.visibility = View.VISIBLE
                            }
                            if (item.siteId == -1){
                                tvVehiclesNo?.text = "设为闲置"
                            }else{
                                tvVehiclesNo?.text = item.siteName
                            }
                            // A tap sets every tag to 0 and then marks only the tapped row, which
                            // keeps at most one row selected.
                            it.itemView?.setOnClickListener {
                                for(buildingBean in buildingListModel.data){
                                    buildingBean.tag = 0
                                }
                                item.tag = 1
                                this.notifyDataSetChanged()
                            }
                        }

                    }

                }
            recyclerView.setAdapter(adapter)
            // Builds the move request. For example, checked pots 3 (at site 7) and 8 (at site 2)
            // with target 5 send mortarPotIds "3,8", nowSiteIds "7,2" and newSiteId "5".
            button.setOnClickListener {
                var ids = StringBuilder()
                var nowSiteIds = StringBuilder()
                var toSiteId = -100
                // toSiteId stays -100 when no row is selected. mNewSiteId and mNewSiteName are set
                // here, before the checks below.
                for (data in buildingListModel.data){
                    if (data.tag == 1){
                        toSiteId = data.siteId
                        mNewSiteId = data.siteId
                        mNewSiteName = data.siteName
                    }
                }

                // The ids and nowSiteIds lists are built in the same loop, so the nth current site id
                // always pairs with the nth pot id. The server request relies on that order.
                for(bean in list){
                    if (bean.tag == 1){
                        ids.append(bean.mortarPotId).append(",");
                        nowSiteIds.append(bean.siteId).append(",");
                    }
                }

                val map = HashMap<String, String>()
                if (ids.length > 1){
                    // The substring drops the trailing comma.
                    map["mortarPotIds"] = "${ids.substring(0, ids.length - 1)}" //需要移动的砂浆罐id
                }else{
                    toast("请勾选要进出工地的砂浆罐")
                    return@setOnClickListener
                }

                // nowSiteIds grows together with ids, so in practice this check passes whenever the one
                // above does.
                if (nowSiteIds.length > 1){
                    map["nowSiteIds"] = "${nowSiteIds.substring(0, nowSiteIds.length - 1)}" //砂浆罐当前所在工地id
                }else{
                    toast("请勾选要进出工地的砂浆罐")
                    return@setOnClickListener
                }

                // -100 means no target row was tapped, so the request is not sent.
                if (toSiteId == -100){
                    toast("请选择要进出的工地")
                    return@setOnClickListener
                }

                map["newSiteId"] = "$toSiteId" //需要移动到的工地
                mPresenter.inAndOutBuilding(map)

                // The popup closes as soon as the request is sent, and the result arrives later in
                // showInAndOutResult.
                dismiss()
            }

        }

        override fun onShow() {
            super.onShow()
        }

        override fun onDismiss() {
            super.onDismiss()
        }

        override fun getMaxHeight(): Int {
            return super.getMaxHeight()
        }
    }


    /**
     * Set to false once the site filter popup has been built from a successful building list.
     */
    private var isFirst = true
    /**
     * A dropdown under lay_site that filters the list by site. A row tap or the "all" row updates
     * mSiteId, clears the list and queries again without mortarNo.
     */
    inner class TopSitePopView(context: Context, private val buildingListModel: BuildingListModel) :
        PartShadowPopupView(context) {
        override fun getImplLayoutId(): Int {
            return R.layout.popup_site_top
        }

        override fun onCreate() {
            super.onCreate()
            val layAll = findViewById<LinearLayout>(R.id.lay_all)
            val tvAll = findViewById<TextView>(R.id.tv_all)
            val allTag = findViewById<ImageView>(R.id.all_tag)

            val recycler = findViewById<RecyclerView>(R.id.recycler)
            val layoutManager: LinearLayoutManager = LinearLayoutManager(this@SearchMortarResultActivity,
                LinearLayoutManager.VERTICAL, false)
            recycler.setLayoutManager(layoutManager)
            val adapter: BaseQuickAdapter<BuildingListModel.DataBean,BaseViewHolder> =
                object : BaseQuickAdapter<BuildingListModel.DataBean, BaseViewHolder>(R.layout.item_vehicle_choose, buildingListModel.data){
                    override fun convert(helper: BaseViewHolder, item: BuildingListModel.DataBean) {
                        helper?.let{
                            val tvVehiclesNo = it.getView<TextView>(R.id.tv_vehicles_no)
                            val choose = it.getView<ImageView>(R.id.choose_tag)
                            tvVehiclesNo?.text = item.siteName
                            if (item.tag == 0){
                                choose?.visibility = View.GONE
                                tvVehiclesNo?.setTextColor(Color.parseColor("#040D2E"))
                            }else{
                                choose?.visibility = View.VISIBLE
                                tvVehiclesNo?.setTextColor(Color.parseColor("#018AFF"))
                            }
                            // Keeps a single selected row, the same way as the bottom popup, and
                            // both popups share these tags.
                            it.itemView?.setOnClickListener {
                                for(buildingBean in buildingListModel.data){
                                    buildingBean.tag = 0
                                }
                                item.tag = 1
                                // Saved in the activity so that a later pull-to-refresh keeps this
                                // filter.
                                mSiteId = item.siteId
                                tvAll.setTextColor(Color.parseColor("#040D2E"))
                                allTag.visibility = View.GONE
                                this.notifyDataSetChanged()
                                // Starts a new query for the chosen site. For example, site 7
                                // sends pageSize 20, pageNumber 1 and siteId 7.
                                index = 1
                                list.clear()
                                this@SearchMortarResultActivity.adapter.notifyDataSetChanged()
                                val map = HashMap<String, String>()
                                map["pageSize"] = "20"
                                map["pageNumber"] = "$index"
                                if (mSiteId != -100){
                                    map["siteId"] = "$mSiteId" //[可选] 场地id
                                }
                                mPresenter.getMortarList(map)
                                dismiss()
                            }
                        }

                    }

                }
            recycler.setAdapter(adapter)

            // The "all" row removes the site filter. With mSiteId at -100 the query leaves out the
            // siteId key.
            layAll.setOnClickListener {
                tvAll.setTextColor(Color.parseColor("#018AFF"))
                allTag.visibility = View.VISIBLE
                mSiteId = -100
                for(bean in buildingListModel.data){
                    bean.tag = 0
                }
                recycler.adapter?.notifyDataSetChanged()
                index = 1
                list.clear()
                this@SearchMortarResultActivity.adapter.notifyDataSetChanged()
                val map = HashMap<String, String>()
                map["pageSize"] = "20"
                map["pageNumber"] = "$index"
                if (mSiteId != -100){
                    map["siteId"] = "$mSiteId" //[可选] 场地id
                }
                mPresenter.getMortarList(map)
                dismiss()
            }

            // Sets the "all" row's highlight when the popup is created, from the filter that is
            // active at that moment.
            if (mSiteId == -100){
                tvAll.setTextColor(Color.parseColor("#018AFF"))
                allTag.visibility = View.VISIBLE
            }else{
                tvAll.setTextColor(Color.parseColor("#040D2E"))
                allTag.visibility = View.GONE
            }

        }

        override fun onShow() {
            super.onShow()
        }

        override fun onDismiss() {
            super.onDismiss()
        }

        override fun getMaxHeight(): Int {
            return super.getMaxHeight()
        }
    }


    /**
     * 按剩余容量排列  -1：默认 0：从小到大  1：从大到小
     */
    private val tempList = ArrayList<MortarListModel.DataBean.RecordsBean>()
    /**
     * Sorts the shared list in place by remainCapacity, using the codes in the comment above. A
     * list of zero or one row is not sorted, but the adapter is still notified.
     */
    private fun sortList(type: Int) {
        tempList.addAll(list)
        when(type){
            0->{
                if(list.size > 1) {
                    list.sortBy { it.remainCapacity }
                }
                adapter.notifyDataSetChanged()
            }
            1->{
                if(list.size > 1) {
                    list.sortByDescending { it.remainCapacity }
                }
                adapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * A dropdown under lay_yu with three ordering options. Each tap saves mOrder, recolours the
     * options, sorts the list and closes the popup. The option views are kept as fields so that
     * onShow can recolour them.
     */
    inner class OrderPopupView(context: Context) : PartShadowPopupView(context) {
        var tv_default: TextView? = null
        var tv_down: TextView? = null
        var tv_up: TextView? = null

        override fun getImplLayoutId(): Int {
            return R.layout.lay_order
        }

        override fun onCreate() {
            super.onCreate()
            tv_default = findViewById(R.id.tv_default)
            tv_down = findViewById(R.id.tv_down)
            tv_up = findViewById(R.id.tv_up)

            tv_default?.setOnClickListener {
                mOrder = -1
                tv_default?.setTextColor(Color.parseColor("#018AFF"))
                tv_down?.setTextColor(Color.parseColor("#040D2E"))
                tv_up?.setTextColor(Color.parseColor("#040D2E"))
                sortList(mOrder)
                dismiss()
            }

            tv_up?.setOnClickListener {
                mOrder = 0
                tv_up?.setTextColor(Color.parseColor("#018AFF"))
                tv_down?.setTextColor(Color.parseColor("#040D2E"))
                tv_default?.setTextColor(Color.parseColor("#040D2E"))
                sortList(mOrder)
                dismiss()
            }

            tv_down?.setOnClickListener {
                mOrder = 1
                tv_down?.setTextColor(Color.parseColor("#018AFF"))
                tv_up?.setTextColor(Color.parseColor("#040D2E"))
                tv_default?.setTextColor(Color.parseColor("#040D2E"))
                sortList(mOrder)
                dismiss()
            }
        }

        /**
         * Turns the lay_yu arrow upward while the popup is open and highlights the option that
         * matches mOrder.
         */
        override fun onShow() {
            super.onShow()
            this@SearchMortarResultActivity.findViewById<ImageView>(R.id.img_yu).setImageResource(R.mipmap.up_arrow)

            if (mOrder == 1){
                tv_down?.setTextColor(Color.parseColor("#018AFF"))
                tv_default?.setTextColor(Color.parseColor("#040D2E"))
                tv_up?.setTextColor(Color.parseColor("#040D2E"))
            }else if (mOrder == 0){
                tv_up?.setTextColor(Color.parseColor("#018AFF"))
                tv_default?.setTextColor(Color.parseColor("#040D2E"))
                tv_down?.setTextColor(Color.parseColor("#040D2E"))
            }else if(mOrder == -1){
                tv_default?.setTextColor(Color.parseColor("#018AFF"))
                tv_up?.setTextColor(Color.parseColor("#040D2E"))
                tv_down?.setTextColor(Color.parseColor("#040D2E"))
            }

        }

        override fun onDismiss() {
            super.onDismiss()
            // Turns the arrow back downward when the popup closes.
            this@SearchMortarResultActivity.findViewById<ImageView>(R.id.img_yu).setImageResource(R.mipmap.down_arrow)
        }
    }
}
