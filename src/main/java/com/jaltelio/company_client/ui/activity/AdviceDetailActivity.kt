/*
 * Shows the page named by the "url" extra in a WebView under a fixed header, with a loading dialog
 * that follows page progress. Closing it also opens LoginActivity when DataServer.mUserToken is
 * empty and MainActivity otherwise. ADFlash_A finishes itself right after opening this page, so
 * this is how the user moves on.
 */
package com.jaltelio.company_client.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_banner_detial.*

class AdviceDetailActivity : BaseActivity() {

    private var url: String? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner_detial)

        initView()
    }

    private fun initView() {
        url = intent.getStringExtra("url")
        imgBack.setOnClickListener {
            finish()
        }
        tvTitle.text = "详情"
        web.settings.javaScriptEnabled = true // 设置使用够执行JS脚本
        web.settings.useWideViewPort = true// 设置此属性，可任意比例缩放
        web.settings.loadWithOverviewMode = true// 缩放至屏幕的大小
        web.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 支持内容重新布局
        // Cached resources are used whenever present, even if expired, and the network only
        // otherwise.
        web.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK//优先使用缓存
        web.settings.allowFileAccess = true//设置允许访问文件数据
        web.settings.setNeedInitialFocus(true) //当webview调用requestFocus时为webview设置节点
        web.settings.javaScriptCanOpenWindowsAutomatically = true//支持通过JS打开新窗口
        web.settings.loadsImagesAutomatically = true//支持自动加载图片
        web.settings.defaultTextEncodingName = "utf-8"//设置编码格式
        web.settings.defaultFontSize = 20
        web.settings.minimumFontSize = 12//设置 WebView 支持的最小字体大小，默认为 8
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Each progress update below 100 calls show again, and only 100 dismisses the
                // dialog.
                if (newProgress == 100) {
                    loadingDialog.dismiss()
                } else {
                    loadingDialog.show()
                }
            }
        }
        // A missing extra loads an empty URL rather than throwing.
        web.loadUrl(url ?: "")
    }


    // Overriding finish covers both the back image and the default system back, which calls
    // finish.
    override fun finish() {
        super.finish()
        if (TextUtils.isEmpty(DataServer.mUserToken)) {
            forward(LoginActivity::class.java)
        } else {
            forward(MainActivity::class.java)
        }
    }

}
