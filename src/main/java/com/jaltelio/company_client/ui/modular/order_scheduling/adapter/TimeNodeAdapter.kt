/*
 * Binds the timeline of a delivery task, one TaskTimeNode per row in list order. convert maps
 * currentState to a fixed description and shows the node's time through TimeUtils in separate date
 * and time views. For three states it also shows how long the previous stage took. It reads that
 * duration from the node one position earlier in data, so the order of data matters. The first row
 * hides its top divider and any duration.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.common_library.utils.TimeUtils
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.TaskTimeNode

class TimeNodeAdapter(data:MutableList<TaskTimeNode>)
    : BaseQuickAdapter<TaskTimeNode, BaseViewHolder>(R.layout.time_item_node,data) {

    override fun convert(holder: BaseViewHolder, item: TaskTimeNode) {
        val currentState = item.currentState
        val startTime = item.startTime
        val endTime = item.endTime

        val tvDate = holder.getView<TextView>(R.id.tvDate)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvStateDesc = holder.getView<TextView>(R.id.tvStateDesc)
        val time = holder.getView<TextView>(R.id.time)
        // States 0 and 1 take their time from endTime, and states 2 through 10 use startTime.
        // Values outside 0 to 10 set none of the four views.
        when(currentState) {
            0 -> {
                tvStateDesc.text = "车辆已安排"
                tvDate.text = TimeUtils.getDate(endTime)
                tvTime.text = TimeUtils.getTime(endTime)
                // Only states 1, 3 and 4 show the duration line; every other known state hides it.
                time.visibility = View.GONE
            }

            1 -> {
                tvStateDesc.text = "已完成生产"
                tvDate.text = TimeUtils.getDate(endTime)
                tvTime.text = TimeUtils.getTime(endTime)
                // The duration shown belongs to the previous node. For example, at position 3 with
                // state 1 the text uses data[2].duration. Position 0 has no earlier node, so the
                // line is hidden.
                val layoutPosition = holder.layoutPosition
                if (layoutPosition > 0) {
                    time.visibility = View.VISIBLE
                    // The raw duration is joined between the label and the minutes unit, so a
                    // duration of 12 reads as the label, then 12, then the unit.
                    time.text = "生产耗时" + data[layoutPosition - 1].duration + "分钟"
                } else {
                    time.visibility = View.GONE
                }
            }

            2 -> {
                tvStateDesc.text = "到达装料口"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                time.visibility = View.GONE
            }

            3 -> {
                tvStateDesc.text = "已完成装料，开始运输"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                // Same rule as state 1, with a loading label in place of the production one.
                val layoutPosition = holder.layoutPosition
                if (layoutPosition > 0) {
                    time.visibility = View.VISIBLE
                    time.text = "装料耗时" + data[layoutPosition - 1].duration + "分钟"
                } else {
                    time.visibility = View.GONE
                }
            }

            4 -> {
                tvStateDesc.text = "到达目的地"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                // Same rule again, here reporting the transport time taken from the previous node.
                val layoutPosition = holder.layoutPosition
                if (layoutPosition > 0) {
                    time.visibility = View.VISIBLE
                    time.text = "运输时长" + data[layoutPosition - 1].duration + "分钟"
                } else {
                    time.visibility = View.GONE
                }
            }

            5 -> {
                tvStateDesc.text = "已签收"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                time.visibility = View.GONE
            }

            6 -> {
                tvStateDesc.text = "已拒收"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                time.visibility = View.GONE
            }

            7 -> {
                tvStateDesc.text = "已终止"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                time.visibility = View.GONE
            }

            8 -> {
                tvStateDesc.text = "开始卸料"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                time.visibility = View.GONE
            }

            9 -> {
                tvStateDesc.text = "已完成卸料,开始返程"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                time.visibility = View.GONE
            }

            10 -> {
                tvStateDesc.text = "任务完成"
                tvDate.text = TimeUtils.getDate(startTime)
                tvTime.text = TimeUtils.getTime(startTime)
                time.visibility = View.GONE
            }
        }
        val dividerTop = holder.getView<View>(R.id.dividerTop)
        // The first row has no node above it, so its top divider is hidden.
        if (holder.layoutPosition == 0) {
            dividerTop.visibility = View.GONE
        }
    }
}
