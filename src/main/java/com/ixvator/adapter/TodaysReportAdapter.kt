/*
 * Binds TodaysReport entries to row_todays_report rows in a RecyclerView. Each row shows the code
 * with its type, a status built from is_empty and the two dates, and the comment. It also shows a
 * ViewPager that ImageSliderAdapter fills with the filled photo fields. The OTTItemClickListener
 * hears about an empty list and about taps on rows.
 */
package com.ixvator.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.ixvator.R
import com.ixvator.pojo.TodaysReport
import com.ixvator.util.OTTItemClickListener

class TodaysReportAdapter(
    private val activity: Activity, private val listener: OTTItemClickListener,
    private val itemList: ArrayList<TodaysReport>) : RecyclerView.Adapter<TodaysReportAdapter.CustomViewHolder>() {

    init {
        // The list is checked only once, at construction, so items added or removed later never
        // trigger noRecord.
        if (itemList.size == 0) listener.noRecord()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): CustomViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.row_todays_report, viewGroup, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val item = itemList[position]
        // For example, uniq_code "QR-101" with dustbin_type "Dry" reads "QR-101 (Dry)". An empty
        // type leaves "QR-101 ()".
        holder.tvCode.text = item.uniq_code + " (" + item.dustbin_type + ")"
        // is_empty is "1" once the point has been reported emptied today.
        holder.tvStatus.text = if (item.is_empty == "1") "Emptied on " + item.empty_on
            else if (item.last_empty_date.isEmpty()) "Not emptied today"
            else "Not emptied today, last on " + item.last_empty_date
        holder.tvComment.text = item.comment
        // Only the photos the report has are shown.
        val images = listOf(item.image, item.image2, item.image3).filter { it.isNotEmpty() }
        // Holders are recycled, so each bind sets a new slider adapter. Otherwise the pager would
        // keep showing an earlier item's photos.
        holder.vpImages.adapter = ImageSliderAdapter(activity, images)
        // VISIBLE must be set back as well as GONE, because a recycled holder may have been hidden
        // for a row without photos.
        holder.vpImages.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE

        // The listener is set on each bind so the lambda captures the item now at this position,
        // not one bound to the holder earlier.
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCode: TextView = view.findViewById(R.id.tvRowTodaysReportCode)
        val tvStatus: TextView = view.findViewById(R.id.tvRowTodaysReportStatus)
        val tvComment: TextView = view.findViewById(R.id.tvRowTodaysReportComment)
        val vpImages: ViewPager = view.findViewById(R.id.vpRowTodaysReportImages)
    }
}
