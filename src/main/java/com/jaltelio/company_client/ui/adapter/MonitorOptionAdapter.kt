package com.jaltelio.company_client.ui.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.OptionBean

/**
 * The layers of the monitor map's drawer (DataServer.getOptionList()). A row's check box toggles
 * its OptionBean.status; [flags] joins the flags of the checked layers ("3421" with all four).
 */
class MonitorOptionAdapter(list: List<OptionBean>) :
    BaseQuickAdapter<OptionBean, BaseViewHolder>(R.layout.item_monitor_option, list.toMutableList()) {

    /**
     * One builder is reused by every read of flags and cleared first, so a read never carries over
     * the previous result.
     */
    private val sb by lazy { StringBuilder() }

    /**
     * The flags follow list order, not the order they were ticked. With nothing checked the result
     * is "".
     */
    val flags: String
        get() {
            sb.clear()
            data.filter { it.status }.forEach { sb.append(it.flag) }
            return sb.toString()
        }

    /** The flags of every layer, whatever is checked. */
    val defaultFlags: String
        get() = data.joinToString("") { it.flag.toString() }

    override fun convert(holder: BaseViewHolder, item: OptionBean) {
        val box = holder.getView<CheckBox>(R.id.cbOption)
        // The listener is cleared before isChecked is set. Otherwise a recycled box's old listener
        // would write this row's state into the previous item.
        box.setOnCheckedChangeListener(null)
        box.text = item.value
        box.isChecked = item.status
        box.setOnCheckedChangeListener { _, checked -> item.status = checked }
    }
}
