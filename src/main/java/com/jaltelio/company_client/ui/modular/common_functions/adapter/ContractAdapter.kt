/*
 * Backs a classic AdapterView list of ContractEvent rows, each showing its text number, its site
 * name and a horizontal strip of images. getView reuses the row it is passed when there is one,
 * keeping its child views in a ViewHolder stored as the row's tag, and inflates a new row
 * otherwise. On each call the row's RecyclerView gets a fresh horizontal layout manager and an
 * inner adapter over that item's image URLs, which Glide loads centre-cropped. Positions double as
 * item ids.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.ContractEvent

class ContractAdapter(private val context: Context, list: List<ContractEvent>) : BaseAdapter() {


    private val list:List<ContractEvent>
    init {
        this.list=list
    }

    inner class ViewHolder {
        var tv_number: TextView? = null
        var tv_site: TextView? = null

        var recycler: RecyclerView? = null
    }


    override fun getView(position: Int, cview: View?, parent: ViewGroup?): View {
        var convertView = cview
        val vh : ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_push_contract, null)

            vh = ViewHolder()
            //实例化子控件
            vh.tv_number = convertView?.findViewById(R.id.tv_number)
            vh.tv_site = convertView?.findViewById(R.id.tv_site)

            vh.recycler = convertView?.findViewById(R.id.rv_img)
            convertView?.tag = vh
        } else {
            // A reused row must be one this adapter created, since its tag is cast straight to
            // ViewHolder.
            vh = convertView.tag as ViewHolder
        }

        //数据绑定
        vh.tv_number?.text = list[position].getTextNo()
        vh.tv_site?.text = list[position].getControlDustSiteName()
        vh.recycler?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        vh.recycler?.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img,list[position].getImg()) {

            override fun convert(helper: BaseViewHolder, item: String) {
                val img = helper.getView<ImageView>(R.id.img)
                Glide.with(context).load(item).centerCrop().into(img)
            }
        }


        // convertView cannot be null here: it was either passed in or just inflated above.
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

}
