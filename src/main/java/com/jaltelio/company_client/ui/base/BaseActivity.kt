/*
 * Base for the app's activities: it registers each instance with ActivityManager in onCreate and
 * removes it in onDestroy. It also gathers shared helpers for toasts, hiding the soft keyboard,
 * opening screens or the dialer without a transition animation, and lazily built loading dialogs.
 * Rx subscriptions passed to addDisposables go into one CompositeDisposable, which onDestroy
 * clears along with dismissing any loading dialog still showing.
 */
package com.jaltelio.company_client.ui.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.company_client.MyApplication
import com.jaltelio.company_client.utils.ActivityManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    /** Loading对话框 */
    val loadingDialog: Dialog by lazy {
        DialogUtil.loadingDialog(this)
    }

    /** Loading对话框，有文字 */
    val loadingTextDialog: Dialog by lazy {
        DialogUtil.loadingTextDialog(this, "请求中...")
    }

    /** RxJava订阅管理容器 */
    private val mCompositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with finishActivity in onDestroy, so the manager holds each activity only while
        // it is alive.
        ActivityManager.getAppManager().addActivity(this)
    }

    /**
     * 显示toast
     */
    fun toast(message: Any, duration: Int = Toast.LENGTH_SHORT): Toast {
        // Built on the application context rather than this activity; the returned Toast lets
        // callers cancel it.
        val toast = Toast.makeText(MyApplication.context, message.toString(), duration)
        toast.show()
        return toast
    }

    /**
     * 关闭软键盘
     */
    fun closeInputKeyboard(view:View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 跳转页面
     */
    fun forward(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
        //禁用跳转动画
        overridePendingTransition(0,0)
    }

    /**
     * 添加订阅
     */
    fun addDisposables(subscribe: Disposable?) {
        // A null subscription is ignored, so callers can pass a subscribe result straight in.
        if (null != subscribe) {
            mCompositeDisposable.add(subscribe)
        }
    }

    /**
     * 拨打电话
     */
    fun callPhone(phone: String?) {
        // A null or empty number returns before any intent is started.
        if (phone.isNullOrEmpty()) {
            return
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}")))
        //禁用跳转动画
        overridePendingTransition(0,0)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.getAppManager().finishActivity(this)
        // clear() disposes every held subscription but leaves the container usable, so isDisposed
        // stays false.
        if (!mCompositeDisposable.isDisposed) { //取消订阅
            mCompositeDisposable.clear()
        }
        if (loadingDialog.isShowing) { //销毁对话框
            loadingDialog.dismiss()
        }
        if (loadingTextDialog.isShowing) {
            loadingTextDialog.dismiss()
        }
    }

}
