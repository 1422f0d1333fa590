/*
 * Scans a QR code with a full-screen camera view, posts it with the stored admin id to the
 * installation-check endpoint, and returns the code and the reply's dustbin_id to the launching
 * activity. The camera works only between onResume and onPause. Each scan flows from handleResult
 * into checkDustbin. A malformed reply or a failed request restarts the preview, and a valid reply
 * sets RESULT_OK and closes the screen.
 */
package com.ixvator

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.zxing.Result
import com.ixvator.network.CustomHttpClient
import com.ixvator.util.AppBase
import com.ixvator.util.SPUser
import com.ixvator.util.Urls
import androidx.appcompat.app.AppCompatActivity
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.json.JSONObject
import android.app.Activity

/*
 * Activity to scan a dustbin QR code, check its installation and return the code and dustbin id as result.
**/

class CheckOtherInstallDustbinActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private lateinit var mScannerView: ZXingScannerView
    private var progress: ProgressDialog? = null
    /**
     * Set by handleResult immediately before checkDustbin reads it for the request.
     */
    private var QrCode: String? = null
    private lateinit var activity: Activity

    private var isValid: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mScannerView = ZXingScannerView(this)   // Programmatically initialize the scanner view
        setContentView(mScannerView)
        activity = this
        progress = AppBase.getProgress(activity)
    }

    public override fun onResume() {
        super.onResume()
        mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
        mScannerView.startCamera()          // Start camera on resume
    }

    public override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()           // Stop camera on pause
    }

    /**
     * Once a code is delivered the scanner stops previewing, so no further code is handled until
     * resumeCameraPreview is called in checkDustbin's error paths.
     */
    override fun handleResult(rawResult: Result) {
        Log.v("tag", rawResult.text) // Prints scan results
        QrCode = rawResult.text
        checkDustbin()
    }

    fun checkDustbin() {
        val params = HashMap<String, String>()
        params["qr_code"] = QrCode.toString()
        // The !! fails with an exception when no admin id is stored, so it must be saved before
        // this screen starts.
        params["admin_id"] = SPUser.getString(activity, SPUser.ADMIN_ID)!!

        val client = CustomHttpClient(activity)

        client.executeHttp(Urls.CHECK_DUSTBIN_INSTALLATION, params, progress, CustomHttpClient.OnSuccess {
            try {
                // If the response object is absent, optString is called on null and throws into
                // the catch. An absent dustbin_id becomes an empty string and is still returned
                // with RESULT_OK.
                val dustbinId = JSONObject(it).optJSONObject("response").optString("dustbin_id");

                val intent = Intent();
                intent.putExtra("QR_CODE", QrCode)
                intent.putExtra("dustbinId", dustbinId)

                setResult(Activity.RESULT_OK, intent)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
                mScannerView.resumeCameraPreview(this)
            }
        }, CustomHttpClient.OnFailure { mScannerView.resumeCameraPreview(this) }, CustomHttpClient.Method.POST)
    }
}
