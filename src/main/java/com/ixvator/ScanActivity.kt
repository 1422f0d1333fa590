/*
 * Turns the camera into a full-screen QR scanner and asks the server which dustbin each decoded
 * code belongs to. The camera starts in onResume and stops in onPause, so it runs only while the
 * screen is in the foreground. A decoded result goes from handleResult through checkDustbinStatus
 * to an HTTP POST. A good reply opens DustbinReportActivity with the dustbin id and closes this
 * screen, while an error resumes the preview so another code can be scanned.
 */
package com.ixvator

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.Result
import com.ixvator.network.CustomHttpClient
import com.ixvator.util.AppBase
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import me.dm7.barcodescanner.zxing.ZXingScannerView

import org.json.JSONObject

class ScanActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null
    private var QrCode: String? = null
    private lateinit var activity: Activity
    private lateinit var progress: ProgressDialog
    private var isValid: Boolean = false;

    public override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        mScannerView = ZXingScannerView(this)
        setContentView(mScannerView)
        activity = this
        // One progress dialog is built here and passed to every request, so repeated scans reuse
        // it.
        progress = AppBase.getProgress(activity)
    }

    public override fun onResume() {
        super.onResume()
        mScannerView!!.setResultHandler(this)
        mScannerView!!.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        mScannerView!!.stopCamera()
    }

    /**
     * The scanner pauses its preview after delivering a result, so no second code arrives until
     * resumeCameraPreview is called.
     */
    override fun handleResult(rawResult: Result) {
        Log.v("tag", rawResult.text)
        QrCode = rawResult.text
        checkDustbinStatus()
    }

    internal fun checkDustbinStatus() {
        val obj = HashMap<String, String>()
        // Needs both the scanned text and a stored admin id; a missing admin id makes !! throw
        // before any request is sent.
        obj["qr_code"] = QrCode!!
        obj["admin_id"] = SPUser.getString(activity, SPUser.ADMIN_ID)!!

        val onSuccess = CustomHttpClient.OnSuccess { response ->
            try {
                val jsonResponse = JSONObject(response).optJSONObject("response")
                val dustbinId = jsonResponse.optString("dustbin_id")

                startActivity(Intent(this, DustbinReportActivity::class.java).putExtra("dustbinId", dustbinId))
                finish()
            } catch (je: Exception) {
                je.printStackTrace()
                mScannerView!!.resumeCameraPreview(this)
            }
        }

        // On a failure the activity stays open and the scanner takes the next code.
        val onFailure = CustomHttpClient.OnFailure { _ ->
            mScannerView!!.resumeCameraPreview(this)
        }

        CustomHttpClient(activity).executeHttp(Urls.CHECK_DUSTBIN_ON_PROCESS, obj, progress, onSuccess, onFailure, CustomHttpClient.Method.POST)
    }
}
