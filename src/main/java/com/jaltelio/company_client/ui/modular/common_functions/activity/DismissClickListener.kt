/*
 * Closes the bottom area popup on click without saving any pending selection.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.view.View

class DismissClickListener(private val popup: RecordApprovalActivity.BottomPopAreaView) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.dismiss()
    }
}
