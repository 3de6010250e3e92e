/*
 * Searches vehicles by the plate text typed in the search field and shows the matches in a paged
 * list with pull-to-refresh and load-more. A search, refresh or load-more first sets the page
 * index (and, for the last two, a pending flag), then calls getVehicles to send the request. On
 * the main thread, showVehicleList or finishLoading handles the response and clears the flags. The
 * list is shared with the adapter, so it is changed in place and the adapter is then told to
 * redraw. Page 1 replaces the results, and later pages are added after them.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.VehicleListModel
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.common_functions.adapter.CompanyVehiclesListAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_vechicle.*

class SearchVehicleActivity : BaseActivity(), View.OnClickListener{
    // True only while a pull-to-refresh request is pending, so the response handler knows it must
    // end the refresh animation.
    private var isRefreshing = false
    // True only while a load-more request is pending; it also tells finishLoading to step index
    // back when that page fails.
    private var isLoadingMore = false
    // One-based page number sent as pageNumber; refresh and both search paths reset it to 1, and
    // load-more increments it.
    private var index: Int = 1
    // Handed to the adapter by reference, so it is only cleared and appended to, never replaced.
    private var list= ArrayList<VehicleListModel.DataBean.RecordsBean>()

    private val adapter:CompanyVehiclesListAdapter by lazy {
        CompanyVehiclesListAdapter(list)
    }

    private val mRefreshListener = OnRefreshListener {
        index=1
        isRefreshing=true
        getVehicles()
    }

    private val mLoadMoreListener=OnLoadMoreListener{
        // Moves ahead before the request, e.g. from page 2 to 3; finishLoading undoes this if the
        // request fails.
        index++
        isLoadingMore=true
        getVehicles()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_vechicle)
        initDefaultShowView()
    }


    private fun initDefaultShowView(){
        closeInputKeyboard(et_search)
        tv_back.visibility= View.VISIBLE
        tv_title.text ="搜索"
        tv_back.setOnClickListener(this)
        img_search.setOnClickListener(this)
        img_clean.setOnClickListener(this)


        val emptyView = View.inflate(this, R.layout.empty_view, null)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        adapter.setEmptyView(emptyView)

        recyclerView.adapter=adapter

        smartRefreshLayout.setOnRefreshListener(mRefreshListener)
        smartRefreshLayout.setOnLoadMoreListener(mLoadMoreListener)

        // Only the search action key starts a query; returning false leaves the editor's default
        // handling of the action in place.
        et_search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(et_search.text.toString())) {
                    closeInputKeyboard(et_search)
                    // A new search starts from page 1, which also makes showVehicleList clear the
                    // old results.
                    index=1
                    getVehicles()
                } else {
                    toast("请输入车牌号查询")
                }
            }
            false
        }


    }

    private fun getVehicles(){
        loadingDialog.show()
        // Page size is fixed at 20, and the plate filter is read from the field when each request
        // is built, so a later load-more uses whatever text is there at that moment.
        val map=HashMap<String,String>().apply {
            put("pageSize","20")
            put("pageNumber",index.toString())
            put("plateNo",et_search.text.toString())
        }
        // The request runs on the io scheduler, and both callbacks run on the main thread, where
        // the views and the list are touched.
        RetrofitManager.apiHelper.getVehicleList(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showVehicleList(it)
            },{
                it.printStackTrace()
                loadingDialog.dismiss()
                finishLoading()
            })

    }

    private fun showVehicleList(t: VehicleListModel) {
        loadingDialog.dismiss()
        if (t.isSuccess){
            // Page 1 replaces the results and other pages are added after them, so with 20 rows
            // per page, page 3 grows 40 shown rows to 60.
            if (index==1){
                list.clear()
            }
            list.addAll(t.data.records ?: emptyList())
            if (isRefreshing){
                isRefreshing = false
                smartRefreshLayout.finishRefresh()
            }

            if (isLoadingMore){
                isLoadingMore = false
                // On a load-more, an empty or null page means the end was reached, so the footer
                // switches to its no-more-data state.
                if (t.data.records.isNullOrEmpty()){
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }else{
                    smartRefreshLayout.finishLoadMore()
                }
            }
            adapter.notifyDataSetChanged()
        }else{
            toast(t.msg)
            finishLoading()
        }


    }

    /** Ends a refresh or load-more that failed; a failed load-more gives its page back. */
    private fun finishLoading() {
        if (isRefreshing) smartRefreshLayout.finishRefresh()
        if (isLoadingMore) {
            index--
            smartRefreshLayout.finishLoadMore()
        }
        // Both flags are cleared last, so a later plain search, which sets neither flag, does not
        // touch the refresh layout.
        isRefreshing = false
        isLoadingMore = false
    }

    override fun onClick(v: View?) {
        // Taps that come too fast are dropped before any action runs, so one quick double tap
        // cannot start two searches.
        if (ViewUtil.isFastClick()) {
            return
        }
        when(v?.id){
            R.id.tv_back ->{
                onBackPressed()
            }
            R.id.img_search ->{
                if (!TextUtils.isEmpty(et_search.text.toString())) {
                    closeInputKeyboard(img_search)
                    index=1
                    getVehicles()
                } else {
                    toast("请输入车牌号查询")
                }
            }
            R.id.img_clean ->{
                // Clears only the text; the results shown stay until the next search runs.
                et_search.setText("")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the dialog in case a request is still pending when the activity is destroyed.
        loadingDialog.dismiss()
    }
}
