/*
 * Lets a text listener override only afterTextChanged, since the other two TextWatcher callbacks
 * get empty default bodies here.
 */
package com.jaltelio.common_library.interfaces

import android.text.Editable
import android.text.TextWatcher

interface MyTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?)
}
