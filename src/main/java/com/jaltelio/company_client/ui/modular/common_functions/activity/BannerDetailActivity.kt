/*
 * Shows a web page, whose address comes in the "url" intent extra, in a WebView under a back
 * button and a fixed title. onCreate inflates the layout and then calls initView. initView
 * configures the WebView settings, attaches a progress listener that shows or hides the inherited
 * loading dialog, and starts the load last.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_banner_detial.*

class BannerDetailActivity : BaseActivity() {
    private var title: String? = null
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner_detial)
        initView()
    }

    private fun initView() {
        // A missing extra leaves url null, and the load call at the end of initView then gets an
        // empty string.
        url = intent.getStringExtra("url")

        imgBack.setOnClickListener { onBackPressed() }
        tvTitle.text = "详情"
        web.settings.javaScriptEnabled = true
        web.settings.useWideViewPort = true
        web.settings.loadWithOverviewMode = true
        web.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Cached content is used whenever it exists, even if stale, and the network is used only
        // when nothing is cached.
        web.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        //设置允许访问文件数据
        web.settings.allowFileAccess = true
        //使页面获得焦点
        web.settings.setNeedInitialFocus(true)
        // 设置支持JS及自动打开窗口
        web.settings.javaScriptCanOpenWindowsAutomatically = true
        // 设置可以加载图片资源
        web.settings.loadsImagesAutomatically = true
        // 设置WebView支持中文编码
        web.settings.defaultTextEncodingName = "utf-8"
        // 设置默认的显示字体大小
        web.settings.defaultFontSize = 20
        web.settings.minimumFontSize = 12
        //设置网页显示的进度条
        web.webChromeClient = object : WebChromeClient() {
            // Each report below 100 shows the loading dialog and a report of 100 dismisses it, so
            // reports of 10, 60 and 100 leave it hidden once the page completes.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    loadingDialog.dismiss()
                } else {
                    loadingDialog.show()
                }
            }
        }
        // The chrome client is set before this call, so the earliest progress reports already
        // drive the dialog.
        web.loadUrl(url?:"")
    }
}
