/*
 * Supplies an Android list widget with one text row per string in the given list, each string
 * shown as given. getView inflates layout_vehicle only when no view is offered for recycling. It
 * stores a ViewHolder holding the row's TextView on the view's tag, so a recycled row reuses that
 * TextView without another findViewById.
 */
package com.jaltelio.company_client.ui.modular.common_functions.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jaltelio.company_client.R

class VehicleAdapter(
    private val context: Context,
    private val list: List<String>
) : BaseAdapter() {  //数据适配器

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): String {
        return list[position]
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
            // Inflating with a null parent means the layout params on layout_vehicle's root are
            // not applied.
            convertViews = LayoutInflater.from(context).inflate(R.layout.layout_vehicle, null)
            holder = ViewHolder()
            holder.text = convertViews.findViewById<View>(R.id.textView)  as TextView
            convertViews.tag = holder
        } else {
            // This cast holds because every view this adapter inflates gets a ViewHolder tag.
            holder = convertView.tag as ViewHolder
            convertViews = convertView
        }
        holder.text?.text = list[position]
        return convertViews
    }
}
