/*
 * Binds notifications into RecyclerView rows built from row_notification, each showing a title and
 * a description. The caller's list is used directly for both the count and the binding. The
 * listener's noRecord is called once, at construction, if that list is empty.
 */
package com.ixvator.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvator.R
import com.ixvator.pojo.Notifications
import com.ixvator.util.OTTItemClickListener

class NotificationsAdapter(
    private val activity: Activity,
    private val listener: OTTItemClickListener,
    private val itemList: ArrayList<Notifications>
) :
    RecyclerView.Adapter<NotificationsAdapter.CustomViewHolder>() {

    /**
     * Checked only here, so a list that empties or fills later never triggers noRecord again.
     */
    init {
        if (itemList.size == 0) {
            listener.noRecord()
        }
    }

    /**
     * The index goes straight into itemList, so the list must not shrink without notifying the
     * adapter, or this lookup runs past its end.
     */
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val item = itemList[position]
        holder.tvTitle!!.text = item.title
        holder.tvDesc!!.text = item.description
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.row_notification, viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var view: View
        var tvTitle: TextView? =
            null
        var tvDesc: TextView? =
            null
        var item: View

        init {
            this.view = view
            // A missing view comes back as null here; onBindViewHolder then throws at its !! for
            // such a layout.
            tvTitle = view.findViewById(R.id.tvRowNotificationTitle)
            tvDesc = view.findViewById(R.id.tvRowNotificationDesc)
            item = view
        }
    }
}
