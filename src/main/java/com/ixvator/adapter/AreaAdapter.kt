/*
 * Backs a ListView of areas, one text row per area, and passes a tapped row's index to the Click
 * callback so the caller looks up the Area itself. Each getView call inflates a new row and does
 * not reuse convertView. Alternate rows get a dark grey background.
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
import com.ixvator.pojo.Area

class AreaAdapter(private val activity: Activity, private val items: ArrayList<Area>, private val click: Click): BaseAdapter() {
    private var layoutInflater: LayoutInflater? = null
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Area {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View
        val holder = ViewHolder()
        layoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = layoutInflater!!.inflate(R.layout.list_item, null)
        holder.tvTitle = view.findViewById(R.id.tvTitle)
        // Positions 0, 2 and 4 get dark grey, while odd rows keep the layout's own background.
        if (position % 2 == 0)
            holder.tvTitle!!.setBackgroundColor(activity.resources.getColor(R.color.dark_grey))
        view.tag = holder
        holder.tvTitle!!.text = items[position].name
        holder.tvTitle!!.setOnClickListener { click.clicked(position) }
        return view
    }

    class ViewHolder {
        var tvTitle: TextView? = null
    }

    interface Click{
        fun clicked(index: Int)
    }
}
