/*
 * Lists installation categories in a ListView as single text rows and passes the tapped row's
 * position to the Click callback, which then looks up the category. getView builds a fresh row
 * from list_item on every call and ignores convertView. Alternate rows are shaded.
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
import com.ixvator.pojo.InstallationCategory

class InstallationCategoryAdapter(private val activity: Activity, private val items: ArrayList<InstallationCategory>, private val click: Click): BaseAdapter() {
    private var layoutInflater: LayoutInflater? = null
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): InstallationCategory {
        return items[position]
    }

    /**
     * Returns 0 for every position, so row ids carry no identity.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View
        val holder = ViewHolder()
        layoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = layoutInflater!!.inflate(R.layout.list_item, null)
        holder.tvTitle = view.findViewById(R.id.tvTitle)
        // Even positions (0, 2, 4) are shaded dark grey, and odd positions keep the layout
        // default.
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
