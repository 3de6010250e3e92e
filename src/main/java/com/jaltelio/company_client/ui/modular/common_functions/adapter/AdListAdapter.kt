/*
 * Binds each AdListModel record's title and publish time into two text views of the caller's row
 * layout; BaseQuickAdapter calls convert for every row it shows.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.AdListModel

class AdListAdapter(layoutResId: Int, data: ArrayList<AdListModel.DataBean.RecordsBean>): BaseQuickAdapter<AdListModel.DataBean.RecordsBean, BaseViewHolder>(layoutResId,data) {

    /**
     * Both fields are set on every bind, so a recycled row never keeps the previous record's text.
     */
    override fun convert(helper: BaseViewHolder, item: AdListModel.DataBean.RecordsBean) {
        helper.setText(R.id.tv_content,item.title)
        helper.setText(R.id.tv_time,item.publishTime)
    }


}
