/*
 * Bottom dialog that fills its layout with an enterprise's name, registered address, contact and
 * phone from the given model. Tapping the "more" row opens the enterprise detail screen for entId.
 * An optional listener hears false once the view is created and true when the dialog is destroyed.
 */
package com.jaltelio.company_client.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.EntInfoModel
import com.jaltelio.company_client.ui.modular.monitor_realtime.activity.EnterpriseDetailActivity

/**
 * 企业信息
 *
 */
class EntInfoView(private var entId: String, private val entInfoModel: EntInfoModel, bottomMargin: Int) : BaseBottomDialogFragment(ScreenUtils.dpToPx(5), bottomMargin) {

    /**
     * Stays null until setOnHiddenChangedListener is called, and must be set before onViewCreated
     * to hear the false notice.
     */
    private var mHiddenChangedListener: OnHiddenChangedListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.view_ent_info
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (null != mHiddenChangedListener) {
            mHiddenChangedListener!!.onHiddenChanged(false)
        }
        showEntInfo()
    }

    /**
     * Called only from onViewCreated, so requireView already has a view to return.
     */
    private fun showEntInfo() {
        val data = entInfoModel.data
        requireView().findViewById<TextView>(R.id.tvId).text = data.name
        requireView().findViewById<TextView>(R.id.tvAddress).text = data.registeredAddress
        requireView().findViewById<TextView>(R.id.tvPerson).text = data.contact
        requireView().findViewById<TextView>(R.id.tvPhone).text = data.contactPhone
        requireView().findViewById<LinearLayout>(R.id.lay_more).setOnClickListener {
            val intent = Intent(context, EnterpriseDetailActivity::class.java)
            // The detail screen receives the enterprise id under the extra key "id".
            intent.putExtra("id", entId)
            context?.startActivity(intent)
        }
    }

    override fun onDestroy() {
        // Sends true before super.onDestroy runs.
        if (null != mHiddenChangedListener) {
            mHiddenChangedListener!!.onHiddenChanged(true)
        }
        super.onDestroy()
    }

    fun setOnHiddenChangedListener(hiddenChangedListener: OnHiddenChangedListener) {
        mHiddenChangedListener = hiddenChangedListener
    }

    interface OnHiddenChangedListener {
        fun onHiddenChanged(hidden: Boolean)
    }
}
