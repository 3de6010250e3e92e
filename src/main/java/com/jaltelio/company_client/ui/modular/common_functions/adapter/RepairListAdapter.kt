/*
 * Shows each repair record's equipment number, creation time and issue description, and turns its
 * mainState code into a status label with its own text colour. Every branch of the state switch
 * sets the same time and description fields, so only the label and its colour differ by state.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.RepairListModel

class RepairListAdapter(layoutResId: Int, data: ArrayList<RepairListModel.DataBean.RecordsBean>) : BaseQuickAdapter<RepairListModel.DataBean.RecordsBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: RepairListModel.DataBean.RecordsBean) {
        // The equipment number is bound outside the state switch, once per row, whatever mainState
        // holds.
        helper.setText(R.id.tv_number, item.equipmentNo)

        //处理报修状态，文字颜色、文字对应状态
        val tv_ex_state: TextView? = helper.getView<TextView>(R.id.tv_ex_state)
        // mainState is a string code from "1" to "4"; any other value shows the unknown label in
        // transparent text. The colour is set on every bind, so a recycled row keeps none of its
        // last state's.
        tv_ex_state?.setTextColor(context.resources.getColor(R.color.colorPrimary))
        // For example "1" shows 未处理 in pink, while "2" shows 已接单 in the primary colour set just
        // above.
        when(item.mainState){
            "1"->{
                tv_ex_state?.setText("未处理")
                tv_ex_state?.setTextColor(context.resources.getColor(R.color.colorPink))
                // Each branch repeats these two bindings, so a new state branch needs them too, or
                // its rows would keep stale text from a recycled view.
                helper.setText(R.id.tv_time, item.createTime)
                helper.setText(R.id.tv_ex_des,item.issueDescription)
            }
            "2"->{
                tv_ex_state?.setText("已接单")
                helper.setText(R.id.tv_time, item.createTime)
                helper.setText(R.id.tv_ex_des,item.issueDescription)
            }
            "3"->{
                tv_ex_state?.setText("已解决")
                helper.setText(R.id.tv_time, item.createTime)
                helper.setText(R.id.tv_ex_des,item.issueDescription)
            }
            "4"->{
                tv_ex_state?.setText("已关闭")
                helper.setText(R.id.tv_time, item.createTime)
                helper.setText(R.id.tv_ex_des,item.issueDescription)
            }
            else->{
                tv_ex_state?.setText("未知")
                tv_ex_state?.setTextColor(Color.TRANSPARENT)
                helper.setText(R.id.tv_time, item.createTime)
                helper.setText(R.id.tv_ex_des,item.issueDescription)
            }
        }

    }

}
