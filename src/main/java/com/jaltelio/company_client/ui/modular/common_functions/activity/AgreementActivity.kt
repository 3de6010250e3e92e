/*
 * Shows a fixed agreement web page in a WebView with a back button. onCreate inflates the layout
 * first. It then calls initDefaultShowView, which sets the WebView options before loading the page
 * so they apply to that load.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.os.Bundle
import android.webkit.WebSettings
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseActivity() {

    //--------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        // This must run after setContentView, because tv_back and web are synthetic references
        // into the inflated layout.
        initDefaultShowView()
    }

    //--------------------------------------------------------------------------------------------------
    private fun initDefaultShowView() {
        tv_back.setOnClickListener { onBackPressed() }
        web.settings.javaScriptEnabled = true
        // 1.设置自适应屏幕，两者合用
        web.settings.useWideViewPort = true //将图片调整到适合WebView的大小
        web.settings.loadWithOverviewMode = true // 缩放至屏幕的大小

        web.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 支持内容重新布局
        // With LOAD_NO_CACHE the page is fetched from the network on every open and is never
        // served from the WebView cache.
        web.settings.cacheMode = WebSettings.LOAD_NO_CACHE // 不加载缓存内容
        web.settings.allowFileAccess = true // 设置可以访问文件
        // 输入框如果类型是text  默认支持弹出软件盘   如果不支持  设置此属性
        web.settings.setNeedInitialFocus(true) //当webview调用requestFocus时为webview设置节点
        // 设置网页访问允许自动通过window.open()打开，js生效
        web.settings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        web.settings.loadsImagesAutomatically = true //支持自动加载图片
        web.settings.defaultTextEncodingName = "utf-8"// 设置编码格式

        // 设置字體大小
        web.settings.defaultFontSize = 20 // 设置默认字体大小
        web.settings.minimumFontSize = 12 // 设置最小字号
        // This call comes after all settings are applied, so the first load already uses them.
        web.loadUrl("https://apk.company.example/agreement/agreement.html?type=0")
    }

}
