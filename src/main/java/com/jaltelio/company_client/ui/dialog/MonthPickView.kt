/*
 * Bottom sheet with year and month number pickers that reports the chosen month as a whole-month
 * range. The year picker spans the current year and the five before it, and both pickers start on
 * today. Sure builds the first-day and last-day strings, passes them to the callback set by
 * setResultCallBack, then closes. Without a callback, Sure only closes.
 */
package com.jaltelio.company_client.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.NumberPicker

import com.jaltelio.common_library.base.BaseBottomDialogFragment
import com.jaltelio.company_client.R

import java.util.Calendar

/**
 * 底部弹窗选择年月，确定后回调该月的开始、结束时间（yyyy-MM-dd HH:mm:ss）和显示文字（yyyy-MM）。
 */
class MonthPickView(bottomMargin: Int) : BaseBottomDialogFragment(0, bottomMargin) {

    private var mResultCallBack: ResultCallBack? = null

    override fun getLayoutRes(): Int = R.layout.view_month_pick

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val now = Calendar.getInstance()
        val npYear = view.findViewById<NumberPicker>(R.id.npYear)
        // Six selectable years: a current year Y gives Y-5 through Y.
        npYear.minValue = now.get(Calendar.YEAR) - 5
        npYear.maxValue = now.get(Calendar.YEAR)
        npYear.value = now.get(Calendar.YEAR)
        val npMonth = view.findViewById<NumberPicker>(R.id.npMonth)
        npMonth.minValue = 1
        npMonth.maxValue = 12
        // Calendar months are 0-based and the picker is 1-based, hence +1 here and -1 when
        // building the result.
        npMonth.value = now.get(Calendar.MONTH) + 1

        view.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tvSure).setOnClickListener {
            val month = Calendar.getInstance().apply { set(npYear.value, npMonth.value - 1, 1) }
            val showTime = String.format("%d-%02d", npYear.value, npMonth.value)
            // This is the real length of the chosen month, leap years included, so February of a
            // leap year ends on "-02-29 23:59:59".
            val lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH)
            mResultCallBack?.onResultSure("$showTime-01 00:00:00", String.format("%s-%02d 23:59:59", showTime, lastDay), showTime)
            dismiss()
        }
    }

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        mResultCallBack = resultCallBack
    }

    interface ResultCallBack {
        fun onResultSure(begin: String, end: String, showTime: String)
    }
}
