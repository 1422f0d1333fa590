/*
 * Scans a QR code with a full-screen camera view, posts it with the stored admin id to the
 * installation-check endpoint, and gives the code and the reply's dustbin_id back to the launching
 * activity. The camera runs only from onResume to onPause. Decoded codes go through handleResult
 * into checkDustbin. Unparseable replies and failed requests reopen the preview for another scan,
 * and a good reply sets RESULT_OK and ends the screen.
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

class CheckWetInstallDustbinActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private lateinit var mScannerView: ZXingScannerView
    private var progress: ProgressDialog? = null
    /**
     * Assigned by handleResult right before checkDustbin sends it as qr_code.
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
     * The scanner stops its preview after each delivered result, so scanning continues only when
     * checkDustbin's error paths call resumeCameraPreview.
     */
    override fun handleResult(rawResult: Result) {
        Log.v("tag", rawResult.text) // Prints scan results
        QrCode = rawResult.text
        checkDustbin()
    }

    fun checkDustbin() {
        val params = HashMap<String, String>()
        params["qr_code"] = QrCode.toString()
        // Throws through !! when no admin id is stored, so that value must exist before this
        // screen opens.
        params["admin_id"] = SPUser.getString(activity, SPUser.ADMIN_ID)!!

        val client = CustomHttpClient(activity)

        client.executeHttp(Urls.CHECK_DUSTBIN_INSTALLATION, params, progress, CustomHttpClient.OnSuccess {
            try {
                // A reply with no response object makes optString run on null and throw, which
                // resumes scanning. A reply with no dustbin_id gives an empty string and still
                // finishes with RESULT_OK.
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
