/*
 * Feeds a ViewPager with pages that each load one image through ImageLoader, using the list entry
 * appended to Urls.BASE_IMAGE. instantiateItem adds the inflated page to the container and returns
 * that same view as the page key. destroyItem removes that view, and isViewFromObject matches it
 * by identity.
 */
package com.ixvator.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.ixvator.R
import com.ixvator.util.ImageLoader
import com.ixvator.util.Urls

class ImageSliderAdapter(
    private val activity: Activity,
    private val content: List<String>?
) : PagerAdapter() {

    override fun getCount(): Int {
        // A null or empty list gives zero pages, so instantiateItem's content!! is not reached in
        // that case.
        return if (content != null && content.size > 0) {
            content.size
        } else {
            0
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View =
            LayoutInflater.from(container.context)
                .inflate(R.layout.row_image_slider, container, false)
        val ivImage: ImageView = view.findViewById(R.id.ivViewPager)
        ImageLoader.Load(
            activity, Urls.BASE_IMAGE + content!![position],
            ivImage
        )
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }
}
