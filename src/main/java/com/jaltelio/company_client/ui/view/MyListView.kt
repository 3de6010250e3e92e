package com.jaltelio.company_client.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** A ListView as tall as all its rows, for use inside a scrolling page. */
class MyListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
