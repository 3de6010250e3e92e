/*
 * Shows the account-cancellation screen: it sets the shared header title, makes the header's back
 * button visible and wires a button that passes a fixed number to callPhone, a method inherited
 * from BaseActivity.
 */
package com.jaltelio.company_client.ui.modular.person_info

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseActivity

/**
 *  Describe :注销用户
 */
class CloseAccActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_acc)

        findViewById<TextView>(R.id.tv_title).text = "账号注销"
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // No cancellation request is made in this activity; the only action it offers is placing a
        // call through the inherited callPhone helper.
        findViewById<Button>(R.id.btn_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callPhone("000-00000000")
            }
        })
    }
}
