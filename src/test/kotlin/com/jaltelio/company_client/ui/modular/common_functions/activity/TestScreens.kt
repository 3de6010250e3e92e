package com.jaltelio.company_client.ui.modular.common_functions.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaltelio.company_client.TestLooper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** What the pass, repair and filing tests share: waiting with layout passes, rows, pictures, toasts. */
object TestScreens {
    /** Idles the main looper, its frames (layout) and short animations included, until [done] holds. */
    fun until(done: () -> Boolean) = TestLooper.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /** The row at adapter position [position], once laid out. */
    fun RecyclerView.row(position: Int): View {
        until { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Starts the activity [from] started last (with its extras), as the system would. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == T::class.java.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Taps [addCell] of [screen]'s picture grid and answers the picker it opens, as PictureSelector does,
     * with one picked picture. The picker ignores a tap within 800 ms of its last one, by a clock that
     * starts again with each test: that last time is forgotten first.
     */
    fun pickPicture(screen: Activity, addCell: View, name: String) {
        TestLooper.forgetLastTaps()
        addCell.performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        val file = File.createTempFile(name, ".png").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val media = LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/png" }
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
    }

    /** The result [screen] finished with, handed to [caller] for its request. */
    fun returnResult(screen: Activity, caller: Activity, request: Intent) =
        shadowOf(caller).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /** Pulls the list up for its next page, as the footer does. */
    fun SmartRefreshLayout.loadMore() = (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
        .apply { isAccessible = true }.get(this) as OnLoadMoreListener).onLoadMore(this)

    val SmartRefreshLayout.noMoreData: Boolean
        get() = SmartRefreshLayout::class.java.getDeclaredField("mFooterNoMoreData").apply { isAccessible = true }.getBoolean(this)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
