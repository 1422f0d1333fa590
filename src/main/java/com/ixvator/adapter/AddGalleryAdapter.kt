/*
 * Shows image file paths as thumbnails, each with a remove control, and reports image taps to a
 * shared listener. The adapter reads and changes the list it was given, so the caller holding that
 * list sees every removal. An empty string marks a placeholder row. Each bind shows either the
 * logo or a reduced-size decode of the file. Every image tap calls onItemClick with no item or
 * position.
 */
package com.ixvator.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixvator.R
import com.ixvator.util.OTTItemClickListener

class AddGalleryAdapter(
    private val context: Context,
    private val alImages: ArrayList<String>,
    private val listener: OTTItemClickListener
) : RecyclerView.Adapter<AddGalleryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.row_add_gallery, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // An empty path is a placeholder row: it shows the app logo and has no remove handler.
        if (alImages[position].isEmpty()) {
            viewHolder.ivImage.setImageResource(R.mipmap.logo)
            viewHolder.ivRemove.setOnClickListener(null)
        } else {
            val options = BitmapFactory.Options()
            // A sample size of 8 keeps one pixel from each 8x8 block, so a 4000x3000 photo decodes
            // at 500x375. This keeps thumbnail memory low.
            options.inSampleSize = 8
            val bitmap = BitmapFactory.decodeFile(alImages[position], options)
            viewHolder.ivImage.setImageBitmap(bitmap)
            viewHolder.ivRemove.setOnClickListener {
                // Removes the first entry equal to this path, so if paths repeat, the earliest
                // copy goes. notifyDataSetChanged then rebinds every row.
                alImages.remove(alImages[position])
                notifyDataSetChanged()
            }
        }
        viewHolder.ivImage.setOnClickListener {
            listener.onItemClick(null)
        }
    }

    override fun getItemCount(): Int {
        return alImages.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView
        var ivRemove: ImageView
        var view: View

        init {
            ivImage = itemView.findViewById(R.id.iv_row_gallery_image)
            ivRemove = itemView.findViewById(R.id.ivRowGalleyImageRemove)
            view = itemView
        }
    }
}
