/*
 * Supplies a BaseAdapter with one text row per sub-area, filled from its name. Taps are reported
 * back through Click with the tapped row's position.
 */
package com.ixvator.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixvator.R
import com.ixvator.pojo.SubArea

class SubAreaAdapter(
    private val activity: Activity,
    private val items: ArrayList<SubArea>,
    private val click: Click
) : BaseAdapter() {
    private var layoutInflater: LayoutInflater? = null
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): SubArea {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        layoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater!!.inflate(R.layout.list_item, null)
        val holder = ViewHolder()
        holder.tvTitle = view.findViewById(R.id.tvTitle)
        // Even positions get the dark grey background: rows 0, 2 and 4 are shaded, while rows 1, 3
        // and 5 keep the layout's own color.
        if (position % 2 == 0) {
            holder.tvTitle!!.setBackgroundColor(activity.resources.getColor(R.color.dark_grey))
        }
        view.tag = holder
        holder.tvTitle!!.text = items[position].name
        // Only the index is passed on; the receiver resolves it against its own list or through
        // getItem.
        holder.tvTitle!!.setOnClickListener { click.clicked(position) }
        return view
    }

    class ViewHolder {
        var tvTitle: TextView? = null
    }

    interface Click {
        fun clicked(index: Int)
    }
}
