/*
 * Bottom sheet with a date picker and a 24-hour time picker. Sure formats both into one string for
 * the callback from setResultCallBack and closes the sheet; with no callback set, Sure just
 * closes.
 */
package com.jaltelio.company_client.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R

/**
 * Picks a date and a time; the callback gets them as "yyyy-MM-dd HH:mm".
 */
class TimePickView(bottomMargin: Int) : BaseBottomDialogFragment(ScreenUtils.dpToPx(5), bottomMargin) {

    private var resultCallBack: ((String) -> Unit)? = null

    fun setResultCallBack(callBack: (String) -> Unit) {
        resultCallBack = callBack
    }

    override fun getLayoutRes() = R.layout.view_time_pick

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val timePicker = view.findViewById<TimePicker>(R.id.timePicker)
        timePicker.setIs24HourView(true)
        view.findViewById<View>(R.id.tvSure).setOnClickListener {
            val date = view.findViewById<DatePicker>(R.id.datePicker)
            // DatePicker months are 0-based, hence +1, and every field is zero-padded. March
            // (month index 2), day 5 at 9:07 becomes "-03-05 09:07"; no seconds are added.
            resultCallBack?.invoke(String.format("%04d-%02d-%02d %02d:%02d",
                date.year, date.month + 1, date.dayOfMonth, timePicker.hour, timePicker.minute))
            dismiss()
        }
    }
}
