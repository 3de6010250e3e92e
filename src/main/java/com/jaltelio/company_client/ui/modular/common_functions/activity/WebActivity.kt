/*
 * Single-screen WebView page whose title and address come from the launching intent; the back
 * button returns to the previous screen.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

/**
 * 网页（用户协议、隐私条款）：标题和地址来自 extras "title" 和 "url"
 */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        tv_back.setOnClickListener { onBackPressed() }
        tv_title.text = intent.getStringExtra("title")
        // JavaScript is turned on before loading, and a missing url extra is replaced by an empty
        // string rather than null.
        web.settings.javaScriptEnabled = true
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
