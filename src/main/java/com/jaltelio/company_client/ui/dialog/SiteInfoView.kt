/*
 * Shows one site's name, address, building unit, contact person and phone in a bottom dialog,
 * built from the model passed to the constructor. It passes 5 dp rather than 0 to the base class
 * and makes no network call. The hidden-changed listener is told false once the view is created
 * and true in onDestroy, so it must be set before the view is built to see both calls.
 */
package com.jaltelio.company_client.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.SiteInfoModel

class SiteInfoView(private var siteInfoModel: SiteInfoModel,bottomMargin: Int) : BaseBottomDialogFragment(ScreenUtils.dpToPx(5), bottomMargin) {

    private var mHiddenChangedListener: OnHiddenChangedListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.view_site_info
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHiddenChangedListener?.onHiddenChanged(false)
        showSiteInfo()
    }

    private fun showSiteInfo(){
        // Every field comes straight from siteInfoModel.data, and nothing refreshes if the model
        // changes after the view is built.
        requireView().findViewById<TextView>(R.id.tvId).text = siteInfoModel.data.name
        requireView().findViewById<TextView>(R.id.tvAddress).text = siteInfoModel.data.address
        requireView().findViewById<TextView>(R.id.tvBuildUnit).text = siteInfoModel.data.buildingUnit
        requireView().findViewById<TextView>(R.id.tvPerson).text = siteInfoModel.data.contacts
        requireView().findViewById<TextView>(R.id.tvPhone).text = siteInfoModel.data.contactPhone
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

}
