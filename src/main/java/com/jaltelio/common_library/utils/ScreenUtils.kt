/*
 * Reads display metrics from the system Resources rather than an app Context. Sizes and density
 * therefore come from the device's default display configuration. The same density is used to
 * convert between dp and px.
 */
package com.jaltelio.common_library.utils

import android.content.res.Resources
import kotlin.math.roundToInt

object ScreenUtils {
    //获取手机的宽度px
    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    //获取手机的高度px
    fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

    //px转换成dp
    fun pxToDp(px: Float): Float {
        val scale = Resources.getSystem().displayMetrics.densityDpi.toFloat()
        // densityDpi/160 equals the density factor: 480 dpi gives 3, so 30px becomes 10dp. This
        // result is not rounded, unlike dpToPx.
        return px / (scale / 160)
    }

    //dp转换px
    fun dpToPx(dp: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Rounds to the nearest pixel: 1.5dp at density 2.75 is 4.125, which becomes 4.
        return (dp * scale).roundToInt()
    }

    //dp转换px
    fun dpToPx(dp: Int): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale).roundToInt()
    }

    //获取手机状态栏的高度px
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        // Looked up by name in the framework's "android" package. A lookup that finds nothing
        // returns 0, which leaves the height at 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = 0
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

}
