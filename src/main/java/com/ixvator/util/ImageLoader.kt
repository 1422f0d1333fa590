package com.ixvator.util

import android.app.Activity
import android.graphics.BitmapFactory
import android.widget.ImageView

import java.net.URL

object ImageLoader {

    /**
     * Downloads the image at url on a background thread and sets it on imageView on the main
     * thread. A failed download leaves the view as it was.
     */
    fun Load(activity: Activity, url: String, imageView: ImageView) {
        Thread {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                activity.runOnUiThread { imageView.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }
}
