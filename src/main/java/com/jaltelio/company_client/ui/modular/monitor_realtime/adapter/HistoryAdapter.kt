/*
 * Binds a list of strings to a ListView, one layout_history row per string. It uses the
 * view-holder pattern: the row's TextView is looked up once when the row is inflated and cached in
 * the view's tag. Recycled rows reuse that cached TextView and only have their text replaced.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.jaltelio.company_client.R

class HistoryAdapter(private val context: Context, private val list: List<String>) : BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): String {
        return list[position]
    }

    /**
     * The position doubles as the id, so ids are not stable if the list contents change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        // Only a new row is inflated and tagged; a recycled convertView already carries its
        // ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_history, null)
            viewHolder = ViewHolder()
            viewHolder .text=convertView?.findViewById<TextView>(R.id.textView)
            convertView?.tag = viewHolder
        } else {
            viewHolder = convertView?.tag as ViewHolder
        }
        viewHolder.text?.text=list[position]
        return convertView!!
    }

        inner class ViewHolder {
            var text: TextView? = null
        }
}
