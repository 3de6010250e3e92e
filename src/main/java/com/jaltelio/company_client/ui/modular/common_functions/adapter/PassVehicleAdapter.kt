/*
 * Supplies an Android list widget with one text row per vehicle of a pass, each row showing that
 * vehicle's plate number. getCount and getItem read straight from the given list. getView inflates
 * layout_vehicle only when the widget offers no view to recycle, and keeps the row's TextView in a
 * ViewHolder stored on the view's tag so that recycled rows skip findViewById.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.model.PassDetailModel

class PassVehicleAdapter(
    private val context: Context,
    private val list: List<PassDetailModel.DataBean.VehicleListBean>
) : BaseAdapter() {  //数据适配器

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): String {
        return list[position].plateNo
    }

    inner class ViewHolder {
        var text: TextView? = null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertViews: View
        val holder: ViewHolder
        if (null == convertView) {
            convertViews = LayoutInflater.from(context).inflate(R.layout.layout_vehicle, null)
            holder = ViewHolder()
            holder.text = convertViews.findViewById<View>(R.id.textView)  as TextView
            convertViews.tag = holder
        } else {
            // A recycled view always carries a ViewHolder here, because every view this adapter
            // creates gets one set on its tag.
            holder = convertView.tag as ViewHolder
            convertViews = convertView
        }
        holder.text?.text = list[position].plateNo
        return convertViews
    }
}
