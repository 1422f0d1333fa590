/*
 * A dialog without a title bar, built on the given Activity. Its layout's update button fires an
 * ACTION_VIEW intent for the Play Store details page of the running app's package, and the intent
 * is started through that Activity.
 */
package com.ixvator

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.Button

/**
 * Tells that a newer version is out; Update opens the app's store page.
 */
class UpdateDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before content is added, so this call
        // must stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update)
        findViewById<Button>(R.id.btnUpdateDialogUpdate).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }
}
