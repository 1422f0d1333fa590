package com.ixvator

import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvator.adapter.AddGalleryAdapter
import com.ixvator.network.CustomHttpClientContext
import com.ixvator.network.HttpClient
import com.ixvator.ui.gallery.MapFragment
import com.ixvator.ui.tools.ToolsFragment
import com.ixvator.util.AppBase
import com.ixvator.util.Common
import com.ixvator.util.OTTFragment
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPDevice
import com.ixvator.util.SPGcm
import com.ixvator.util.SPUser
import com.ixvator.util.Urls
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class LibraryCallsTest : AppTest() {

    private fun login() = launch<LoginActivity>(Intent(app, LoginActivity::class.java))

    @Test
    fun customHttpClientContextReachesSuccessOrFailure() {
        val replies = mutableListOf<String>()
        val activity = login()
        val progress = AppBase.getProgress(activity)
        val client = CustomHttpClientContext(activity)
        // a reply is handed on on the main thread, with the progress dialog closed
        val handedOn = { Looper.myLooper() == Looper.getMainLooper() && !progress.isShowing }
        val success = CustomHttpClientContext.OnSuccess { replies.add("success ${handedOn()} " + JSONObject(it).getJSONObject("response").getString("company")) }
        val failure = CustomHttpClientContext.OnFailure { replies.add("failure ${handedOn()} " + JSONObject(it).getString("message")) }
        client.executeHttp(Urls.GET_COMPANY_DETAILS, hashMapOf("admin_id" to "1"), progress, success, failure, CustomHttpClientContext.Method.POST)
        waitFor("the reply") { replies.size == 1 }
        client.executeHttp(Urls.GET_COMPANY_DETAILS, hashMapOf("admin_id" to "9"), progress, success, failure, CustomHttpClientContext.Method.POST)
        waitFor("the refusal") { replies.size == 2 }
        assertEquals(listOf("success true Clean City Services", "failure true Unknown company"), replies)
    }

    @Test
    fun httpClientHandsOnEveryReply() {
        val replies = mutableListOf<String>()
        val client = HttpClient(login())
        for (admin in listOf("1", "9"))
            client.executeHttp(Urls.GET_COMPANY_DETAILS, hashMapOf("admin_id" to admin), null, { replies.add(it) }, HttpClient.Method.POST)
        waitFor("both replies") { replies.size == 2 }
        assertEquals(setOf(true, false), replies.map { JSONObject(it).getBoolean("status") }.toSet())
    }

    @Test
    fun appBasePutsTheRobotoFacesOnItsViews() {
        val activity = login()
        val base = AppBase(activity, null)
        val regular = base.getEditText(R.id.etLoginUsername).typeface
        val bold = base.getButton(R.id.btnLoginLogin).typeface
        assertSame(regular, base.getTextView(R.id.etLoginPassword).typeface)
        assertSame(bold, base.getBoldTextView(R.id.etLoginPassword).typeface)
        assertNotEquals(regular, bold)
        assertNotEquals(Typeface.DEFAULT, regular)
    }

    @Test
    fun commonChecksEmailsConvertsTimesAndShowsItsDialog() {
        assertTrue(Common.isValidEmail("ravi.kumar@cleancity.example"))
        assertFalse(Common.isValidEmail("ravi@cleancity"))
        assertEquals("01:05 PM", Common.to12Hour("13:05"))
        var ok = false
        Common.showDialog(login(), "Saved", object : Common.Companion.CommonDialog {
            override fun onOkButtonClick() { ok = true }
        })
        assertEquals("Saved", dialogText())
        clickDialogOk()
        assertTrue(ok)
        assertFalse(dialog()!!.isShowing)
    }

    @Test
    fun storesKeepTheirValueAgainstBlankOrNull() {
        SPUser.setString(app, SPUser.NAME, "Ravi")
        SPDevice.setString(app, SPDevice.DEVICE_ID, "device-1")
        SPGcm.setString(app, SPGcm.GCM_ID, "gcm-1")
        for (blank in listOf("  ", "NULL")) {
            SPUser.setString(app, SPUser.NAME, blank)
            SPDevice.setString(app, SPDevice.DEVICE_ID, blank)
            SPGcm.setString(app, SPGcm.GCM_ID, blank)
        }
        assertEquals(listOf("Ravi", "device-1", "gcm-1"),
            listOf(SPUser.getString(app, SPUser.NAME), SPDevice.getString(app, SPDevice.DEVICE_ID), SPGcm.getString(app, SPGcm.GCM_ID)))
        assertEquals(emptyList<String>(), SPUser.getArrayList(app, "codes"))
        SPUser.setArrayList(app, "codes", arrayListOf("QR-101", "QR-102"))
        assertEquals(listOf("QR-101", "QR-102"), SPUser.getArrayList(app, "codes"))
    }

    @Test
    fun galleryShowsTheLogoOrThePhotoAndRemovesIt() {
        val activity = login()
        val photo = File(activity.cacheDir, "photo.png")
        File("src/main/res/mipmap-mdpi/logo_main.png").copyTo(photo, true)
        val images = arrayListOf("", photo.path)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = AddGalleryAdapter(activity, images, object : OTTItemClickListener {
            override fun onItemClick(item: Any?) {}
            override fun noRecord() {}
        })
        activity.setContentView(list, LinearLayout.LayoutParams(400, 800))
        waitFor("the rows") { list.childCount == 2 }
        val logo = list.getChildAt(0).findViewById<ImageView>(R.id.iv_row_gallery_image)
        assertEquals(R.mipmap.logo, shadowOf(logo.drawable).createdFromResId)
        assertNotNull(list.getChildAt(1).findViewById<ImageView>(R.id.iv_row_gallery_image).drawable)

        list.getChildAt(1).findViewById<ImageView>(R.id.ivRowGalleyImageRemove).performClick()
        assertEquals(listOf(""), images)
        waitFor("the removal") { list.childCount == 1 }
    }

    @Test
    fun toolsAndMapFragmentsShow() {
        val navigation = logIn()
        navigation.supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, ToolsFragment()).commitNow()
        waitFor("the tools text") { shownFragment(navigation)!!.requireView().findViewById<TextView>(R.id.text_tools).text == "This is tools Fragment" }

        navigation.changeFragment(OTTFragment.MAP)
        assertTrue(shownFragment(navigation) is MapFragment)
    }
}
