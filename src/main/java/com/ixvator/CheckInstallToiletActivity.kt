/*
 * Scans a QR code with a full-screen camera view, sends it with the stored admin id to the
 * installation-check endpoint, and returns the code and the reply's dustbin_id to the caller under
 * the toiletId key. The camera is live only between onResume and onPause. Every decoded code
 * passes through handleResult into checkDustbin. A bad reply or a failed request resumes scanning,
 * and a good one sets RESULT_OK and finishes.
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
 * Activity to scan a QR code, check its installation and return the code and toilet id as result.
**/

class CheckInstallToiletActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private lateinit var mScannerView: ZXingScannerView
    private var progress: ProgressDialog? = null
    /**
     * Written by handleResult just before checkDustbin uses it as the qr_code parameter.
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
     * After a result is delivered the scanner holds its preview, so further codes are ignored
     * until checkDustbin's failure paths call resumeCameraPreview.
     */
    override fun handleResult(rawResult: Result) {
        Log.v("tag", rawResult.text) // Prints scan results
        QrCode = rawResult.text
        checkDustbin()
    }

    fun checkDustbin() {
        val params = HashMap<String, String>()
        params["qr_code"] = QrCode.toString()
        // If no admin id has been stored, the !! throws here before any request is sent.
        params["admin_id"] = SPUser.getString(activity, SPUser.ADMIN_ID)!!

        val client = CustomHttpClient(activity)

        client.executeHttp(Urls.CHECK_DUSTBIN_INSTALLATION, params, progress, CustomHttpClient.OnSuccess {
            try {
                // A reply lacking a response object makes optString run on null, which throws and
                // resumes scanning. A reply lacking only dustbin_id yields an empty string that is
                // still returned with RESULT_OK.
                val dustbinId = JSONObject(it).optJSONObject("response").optString("dustbin_id");

                val intent = Intent();
                intent.putExtra("QR_CODE", QrCode)
                intent.putExtra("toiletId", dustbinId)

                setResult(Activity.RESULT_OK, intent)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
                mScannerView.resumeCameraPreview(this)
            }
        }, CustomHttpClient.OnFailure { mScannerView.resumeCameraPreview(this) }, CustomHttpClient.Method.POST)
    }
}
