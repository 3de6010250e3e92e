package com.jaltelio.company_client.ui.pop

import android.content.Context
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.lxj.xpopup.core.BottomPopupView
import com.jaltelio.company_client.R

/**
 * Bottom picker of a date and an hour:minute; 确定 hands back "yyyy-MM-dd HH:mm" and closes.
 */
class TimePopupViewHS(context: Context) : BottomPopupView(context) {

    private var mResultCallBack: ResultCallBack? = null

    override fun getImplLayoutId(): Int = R.layout.popup_time_hs

    override fun onCreate() {
        super.onCreate()
        val datePicker = findViewById<DatePicker>(R.id.datePicker)
        val timePicker = findViewById<TimePicker>(R.id.timePicker)
        timePicker.setIs24HourView(true)
        findViewById<TextView>(R.id.tv_time_sure).setOnClickListener {
            val result = String.format("%04d-%02d-%02d %02d:%02d", datePicker.year, datePicker.month + 1,
                datePicker.dayOfMonth, timePicker.hour, timePicker.minute)
            mResultCallBack?.onResultSure(result)
            dismiss()
        }
    }

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        mResultCallBack = resultCallBack
    }

    interface ResultCallBack {
        fun onResultSure(result: String)
    }
}
