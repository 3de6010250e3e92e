/*
 * Base for the app's fragments: it calls the subclass's initView once the view exists. It also
 * offers toast, keyboard-hiding, animation-free navigation and Rx subscription helpers that mirror
 * the activity base. Collected subscriptions are cleared in onDestroy before the superclass call
 * runs.
 */
package com.jaltelio.company_client.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.jaltelio.company_client.MyApplication

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {

    /** RxJava订阅管理容器 */
    private val mCompositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Runs from onViewCreated, so the fragment's view hierarchy is already inflated when
     * subclasses set it up here.
     */
    abstract fun initView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * 显示toast
     */
    fun toast(message: Any, duration: Int = Toast.LENGTH_SHORT): Toast {
        val toast = Toast.makeText(MyApplication.context, message.toString(), duration)
        toast.show()
        return toast
    }

    /**
     * 关闭软键盘
     */
    fun closeInputKeyboard(view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 跳转页面
     */
    fun forward(clazz: Class<*>) {
        // The hosting activity overrides the transition only when activity is non-null; otherwise
        // just the start happens.
        startActivity(Intent(context, clazz))
        //禁用跳转动画
        activity?.overridePendingTransition(0, 0)
    }

    /**
     * 添加订阅
     */
    fun addDisposables(subscribe: Disposable?) {
        if (null != subscribe) {
            // A null subscription is skipped, and non-null ones stay held until onDestroy clears
            // them.
            mCompositeDisposable.add(subscribe)
        }
    }

    override fun onDestroy() {
        // Uses clear rather than dispose, so the container could still accept subscriptions
        // afterwards.
        if (!mCompositeDisposable.isDisposed) { //取消订阅
            mCompositeDisposable.clear()
        }
        super.onDestroy()
    }
}
