package com.jaltelio.company_client.ui.modular.order_scheduling.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.response.TaskListData

/**
 * 运输任务列表。[showSite] 为 true 时（运输中任务）每行还显示工地和订单编号；订单详情里的任务同属一个订单，不再显示。
 */
class TaskAdapter(data: MutableList<TaskListData>, private val showSite: Boolean)
    : BaseQuickAdapter<TaskListData, BaseViewHolder>(R.layout.item_task, data) {

    private val states = arrayOf("生产中", "待装料", "装料中", "运输中", "已送达", "已签收", "已拒绝", "已终止", "卸料中", "返程", "已完成")

    override fun convert(holder: BaseViewHolder, item: TaskListData) {
        holder.setText(R.id.tvTaskNo, item.taskNo)
        holder.setText(R.id.tvState, states.getOrElse(item.state) { "" })
        holder.setText(R.id.tvPlateNo, if (item.selfNo.isEmpty()) item.plateNo else "${item.plateNo}(${item.selfNo})")
        holder.setText(R.id.tvCount, "${item.taskCubeCount}m³")
        holder.setText(R.id.tvLoadTime, "装料时间: ${item.loadTime}")
        holder.setText(R.id.tvSiteName, item.siteName)
        holder.setText(R.id.tvOrderNo, item.orderNo)
        holder.setGone(R.id.laySite, !showSite)
    }
}
