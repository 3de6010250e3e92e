/*
 * Shows a notice's detail page in a DSBridge web view and exposes JsApi, so the page can read the
 * user token and notice id and can open PDF links outside the app. The notice id comes from the
 * "id" intent extra, or is empty when the extra is missing, and is handed to JsApi before the page
 * loads. On destroy it posts an UnReadMessageEvent on the default EventBus.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface

import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.model.event.UnReadMessageEvent
import com.jaltelio.company_client.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_notice_detail.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import wendu.dsbridge.CompletionHandler

class NoticeDetailActivity : BaseActivity(), View.OnClickListener {
    private var noticeId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        initView()
    }
    private fun initView() {
        tv_title.text = "公告详情"
        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener(this)
        //支持JavaScript
        webview.settings.javaScriptEnabled = true
        noticeId = intent.getStringExtra("id") ?: ""
        // Registered with a null namespace before loadUrl, so the bridge methods exist by the time
        // the page calls them.
        webview.addJavascriptObject(JsApi(this, noticeId), null)
        webview.loadUrl("https://h5.notice-portal.example")

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                onBackPressed()
            }
            else -> {

            }
        }
    }

    /**
     * Keeps the activity context so that lookPdf can start a browser chooser from it.
     */
    class JsApi(context: Context, private val noticeId: String) {
        private val mContext: Context = context
        /**
         * 通过handler把token和公告id返回给网页。
         */
        @JavascriptInterface
        fun getDeviceInfo(`object`: Any?, handler: CompletionHandler<String?>) {
            // The reply has the shape {"data":{"token":…,"noticeId":…}}, sent back through the
            // page's handler as one JSON string.
            val item = JSONObject()
            item.put("token", DataServer.mUserToken)
            item.put("noticeId", noticeId)
            val value = JSONObject()
            value.put("data", item)
            handler.complete(value.toString())
        }
        @JavascriptInterface
        fun lookPdf(url: Any?) {
            openBrowser(mContext, url as String)
        }
        fun openBrowser(context: Context, url: String) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            // The chooser opens only if some installed app can handle the URL; otherwise the call
            // does nothing.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(UnReadMessageEvent())
    }
}
