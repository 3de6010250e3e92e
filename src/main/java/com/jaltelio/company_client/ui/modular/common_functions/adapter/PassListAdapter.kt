/*
 * Adapter for pass applications, with the row layout given by the caller; that layout is expected
 * to hold tv_type, tv_state and tv_time. Each bind maps the numeric apply state to a label, and a
 * tap opens PassDetailActivity with the record id.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.PassListModel
import com.jaltelio.company_client.ui.modular.common_functions.activity.PassDetailActivity

/**
 * Rows of the pass applications: type, state and submit time; a row opens its detail.
 */
class PassListAdapter(layoutResId: Int, data: ArrayList<PassListModel.DataBean.RecordsBean>) :
    BaseQuickAdapter<PassListModel.DataBean.RecordsBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: PassListModel.DataBean.RecordsBean) {
        helper.setText(R.id.tv_type, item.type)
        // States 0, 1 and 2 are pending, approved and rejected; any other value shows an empty
        // label.
        helper.setText(R.id.tv_state, when (item.applyState) {
            0 -> "待审批"
            1 -> "已通过"
            2 -> "审批驳回"
            else -> ""
        })
        helper.setText(R.id.tv_time, item.submitTime)
        helper.itemView.setOnClickListener {
            context.startActivity(Intent(context, PassDetailActivity::class.java).putExtra("id", item.id))
        }
    }
}
