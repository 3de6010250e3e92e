/*
 * Binds announcement rows: the title, the publish time formatted by TimeUtils.displayTime, and an
 * unread marker.
 */
package com.jaltelio.company_client.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.NoticeItem

/**
 * @Description: 公告
 */

class NoticeAdapter(data: MutableList<NoticeItem>) :
    BaseQuickAdapter<NoticeItem, BaseViewHolder>(R.layout.item_fragment_notice, data) {

    override fun convert(holder: BaseViewHolder, item: NoticeItem) {
        val imgUnRead=holder.getView<ImageView>(R.id.imgUnRead)
        // A checkNum of 0 shows the unread marker; any other count hides it.
        if (item.checkNum==0){
            imgUnRead.visibility=View.VISIBLE
        }else{

            imgUnRead.visibility=View.GONE
        }
        // This title view id comes from the shared common_library resources, not from this
        // module's R.
        holder.setText(com.jaltelio.common_library.R.id.tvTitle,item.title)
        holder.setText(R.id.tvTime, TimeUtils.displayTime(item.publishTime))
    }
}
