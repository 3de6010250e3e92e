package com.jaltelio.company_client.ui.pop

import android.content.Context
import android.widget.DatePicker
import android.widget.TextView
import com.jaltelio.company_client.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * Bottom date picker: sure hands the picked day, "yyyy-MM-dd", to the ResultCallBack and closes.
 */
class TimePopupView(context: Context) : BottomPopupView(context) {

    private var resultCallBack: ResultCallBack? = null

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.resultCallBack = resultCallBack
    }

    interface ResultCallBack {
        fun onResultSure(result: String)
    }

    override fun getImplLayoutId() = R.layout.popup_time

    override fun onCreate() {
        super.onCreate()
        val datePicker = findViewById<DatePicker>(R.id.date_picker)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            resultCallBack?.onResultSure("%d-%02d-%02d".format(datePicker.year, datePicker.month + 1, datePicker.dayOfMonth))
            dismiss()
        }
    }
}
