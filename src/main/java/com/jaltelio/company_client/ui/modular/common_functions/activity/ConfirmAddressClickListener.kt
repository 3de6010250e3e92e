/*
 * On confirm, copies the pending area name and code from the Ref holders into the activity. It
 * then rewrites the tv_address text and closes the popup.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.view.View
import android.widget.TextView

import com.jaltelio.company_client.R

import kotlin.jvm.internal.Ref

class ConfirmAddressClickListener(
    private val popup: RecordApprovalActivity.BottomPopAreaView,
    val tempCountryName: Ref.ObjectRef<String>, val tempCountryCode: Ref.ObjectRef<String>
) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.activity.countryName = tempCountryName.element
        popup.activity.countryCode = tempCountryCode.element
        val addressView = popup.activity.findViewById<TextView>(R.id.tv_address)
        // Province, city and area names are joined directly, with no separator between them.
        addressView.text = popup.activity.provinceName + popup.activity.cityName + popup.activity.countryName
        popup.dismiss()
    }
}
