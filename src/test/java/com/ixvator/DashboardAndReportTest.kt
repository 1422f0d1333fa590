/*
 * Robolectric tests of scanning a code, reporting the dustbin it names and seeing that report on
 * the dashboard, run against the ApiServer that AppTest resets before each test. They lean on the
 * server's seed: user ravi, admin 1, staff 7, and a code QR-<id> naming dustbin <id>. They also
 * use the address the Geocoder shadow gives for the place placeDevice sets. Screens are driven by
 * hand: started intents are launched, or answered with receiveResult, and waitFor idles the main
 * looper until network replies land.
 */
package com.ixvator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class DashboardAndReportTest : AppTest() {

    /**
     * Launches ScanActivity and feeds it the code. It then launches whatever screen the scanner
     * starts; if that is not a DustbinReportActivity, the cast fails.
     */
    private fun report(navigation: Activity, code: String): DustbinReportActivity {
        val scanner = launch<ScanActivity>(Intent(navigation, ScanActivity::class.java))
        scan(scanner, code)
        return waitForNext(scanner)
    }

    @Test
    fun scanOfAnInstalledDustbinOpensItsReport() {
        val navigation = logIn()
        // install's first argument is the QR type. An empty type records an ordinary dustbin, as
        // opposed to an other point such as GV-Point.
        install("", "101" to "Dry")
        val scanner = launch<ScanActivity>(Intent(navigation, ScanActivity::class.java))
        scan(scanner, "QR-101")
        var next: Intent? = null
        waitFor("the report screen") { next = nextStarted(scanner); next != null }
        assertEquals(DustbinReportActivity::class.java.name, next!!.component!!.className)
        assertEquals("101", next!!.getStringExtra("dustbinId"))
    }

    @Test
    fun scanOfAnUnknownCodeOrAFailedCheckShowsItsMessageAndScansOn() {
        val navigation = logIn()
        val scanner = launch<ScanActivity>(Intent(navigation, ScanActivity::class.java))
        scan(scanner, "QR-102")
        // The code was never installed. The refusal comes as a toast, and the scanner neither
        // finishes nor stops taking codes.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "This QR Code is not installed" }
        assertFalse(scanner.isFinishing)
        assertTrue(scanning(scanner))

        // An empty body for the on-process check must end in the generic network-error toast, and
        // the scanner must still listen afterwards.
        api.replyWith("check_dustbin_on_process", "")
        scan(scanner, "QR-101")
        waitFor("the network error") { ShadowToast.getTextOfLatestToast() == "Network Error." }
        assertTrue(scanning(scanner))
    }

    @Test
    fun reportWithAPhotoIsSentAndShowsOnTheDashboard() {
        val navigation = logIn()
        install("", "101" to "Dry", "102" to "Wet")
        install("GV-Point", "103" to "")
        // Placed before the report screen opens, because the address is asserted as soon as that
        // screen starts.
        placeDevice()
        val report = report(navigation, "QR-101")
        // The Geocoder shadow's feature name, sub-locality, locality, admin area and postal code,
        // joined with " , ".
        val location = "12 , Kothrud , Pune , Maharashtra , 411038"
        assertEquals(location, report.findViewById<TextView>(R.id.tvSubmitDustbinScanLocation).text)

        report.findViewById<TextView>(R.id.tvDustbinReportUploadImages).performClick()
        val camera = nextStarted(report)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera result carries no data. The screen answers by starting a crop, whose result
        // is faked below with UCrop's output Uri pointing at a copy of the app logo.
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = nextStarted(report)!!
        val photo = File(report.cacheDir, "cropped.png")
        File("src/main/res/mipmap-mdpi/logo.png").copyTo(photo, true)
        shadowOf(report).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)))
        assertEquals("Ready to Upload", report.findViewById<TextView>(R.id.tvDustbinReportUploadImages).text)

        report.findViewById<EditText>(R.id.etDustbinReportComment).setText("Emptied fully")
        report.findViewById<Button>(R.id.btnDustbinReportSubmit).performClick()
        waitFor("the success dialog") { dialogText() == "Dustbin Reported Successfully" }
        val sent = api.lastRequest("dustbin_empty_process")!!
        // The server records a file part as "file:" plus its size in bytes. Matching
        // photo.length() therefore shows that the cropped copy was the file sent.
        assertEquals(mapOf("dustbin_id" to "101", "admin_id" to "1", "staff_id" to "7", "comment" to "Emptied fully",
            "latitude" to "18.5074", "longitude" to "73.8077", "location" to location, "image" to "file:${photo.length()}"), sent)
        clickDialogOk()
        // OK on the success dialog starts NavigationActivity, which is launched here by hand.
        val dashboard = launch<NavigationActivity>(nextStarted(report)!!)

        val list = dashboard.findViewById<RecyclerView>(R.id.rvDashboardDailyDustbinData)
        waitFor("the counts and today's list") {
            // Of the two dustbins installed as dustbins, 101 was emptied and 102 was not. That
            // gives 1 and 1 and two rows, while 103, a GV-Point, is kept out of the dustbin list.
            dashboard.findViewById<TextView>(R.id.tvDashboardEmptyDustbins).text == "1 Dustbins" && list.adapter?.itemCount == 2
        }
        assertEquals("1 Dustbins", dashboard.findViewById<TextView>(R.id.tvDashboardNonEmptyDustbins).text)
        val row = list.getChildAt(0)
        assertEquals("QR-101 (Dry)", row.findViewById<TextView>(R.id.tvRowTodaysReportCode).text)
        assertTrue(row.findViewById<TextView>(R.id.tvRowTodaysReportStatus).text.startsWith("Emptied on "))
        val photoView = row.findViewById<ViewPager>(R.id.vpRowTodaysReportImages).findViewById<ImageView>(R.id.ivViewPager)
        // The photo is downloaded on a background thread, so its drawable appears only after
        // waitFor has run the looper a while.
        waitFor("the photo from BASE_IMAGE") { photoView.drawable != null }

        dashboard.findViewById<LinearLayout>(R.id.llDashboardOtherPointsList).performClick()
        // Tapping the other points box reloads the same RecyclerView. childCount is checked too,
        // so the old dustbin rows are gone before the first row is read.
        waitFor("today's other points") { list.adapter?.itemCount == 1 && list.childCount == 1 }
        // For other points, the part in parentheses is the QR type they were installed with.
        assertEquals("QR-103 (GV-Point)", list.getChildAt(0).findViewById<TextView>(R.id.tvRowTodaysReportCode).text)
    }

    @Test
    fun photoIsSentUncroppedWhenTheCropIsCancelled() {
        val navigation = logIn()
        install("", "101" to "Dry")
        placeDevice()
        val report = report(navigation, "QR-101")
        report.findViewById<TextView>(R.id.tvDustbinReportUploadImages).performClick()
        val camera = nextStarted(report)!!
        val photo = File("src/main/res/mipmap-mdpi/logo.png")
        // the camera writes the photo to the file behind the FileProvider's address (file_paths: pictures)
        val address = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!.removePrefix("/pictures/")
        // The capture goes in the public Pictures folder, which placeDevice put inside external
        // storage, under the Uri's path minus its "/pictures/" root.
        photo.copyTo(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), address))
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null)
        // The crop is cancelled, so the screen must fall back to the full capture, and the size
        // sent is the logo's own.
        shadowOf(report).receiveResult(nextStarted(report)!!, Activity.RESULT_CANCELED, null)

        report.findViewById<Button>(R.id.btnDustbinReportSubmit).performClick()
        waitFor("the success dialog") { dialogText() == "Dustbin Reported Successfully" }
        assertEquals("file:${photo.length()}", api.lastRequest("dustbin_empty_process")!!["image"])
    }

    @Test
    fun refusedOrFailedReportShowsItsMessage() {
        val navigation = logIn()
        // Dustbin 104 was never installed in this test, so the server refuses the report.
        val refused = launch<DustbinReportActivity>(Intent(navigation, DustbinReportActivity::class.java).putExtra("dustbinId", "104"))
        refused.findViewById<Button>(R.id.btnDustbinReportSubmit).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "This dustbin is not installed" }

        // This screen gets no dustbinId extra. Its submit must end in the network-error toast, and
        // the screen must stay open.
        val failed = launch<DustbinReportActivity>(Intent(navigation, DustbinReportActivity::class.java))
        failed.findViewById<Button>(R.id.btnDustbinReportSubmit).performClick()
        waitFor("the network error") { ShadowToast.getTextOfLatestToast() == "Error in network" }
        assertFalse(failed.isFinishing)
    }
}
