/*
 * Lists BuildingListModel entries as a single-choice list, where a flag of 0 hides a row's check
 * mark and any other value shows it. Tapping a row clears the flag on every entry of the shared
 * list, sets it on the tapped entry and redraws all rows, so only the tapped entry stays marked.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.BuildingListModel

class BottomSiteAdapter(private var list: ArrayList<BuildingListModel.DataBean>) : BaseQuickAdapter<BuildingListModel.DataBean, BaseViewHolder>(R.layout.item_vehicle_choose, list) {

    override fun convert(holder: BaseViewHolder, item: BuildingListModel.DataBean) {
        var textView = holder.getView<TextView>(R.id.tv_vehicles_no)
        var chooseImg = holder.getView<ImageView>(R.id.choose_tag)



        if (item.flag == 0){
            chooseImg.visibility = View.GONE
        }else{
            chooseImg.visibility = View.VISIBLE
        }
        // A siteId of -1 stands for the idle choice and shows a fixed label instead of a site
        // name.
        if (item.siteId==-1){
            textView.setText("设为闲置")
        }else{
            textView.setText(item.siteName)
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                //添加点击后重置所有选项
                for (bean in list) {
                    bean.flag = 0
                }

                item.flag = 1
                notifyDataSetChanged()

            }

        })

    }
}
