/*
 * Shows a long-duration toast with the given message text.
 */
package com.ixvator.util

import android.content.Context
import android.widget.Toast

object General {

    fun showMessage(context: Context, message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        toast.show()
    }
}
