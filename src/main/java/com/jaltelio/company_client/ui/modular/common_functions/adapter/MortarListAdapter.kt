/*
 * Binds mortar tank records to rows with number, site and remaining capacity. Each row's check box
 * is kept in step with the record's tag, so the selection survives scrolling. Tapping a row opens
 * the tank's detail by its mortarPotId.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.content.Intent
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.MortarListModel
import com.jaltelio.company_client.ui.modular.common_functions.activity.MortarDetailActivity

/**
 * 砂浆罐列表: the check box sets tag (1 = ticked for the batch move); a row opens the tank's detail.
 */
class MortarListAdapter(list: ArrayList<MortarListModel.DataBean.RecordsBean>) :
    BaseQuickAdapter<MortarListModel.DataBean.RecordsBean, BaseViewHolder>(R.layout.item_mortar, list) {

    override fun convert(holder: BaseViewHolder, item: MortarListModel.DataBean.RecordsBean) {
        holder.setText(R.id.tvMortarNo, item.mortarNo)
        holder.setText(R.id.tvSiteName, item.siteName)
        holder.setText(R.id.tvRemain, "余量：${item.remainCapacity}")
        val check = holder.getView<CheckBox>(R.id.cbCheck)
        // Rows are recycled, so the old listener is cleared first. Otherwise setting isChecked
        // below would write into the previous item's tag.
        check.setOnCheckedChangeListener(null)
        check.isChecked = item.tag == 1
        check.setOnCheckedChangeListener { _, isChecked -> item.tag = if (isChecked) 1 else 0 }
        holder.itemView.setOnClickListener {
            val intent = Intent(context, MortarDetailActivity::class.java)
            intent.putExtra("id", item.mortarPotId)
            context.startActivity(intent)
        }
    }
}
