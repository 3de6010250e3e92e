/*
 * Shows each ContractEvent as a row with its text number, its site name and a nested four-column
 * grid of its images. Every bind builds a new grid layout manager and a new inner adapter for the
 * row's RecyclerView, so a recycled row shows the current item's images rather than the last
 * item's. The inner adapter loads each image URL with Glide, centre-cropped into the cell.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.ContractEvent

class ApplyPassAdapter(layoutResId: Int, data:ArrayList<ContractEvent>): BaseQuickAdapter<ContractEvent, BaseViewHolder>(layoutResId,data) {

    override fun convert(helper: BaseViewHolder, item: ContractEvent) {
        var tv_number = helper.getView<TextView>(R.id.tv_number)
        var tv_site = helper.getView<TextView>(R.id.tv_site)

        var rv_img = helper.getView<RecyclerView>(R.id.rv_img)


        tv_number.setText(item.getTextNo())
        tv_site.setText(item.getControlDustSiteName())

        rv_img.setBackgroundColor(Color.parseColor("#FFFFFF"))
        // The grid reports that it cannot scroll vertically, so it does not take vertical drags
        // itself.
        rv_img.layoutManager= object : GridLayoutManager(context,4, RecyclerView.VERTICAL,false){
            override fun offsetChildrenVertical(dy: Int) {
                super.offsetChildrenVertical(10)
            }
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // the image list of an item must not be null here
        val imgList = item.getImg()
        rv_img.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img, imgList) {

            override fun convert(helper: BaseViewHolder, item: String) {
                val img = helper.getView<ImageView>(R.id.img)
                Glide.with(context).load(item).centerCrop().into(img)
            }
        }



    }
}
