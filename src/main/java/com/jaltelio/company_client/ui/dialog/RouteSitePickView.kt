/*
 * Loads the current enterprise's site list into a bottom dialog and returns the user's pick to a
 * caller. initView attaches the adapter and an empty-state view, then getSiteList fetches the
 * sites from the server and showSiteList refills list. Tapping a row reads that row's id and name
 * from list, passes them to the ResultCallBack and dismisses the dialog. The hidden-changed
 * listener hears false after the view is created and true on destroy.
 */
package com.jaltelio.company_client.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.response.SiteOfEntData
import com.jaltelio.company_client.data.model.response.SiteOfEntModel
import com.jaltelio.company_client.ui.adapter.RouteSitePickAdapter
import com.jaltelio.company_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RouteSitePickView(bottomMargin: Int) : BaseBottomDialogFragment(ScreenUtils.dpToPx(0), bottomMargin),
    OnItemClickListener {

    private var mHiddenChangedListener: OnHiddenChangedListener? = null

    private lateinit var loadingDialog: Dialog
    /**
     * Optional; if it is unset, a tap still dismisses the dialog but the choice is dropped.
     */
    private var mResultCallBack: ResultCallBack? = null

    /**
     * Holds the rows fetched from the server. onItemClick indexes it by adapter position, so it
     * must match what the adapter shows.
     */
    private val list: ArrayList<SiteOfEntData> = ArrayList()
    private val adapter: RouteSitePickAdapter = RouteSitePickAdapter(list)

    override fun getLayoutRes(): Int {
        return R.layout.view_route_site_pick
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHiddenChangedListener?.onHiddenChanged(false)
        initView()
    }

    private fun initView(){
        context?.let {
            loadingDialog = DialogUtil.loadingDialog(it)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val emptyView = View.inflate(context, R.layout.empty_site_view, null)
        // The adapter shows this view when it has no rows, for example before the fetch returns or
        // after an empty result.
        adapter.setEmptyView(emptyView)

        adapter.setOnItemClickListener(this)

        // The fetch starts again each time the view is created.
        getSiteList()
    }

    @SuppressLint("CheckResult")
    private fun getSiteList(){
        // loadingDialog is lateinit and set only when context was non-null above.
        loadingDialog.show()
        RetrofitManager.apiOrderHelper.getSiteList(DataServer.mUserEnterpriseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The completion callback dismisses the loading dialog, not this one.
                showSiteList(it)
            },{
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("获取工地失败")
            },{
                loadingDialog.dismiss()
            })
    }

    private fun showSiteList(model: SiteOfEntModel){
        // On code 1 the old rows are cleared before the new ones are added, so repeated loads do
        // not duplicate sites. Any other code keeps the current rows and shows the server message
        // as a toast.
        if (model.code == 1){
            list.clear()
            list.addAll(model.list)
            adapter.notifyDataSetChanged()
        }else{
            toast(model.message)
        }
    }

    override fun onDestroy() {
        mHiddenChangedListener?.onHiddenChanged(true)
        super.onDestroy()
    }

    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    // 隐藏监听接口
    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val siteName = list[position].name
        val siteId = list[position].id
        mResultCallBack?.onResultSure(siteId, siteName)
        // Dismisses after the callback, so the caller receives the choice first.
        dismiss()
    }

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        mResultCallBack = resultCallBack
    }

    interface ResultCallBack {
        fun onResultSure(id: String, name: String)
    }
}
