package com.jaltelio.common_library.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets an EditText hold a number of at most [integerDigits] digits before the point and
 * [decimalDigits] after it; an edit that would break this is refused.
 */
class DecimalDigitsInputFilter(private val integerDigits: Int, private val decimalDigits: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // This checks the text as it would be after the edit, so pastes and mid-text deletions are
        // caught too.
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val regex = Regex("\\d{0,$integerDigits}(\\.\\d{0,$decimalDigits})?")
        // null accepts the edit and "" drops it. Example with (3, 2): "123.45" passes, "1234" is
        // refused, "." passes.
        return if (result.matches(regex)) null else ""
    }
}
