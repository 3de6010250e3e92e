/*
 * Bottom dialog that loads the building site list, shows it in a RecyclerView with an empty view,
 * and lets the user mark one site. A tap records the site's id and name and flags that row, and
 * the confirm button hands both to the ResultCallBack and dismisses. A loading dialog covers the
 * fetch. The hidden-change listener hears false on view creation and true on destroy.
 */
package com.jaltelio.company_client.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.common_library.utils.ViewUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.BuildingListModel
import com.jaltelio.company_client.ui.adapter.MortarSitePickAdapter
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.popup_choose_building_for_mortar.*

/**
 * 砂浆站点选择
 */
class MortarSitePickView(bottomMargin: Int) : BaseBottomDialogFragment(ScreenUtils.dpToPx(0), bottomMargin), OnItemClickListener, View.OnClickListener {
    // The adapter reads this list directly, so it is changed in place and followed by
    // notifyDataSetChanged.
    private val list = ArrayList<BuildingListModel.DataBean>()
    private val adapter = MortarSitePickAdapter(list)
    private var mHiddenChangedListener: OnHiddenChangedListener? = null
    // Assigned in initView only when context is non-null, just before getSiteList shows it.
    private lateinit var loadingDialog: Dialog
    private var mSiteName = ""
    // Stays empty until a row is tapped, and an empty id makes the confirm button do nothing.
    private var mSiteId = ""
    private var mResultCallBack: ResultCallBack? = null


    override fun getLayoutRes() = R.layout.popup_choose_building_for_mortar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHiddenChangedListener?.onHiddenChanged(false)
        initView()

    }

    private fun initView() {
        context?.let {
            loadingDialog = DialogUtil.loadingDialog(it)
        }
        tv_vehicleSure.setOnClickListener(this)
        recyclerViewVehicles.adapter = adapter
        val emptyView = View.inflate(context, R.layout.empty_site_view, null)
        adapter.setEmptyView(emptyView)
        adapter.setOnItemClickListener(this)
        getSiteList()
    }

    private fun getSiteList() {
        loadingDialog.show()
        // Each emission fills the list, an error dismisses the loading dialog and shows a toast,
        // and completion dismisses it.
        RetrofitManager.apiHelper.getBuildingList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                showSiteList(it)
            }, {
                it.printStackTrace()
                loadingDialog.dismiss()
                toast("获取工地失败")
            }, {
                loadingDialog.dismiss()
            })

    }

    private fun showSiteList(model: BuildingListModel) {
        // On a failed reply the earlier rows stay as they were and only the message is shown as a
        // toast.
        if (model.isSuccess) {
            list.clear()
            list.addAll(model.data)
            adapter.notifyDataSetChanged()
        } else {
            toast(model.msg)
        }
    }

    override fun onDestroy() {
        mHiddenChangedListener?.onHiddenChanged(true)
        super.onDestroy()
    }


    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only one row keeps flag 1, so tapping position 2 of four rows leaves flags 0, 0, 1, 0.
        list.forEach {
            it.flag = 0
        }
        list[position].flag = 1
        // This uses the clicked adapter passed in, which shadows the field of the same name.
        adapter.notifyDataSetChanged()
        mSiteName = list[position].siteName
        // siteId is stored as text because the callback takes String ids.
        mSiteId = list[position].siteId.toString()
    }

    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.mResultCallBack = resultCallBack
    }

    override fun onClick(v: View?) {
        if (ViewUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.tv_vehicleSure -> {
                if (mSiteId.isEmpty()) return
                // The callback is optional, and without one the dialog still dismisses.
                mResultCallBack?.onResultSure(mSiteId, mSiteName)
                dismiss()
            }

        }
    }


    interface ResultCallBack {
        fun onResultSure(id: String, name: String)
    }

}
