/*
 * Application entry point that stores itself and the screen size in companion fields for global
 * access, then configures libraries at startup. Push and map SDK setup run only when
 * DataServer.mReadPrivacyAgreement is true. The default pull-to-refresh header and footer are
 * always registered.
 */
package com.jaltelio.company_client

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import cn.jiguang.api.JCoreInterface
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.amap.api.maps.MapsInitializer
import com.jaltelio.company_client.data.DataServer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlin.properties.Delegates

class MyApplication : MultiDexApplication () {
    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException, as
         * Delegates.notNull does for unset values.
         */
        var context: MyApplication by Delegates.notNull()
            private set
        var widthPixels = 0
        var heightPixels =0

    }

    override fun onCreate() {
        super.onCreate()
        context = this
        // The sizes are read once here and are not updated again by this class.
        widthPixels = resources.displayMetrics.widthPixels
        heightPixels = resources.displayMetrics.heightPixels
        MultiDex.install(this)

        if (DataServer.mReadPrivacyAgreement) {//判断是否同意隐私协议
            initJPush()
        }

        initSmartRefreshLayout()

        if (DataServer.mReadPrivacyAgreement) {//判断是否同意隐私协议
            MapsInitializer.updatePrivacyShow(this, true, true)
            MapsInitializer.updatePrivacyAgree(this, true)
        }
    }

    /*初始化极光sdk*/
    private fun initJPush() {
        // Disables wake-up, turns on the SDK's debug logging, initializes push and then grants
        // data collection authorization.
        JCoreInterface.setWakeEnable(context, false)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        JCollectionAuth.setAuth(context, true)
    }


    /**
     * 设置默认的刷新头和加载尾
     */
    private fun initSmartRefreshLayout() {
        // Registers static default creators, so SmartRefreshLayouts built afterwards without their
        // own header or footer get these. The header creator also sets the layout's primary
        // colors.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.colorBackground, R.color.colorBlack)
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }
}
