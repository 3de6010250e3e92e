/*
 * Shows a text with every non-overlapping occurrence of a keyword drawn in a given colour.
 */
package com.jaltelio.common_library.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView that can show a text with each occurrence of a keyword in another colour. */
class SpanTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setSpecifiedTextsColor(text: String, keyword: String, color: Int) {
        val span = SpannableString(text)
        // An empty keyword is skipped, because indexOf finds it at every position and the index
        // would never advance.
        if (keyword.isNotEmpty()) {
            var index = text.indexOf(keyword)
            while (index >= 0) {
                span.setSpan(ForegroundColorSpan(color), index, index + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search resumes after the end of each match, so keyword "aa" in "aaa" colours
                // only the first two characters.
                index = text.indexOf(keyword, index + keyword.length)
            }
        }
        setText(span)
    }
}
