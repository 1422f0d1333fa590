package com.ixvator

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import androidx.core.content.FileProvider
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import java.util.Locale
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import androidx.fragment.app.Fragment
import apiserver.ApiServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import com.ixvator.util.Urls
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The API stand-in, started once on a free local port; Urls.BASE_URL is pointed at it. */
object Api {
    val server: ApiServer by lazy {
        ApiServer.start(0).also { System.setProperty("ixvator.base_url", "http://localhost:${it.port}/api/") }
    }
}

/** The device's geocoding service: one address, for the place the tests put the device at. */
@Implements(Geocoder::class)
class GeocoderService {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        if (latitude == 18.5074 && longitude == 73.8077) listOf(Address(Locale.getDefault()).apply {
            featureName = "12"; subLocality = "Kothrud"; locality = "Pune"; adminArea = "Maharashtra"; postalCode = "411038"
        }) else emptyList()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderService::class])
abstract class AppTest {

    val api: ApiServer get() = Api.server
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetServer() {
        api.reset()
    }

    /** Puts the device at a known place, with the location permission and a public Pictures folder. */
    fun placeDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.5074; longitude = 73.8077 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        // as on a device, the public Pictures folder lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // FileProvider keeps the roots it first found for the process; each test's storage is new
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun <T : Activity> waitForNext(activity: Activity): T {
        var next: Intent? = null
        waitFor("the next screen") { next = nextStarted(activity); next != null }
        return launch(next!!)
    }

    /** Logs in through the launcher screen as the seed's user and returns the screen it opens. */
    fun logIn(username: String = "ravi", password: String = "ravi@123"): NavigationActivity {
        val login = launch<LoginActivity>(Intent(app, LoginActivity::class.java))
        login.findViewById<EditText>(R.id.etLoginUsername).setText(username)
        login.findViewById<EditText>(R.id.etLoginPassword).setText(password)
        login.findViewById<Button>(R.id.btnLoginLogin).performClick()
        return waitForNext(login)
    }

    /**
     * Stands in for the camera: hands a decoded QR code to the scanning screen. As after any decode,
     * its scanner view then takes no further code until the screen resumes it.
     */
    fun scan(scanner: ZXingScannerView.ResultHandler, code: String) {
        scannerView(scanner).setResultHandler(null)
        scanner.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
    }

    /** Whether the screen's scanner view hands the next decoded code to the screen. */
    fun scanning(scanner: ZXingScannerView.ResultHandler): Boolean =
        ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }.get(scannerView(scanner)) === scanner

    private fun scannerView(scanner: ZXingScannerView.ResultHandler) =
        (scanner as Activity).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ZXingScannerView

    /** Records an installation with the API stand-in directly, as the installing screens would. */
    fun install(qrType: String, vararg dustbins: Pair<String, String>) {
        val body = JSONObject().put("admin_id", "1").put("staff_id", "7").put("area_id", "11").put("QR_type", qrType)
            .put("dustbins", JSONArray(dustbins.map { JSONObject().put("dustbin_id", it.first).put("dustbin_type", it.second) }))
        val connection = URL(Urls.ADD_DUSTBIN_INSTALLATION).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        assertTrue(JSONObject(connection.inputStream.reader().readText()).getBoolean("status"))
    }

    /** Opens a picker field and taps the row with that name, once the list has loaded. */
    fun pick(field: View, item: String) = waitFor("$item in the picker") {
        field.performClick()
        val list = dialog()!!.findViewById<ListView>(R.id.spinneritemlist)
        val row = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvTitle) }
            .firstOrNull { it.text == item }
        if (row == null) dialog()!!.dismiss()
        row?.performClick() != null
    }

    /** Taps a scan button, scans the code on the screen it opens and hands that screen's result back. */
    fun scanFor(screen: Activity, button: View, code: String) {
        button.performClick()
        val intent = nextStarted(screen)!!
        val scanner = launch<Activity>(intent)
        scan(scanner as ZXingScannerView.ResultHandler, code)
        waitFor("the scan's check") { scanner.isFinishing }
        shadowOf(screen).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    /** The screen NavigationActivity shows in nav_host_fragment. */
    fun shownFragment(activity: NavigationActivity): Fragment? {
        activity.supportFragmentManager.executePendingTransactions()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun dialogText(): String? = dialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_custom_dialog_msg)?.text?.toString()

    fun clickDialogOk() = dialog()!!.findViewById<TextView>(R.id.tv_custom_dialog_ok).performClick()

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
