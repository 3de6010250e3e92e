/*
 * Shows each DataDevice's equipment number and, going by its tag, styles the row either plain
 * black or with an arrow and blue text. Visibility and colour are set on every bind, so recycled
 * rows keep no earlier styling.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.DataDevice

class DeviceNoAdapter(layoutResId: Int, data: MutableList<DataDevice>) : BaseQuickAdapter<DataDevice, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: DataDevice) {
        val tv = helper.getView<TextView>(R.id.tv_equipmentNo)
        val iv = helper.getView<ImageView>(R.id.image_arrow)
        // Only leading whitespace is dropped, so "  A12 " shows as "A12 ".
        tv.text = item.equipmentNo?.trimStart()
        // tag 0 hides the arrow; any other value shows it and turns the text blue.
        if (item.tag == 0){
            iv.visibility = View.GONE
            tv.setTextColor(context.resources.getColor(R.color.colorBlack))
        }else{
            iv.visibility = View.VISIBLE
            tv.setTextColor(Color.parseColor("#018AFF"))
        }

    }

}
