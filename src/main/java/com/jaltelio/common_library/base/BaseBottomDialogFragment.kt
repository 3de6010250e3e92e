/*
 * Shows a subclass's layout as a dialog pinned to the bottom of the window. onCreateView inflates
 * getLayoutRes(), and onStart, which runs each time the dialog becomes visible, sizes the window
 * from the overridable getters.
 */
package com.jaltelio.common_library.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment

/**
 * A dialog that shows getLayoutRes() at the bottom of the window, [leftRightMargin] in from each side
 * and [bottomMargin] above the bottom edge.
 */
abstract class BaseBottomDialogFragment(
    private val leftRightMargin: Int = 0,
    private val bottomMargin: Int = 0
) : DialogFragment() {

    abstract fun getLayoutRes(): Int

    /**
     * Overrides may return MATCH_PARENT or a pixel height, which onStart applies as it is.
     */
    open fun getHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    open fun getLeftRightMargin(): Int = leftRightMargin

    open fun getBottomMargin(): Int = bottomMargin

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onStart() {
        super.onStart()
        // Nothing is sized when the fragment shows no dialog.
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        // Both margins are in pixels, e.g. a screen 1080 px wide with a 40 px margin gives a width
        // of 1000.
        params.width = resources.displayMetrics.widthPixels - 2 * getLeftRightMargin()
        params.height = getHeight()
        // With BOTTOM gravity, y moves the window up from the bottom edge.
        params.y = getBottomMargin()
        window.attributes = params
    }

    fun toast(message: String) {
        Toast.makeText(requireContext().applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
