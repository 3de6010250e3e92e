/*
 * Shows a task assignment screen titled "指派任务" whose only behavior is a visible back button that
 * returns to the previous screen.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.view.View
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_appoint_task.*

/**
 * @Description:指派任务
 */

class AppointedTaskActivity : BaseActivity(),  View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appoint_task)
        initDefaultShowView()
    }

    private fun initDefaultShowView() {
        tv_back.visibility = View.VISIBLE
        tv_title.text = "指派任务"
        tv_back.setOnClickListener(this)
    }

    // Only the back button is registered with this listener, so any other view id falls through
    // the when without effect.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
        }
    }

}
