/*
 * Drop-down popup with a partial shadow that lists order state strings, marks selectedValue
 * through OrderStateAdapter and forwards item clicks to the given listener.
 */
package com.jaltelio.company_client.ui.dialog

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.impl.PartShadowPopupView
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.adapter.OrderStateAdapter

class OrderStatePick(context: Context, private val selectedValue: String?, private val list: List<String>, private val listener: OnItemClickListener?) : PartShadowPopupView(context) {


    override fun onCreate() {
        super.onCreate()
        // The adapter gets a new mutable copy, so changes it makes do not reach the caller's list.
        val adapter = OrderStateAdapter(list.toMutableList(), selectedValue)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        adapter.setSelectedValue(selectedValue)
        adapter.setOnItemClickListener(listener)
    }

    override fun getMaxHeight(): Int {
        // Caps the popup at half the screen height using integer division, so a 1921 px screen
        // gives 960.
        return ScreenUtils.getScreenHeight() * 1 / 2
    }

    override fun getImplLayoutId() = R.layout.order_state_pick


}
