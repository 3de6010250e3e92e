package com.jaltelio.company_client.ui.dialog

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.impl.PartShadowPopupView
import com.jaltelio.common_library.utils.ScreenUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.ui.adapter.PickStateAdapter

/**
 * Drop-down list popup for picking an online state; list and ids are passed to the adapter side by
 * side, and clicks go to the caller's listener.
 */
class VehOnlineStatePick(
    context: Context,
    private val selectedValue: String?,
    private val list: List<String>,
    private val ids: List<String>,
    private val listener: OnItemClickListener?
) : PartShadowPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        val adapter = PickStateAdapter(list.toMutableList(), ids.toMutableList(), selectedValue)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        adapter.setSelectedValue(selectedValue)
        adapter.setOnItemClickListener(listener)
    }

    override fun getMaxHeight(): Int {
        // Caps the popup at half the screen height; longer lists scroll inside the RecyclerView.
        return ScreenUtils.getScreenHeight() * 1 / 2
    }

    override fun getImplLayoutId(): Int = R.layout.order_state_pick
}
