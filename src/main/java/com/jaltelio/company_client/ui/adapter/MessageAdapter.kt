/*
 * Binds each message row. The type code picks the category label, readState drives the unread
 * marker, and the content and date fill the other fields, with the date formatted by
 * TimeUtils.displayTime.
 */
package com.jaltelio.company_client.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.MessageItem

/**
 * @Description: 消息
 */

class MessageAdapter(data: MutableList<MessageItem>) :
    BaseQuickAdapter<MessageItem, BaseViewHolder>(R.layout.item_fragment_message, data) {

    override fun convert(holder: BaseViewHolder, item: MessageItem) {

        // Codes 1 to 8 and 25 to 27 each set a fixed label; any other code leaves tvType
        // untouched.
        when(item.type){
            1->{
                //超速报警
                holder.setText(R.id.tvType,"超速报警")
            }
            2->{
                holder.setText(R.id.tvType,"违反管控")
            }
            3->{
                holder.setText(R.id.tvType,"洒料报警")
            }
            4->{
                holder.setText(R.id.tvType,"偏离路线")
            }
            5->{
                holder.setText(R.id.tvType,"企业备案")
            }
            6->{
                holder.setText(R.id.tvType,"通行证")
            }
            7->{
                holder.setText(R.id.tvType,"砂浆罐报警")
            }
            8->{
                holder.setText(R.id.tvType,"平台临期提醒")
            }
            25->{
                holder.setText(R.id.tvType,"订单通知")
            }
            26->{
                holder.setText(R.id.tvType,"任务通知")
            }
            27->{
                holder.setText(R.id.tvType,"公告")
            }
            else->{

            }




        }

        val imgUnRead=holder.getView<ImageView>(R.id.imgUnRead)
        // Only readState 0 counts as unread; any other value hides the marker.
        if (item.readState==0){
            imgUnRead.visibility=View.VISIBLE
        }else{

            imgUnRead.visibility=View.GONE
        }
        holder.setText(R.id.tvContent,item.content)
        // The raw date is passed to TimeUtils.displayTime, which produces the shown text.
        holder.setText(R.id.tvTime, TimeUtils.displayTime(item.date))
    }
}
