/*
 * Binds each OrderData row of an order list: number, site, grade, volume, contact, one time line,
 * a coloured state label, and optional vehicle and finished-volume counts. The mShowCheckingOrder
 * flag, set through setShowCheckingOrder, picks which time is shown. Tapping a row's phone icon
 * passes its contact phone to callPhone, which opens the dialer.
 */
package com.jaltelio.company_client.ui.modular.order_scheduling.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.OrderData

class OrderAdapter(data: MutableList<OrderData>)
    : BaseQuickAdapter<OrderData, BaseViewHolder>(R.layout.order_item,data)  {

    /**
     * Chooses which time label and value convert shows. Changing it through setShowCheckingOrder
     * affects only rows bound afterwards.
     */
    private var mShowCheckingOrder : Boolean = false

    override fun convert(holder: BaseViewHolder, item: OrderData) {

        holder.setText(R.id.tvNo,item.orderNo)
        holder.setText(R.id.tvProject,item.siteName)
        // The grade gets a C prefix, so a grade of 30 reads C30.
        holder.setText(R.id.tvGrade,"C${item.grade}")
        holder.setText(R.id.tvCount,"${item.orderCubeCount}m³")
        holder.setText(R.id.tvUser,item.contact)
        if (mShowCheckingOrder) {
            holder.setText(R.id.tvTimeName,"浇筑时间:")
            holder.setText(R.id.tvTime,item.construcTime)
        } else {
            holder.setText(R.id.tvTimeName,"下单时间:")
            holder.setText(R.id.tvTime,item.createTime)
        }

        val outWork = holder.getView<LinearLayout>(R.id.outWork)
        val vehCount = holder.getView<TextView>(R.id.vehCount)
        val finishLayout = holder.getView<LinearLayout>(R.id.finishLayout)
        val finishCount = holder.getView<TextView>(R.id.tvOrderDoneCount)
        val tvState = holder.getView<TextView>(R.id.tvState)

        // Each of the six known states sets its own label and colour; any other value leaves the
        // text and colour the view already had.
        when(item.state) {
            0 -> {
                tvState.text = "待审核"
                tvState.setTextColor(context.resources.getColor(R.color.orderOrange))
            }
            1 -> {
                tvState.text = "计划安排中"
                tvState.setTextColor(context.resources.getColor(R.color.orderRed))
            }
            2 -> {
                tvState.text = "实验室配比中"
                tvState.setTextColor(context.resources.getColor(R.color.orderOrange))
            }
            3 -> {
                tvState.text = "调度中"
                tvState.setTextColor(context.resources.getColor(R.color.orderBlue))
            }
            4 -> {
                tvState.text = "已完成"
                tvState.setTextColor(context.resources.getColor(R.color.orderGreen))
            }
            5 -> {
                tvState.text = "已关闭"
                tvState.setTextColor(context.resources.getColor(R.color.orderRed))
            }
        }

        // A new listener replaces the old one on every bind, so a recycled row dials its current
        // item's number.
        holder.getView<ImageView>(R.id.imgPhone).setOnClickListener {
            callPhone(item.contactPhone)
        }

        val countTask = item.countTask
        // countTask is a string. For example, "3" shows the vehicle count, and "0" hides the block
        // with INVISIBLE, which keeps its space. A non-numeric value such as an empty string
        // throws; the exception is caught and the visibility stays as it was.
        try {
            if (countTask.toDouble() > 0) {
                vehCount.text = countTask
                outWork.visibility = View.VISIBLE
            } else {
                outWork.visibility = View.INVISIBLE
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }

        val orderDoneCubeCount = item.orderDoneCubeCount
        try {
            if (orderDoneCubeCount.toDouble() > 0) {
                finishCount.text = orderDoneCubeCount
                finishLayout.visibility = View.VISIBLE
            } else {
                // Unlike the vehicle block, the finished block collapses with GONE when the volume
                // is zero or negative.
                finishLayout.visibility = View.GONE
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    private fun callPhone(phone: String?) {
        // A null or empty number does nothing. Otherwise ACTION_DIAL opens the dialer with the
        // number filled in, without placing the call.
        if (TextUtils.isEmpty(phone)) {
            return
        }
        val intent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:$phone")
        )
        context.startActivity(intent)
    }

    fun setShowCheckingOrder(showCheckingOrder: Boolean) {
        mShowCheckingOrder = showCheckingOrder
    }
}
