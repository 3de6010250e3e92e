/*
 * Top-level Kotlin helpers, which Java callers reach through the class name set by `JvmName`. The
 * helpers are independent of one another: text colour, toasts, enable-state dimming, soft keyboard
 * control, dp/px conversion, screen size and character removal. `show` depends on the global
 * `MyApplication.context`. `dp2px`/`px2dp` use the system resources' density rather than a given
 * context.
 */
@file:JvmName("ExtensionKt")

package com.jaltelio.company_client.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.jaltelio.company_client.MyApplication

fun TextView.setTxtColor(context: Context?, @ColorRes colorRes: Int) {
    // A null context returns without changing the colour.
    context ?: return
    setTextColor(ContextCompat.getColor(context, colorRes))
}

/**
 * `Toast.makeText` needs a thread with a Looper, so call this from the main thread.
 */
fun String.show(length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(MyApplication.context, this, length).show()
}

/**
 * Disabled views are dimmed to half opacity as well as made non-interactive.
 */
fun View.setAlphaEnabled(enable: Boolean){
    if (enable){
        alpha = 1f
        isEnabled = true
    }else{
        alpha = 0.5f
        isEnabled = false
    }
}

/*
* 显示键盘
*/
fun Activity.showKeyboard() {

    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // 得到InputMethodManager的实例

    var view = currentFocus

    // When nothing has focus, a new focusable view is created and asked for focus so
    // `showSoftInput` has a target.
    if (view == null){
        view = View(this)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
}

/**
 * 隐藏键盘
 */
fun Activity.hideKeyboard() {
    val imm =
        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager // 得到InputMethodManager的实例
    // With nothing focused, the window token is taken from a throwaway view instead.
    imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
}

fun dp2px(dpValue: Float): Int {
    val scale = Resources.getSystem().displayMetrics.density
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
    return (dpValue * scale + 0.5f).toInt()
}

fun px2dp(pxValue: Float): Int {
    val scale = Resources.getSystem().displayMetrics.density
    // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which truncates to 10 dp.
    return (pxValue / scale + 0.5f).toInt()
}


fun Context.getScreenWidth(): Int {
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.widthPixels
}

fun Context.getScreenHeight(): Int {
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.heightPixels
}

/**
 * Returns a copy without any occurrence of `delStr`, for example "a-b-c".delete('-') gives "abc".
 * An empty receiver gives an empty result.
 */
fun String.delete(delStr: Char): String {
    var str = ""
    for (char in this){
        if (char != delStr){
            str += char
        }
    }
    return str
}
