/*
 * Robolectric tests of the two install screens opened from the account tab. They cover the steps
 * from picking area, sub area, type or category and scanning codes to the request the ApiServer
 * receives. They also check the installed lists that then show the result. openFromAccount taps
 * the footer's account tab and then a row of the fragment it shows. scanFor runs the scan screen a
 * button starts and hands its result back. Names such as Kothrud, Karve Road, Paud Road, Baner and
 * Public Toilet come from the server's seed.
 */
package com.ixvator

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class InstallTest : AppTest() {

    /**
     * Pending transactions are run after the tap so a fragment swap is complete before the caller
     * reads its views. A row that starts an activity instead leaves its intent for nextStarted.
     */
    private fun openFromAccount(navigation: NavigationActivity, entry: Int) {
        navigation.findViewById<TextView>(R.id.tv_footer_account).performClick()
        // shownFragment runs pending transactions first, so the account fragment the footer tap
        // asked for is in place here.
        shownFragment(navigation)!!.requireView().findViewById<TextView>(entry).performClick()
        navigation.supportFragmentManager.executePendingTransactions()
    }

    /**
     * Both installed lists use rvInstalledDustbins. The wait ends once at least one row has been
     * laid out.
     */
    private fun firstInstalledRow(navigation: NavigationActivity): android.view.View {
        val list = navigation.findViewById<RecyclerView>(R.id.rvInstalledDustbins)
        waitFor("the installed list") { list.childCount > 0 }
        return list.getChildAt(0)
    }

    @Test
    fun dryAndWetDustbinsAreInstalledAndListed() {
        val navigation = logIn()
        // The device is placed before the form opens, so the coordinates and address sent match
        // the Geocoder shadow's place.
        placeDevice()
        openFromAccount(navigation, R.id.tvMyAccountAddDustbin)
        val add = launch<AddDustbinActivity>(nextStarted(navigation)!!)
        pick(add.findViewById(R.id.etAddDustbinArea), "Kothrud")
        pick(add.findViewById(R.id.etAddDustbinSubArea), "Karve Road")
        add.findViewById<EditText>(R.id.etAddDustbinType).performClick()
        // Item 1 is the second entry of the type dialog, Wet.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Wet", add.findViewById<EditText>(R.id.etAddDustbinType).text.toString())
        scanFor(add, add.findViewById(R.id.btnAddDustbinDryInstall), "QR-101")
        scanFor(add, add.findViewById(R.id.btnAddDustbinWetInstall), "QR-102")
        assertEquals("Ready to Install", add.findViewById<Button>(R.id.btnAddDustbinDryInstall).text)
        assertEquals("Ready to Install", add.findViewById<Button>(R.id.btnAddDustbinWetInstall).text)

        add.findViewById<Button>(R.id.btnAddDustbinSubmit).performClick()
        waitFor("the success dialog") { dialogText() == "Dustbin Installed Successfully" }
        val sent = api.lastRequest("add_dustbin_installation")!!
        // Each dustbin's type comes from the button it was scanned with, not from the type field:
        // 101 is sent as Dry even though the field reads Wet.
        assertEquals("""[{"dustbin_id":"101","dustbin_type":"Dry"},{"dustbin_id":"102","dustbin_type":"Wet"}]""",
            JSONArray(sent["dustbins"]).toString())
        assertEquals(listOf("1", "7", "11", "18.5074", "73.8077", "12 , Kothrud , Pune , Maharashtra , 411038"),
            listOf("admin_id", "staff_id", "area_id", "latitude", "longitude", "location").map { sent[it] })
        clickDialogOk()

        val home = launch<NavigationActivity>(nextStarted(add)!!)
        openFromAccount(home, R.id.tvMyAccountInstalledDustbins)
        val row = firstInstalledRow(home)
        // The text reads sub area, area, then the QR type in parentheses. Dustbins are installed
        // with an empty type, hence "()".
        assertEquals("Karve Road, Kothrud ()", row.findViewById<TextView>(R.id.tvRowInstalledDustbinSubArea).text)
        // isShown is true only for an attached, visible view. The dry and wet icons show for this
        // pair, and the other icon stays hidden.
        assertEquals(listOf(true, true, false), listOf(R.id.ivRowInstalledDustbinDry, R.id.ivRowInstalledDustbinWet,
            R.id.ivRowInstalledDustbinOther).map { row.findViewById<ImageView>(it).isShown })
    }

    @Test
    fun aCodeAlreadyScannedIsRefusedAndAServerRefusalIsShown() {
        val navigation = logIn()
        val add = launch<AddDustbinActivity>(android.content.Intent(navigation, AddDustbinActivity::class.java))
        scanFor(add, add.findViewById(R.id.btnAddDustbinDryInstall), "QR-101")
        // The second scan repeats QR-101. The screen refuses it with its own dialog, and the wet
        // button keeps its starting label.
        scanFor(add, add.findViewById(R.id.btnAddDustbinWetInstall), "QR-101")
        assertEquals("Please scan another QR Code", dialogText())
        clickDialogOk()
        assertEquals("Scan Wet Dustbin", add.findViewById<Button>(R.id.btnAddDustbinWetInstall).text)

        // No sub area was picked. The request still reaches the server, whose refusal is shown,
        // and it carries only the dry dustbin.
        add.findViewById<Button>(R.id.btnAddDustbinSubmit).performClick()
        waitFor("the refusal") { dialogText() == "Please select a sub area" }
        assertEquals(1, JSONArray(api.lastRequest("add_dustbin_installation")!!["dustbins"]).length())
    }

    @Test
    fun pickingAnotherAreaClearsTheSubAreaPickedBefore() {
        val navigation = logIn()
        val dustbins = launch<AddDustbinActivity>(Intent(navigation, AddDustbinActivity::class.java))
        val otherPoints = launch<AddOtherPointsActivity>(Intent(navigation, AddOtherPointsActivity::class.java))
        // Both screens go through the same steps. They post to the same add_dustbin_installation
        // address, so each pass reads its own request from there.
        for ((screen, fields) in listOf(
                dustbins to listOf(R.id.etAddDustbinArea, R.id.etAddDustbinSubArea, R.id.btnAddDustbinSubmit),
                otherPoints to listOf(R.id.etAddToiletArea, R.id.etAddToiletSubArea, R.id.btnAddToiletSubmit))) {
            val (area, subArea, submit) = fields.map { screen.findViewById<TextView>(it) }
            pick(area, "Kothrud")
            pick(subArea, "Paud Road")
            // Picking a different area must empty the sub-area field chosen for Kothrud.
            pick(area, "Baner")
            assertEquals("", subArea.text.toString())
            submit.performClick()
            waitFor("the refusal") { dialogText() == "Please select a sub area" }
            // With the sub area cleared, area_id goes out empty.
            assertEquals("", api.lastRequest("add_dustbin_installation")!!["area_id"])
            // The dialog is dismissed so the next pass's dialogText reads a fresh dialog.
            clickDialogOk()
        }
    }

    @Test
    fun aCheckReplyWithoutItsDustbinLetsTheScannerTakeAnotherCode() {
        logIn()
        val scanner = launch<CheckDryInstallDustbinActivity>(Intent(app, CheckDryInstallDustbinActivity::class.java))
        // A check reply with status true but no dustbin in it. The scanner must start taking codes
        // again rather than finish.
        api.replyWith("check_dustbin_installation", "{\"status\":true,\"message\":\"\"}")
        scan(scanner, "QR-101")
        waitFor("the scanner to take codes again") { scanning(scanner) }
        assertFalse(scanner.isFinishing)
    }

    @Test
    fun otherPointIsInstalledWithItsCategoryAndListedWithItsIcon() {
        val navigation = logIn()
        openFromAccount(navigation, R.id.tvMyAccountAddOtherPoints)
        val add = launch<AddOtherPointsActivity>(nextStarted(navigation)!!)
        // The category picked as "Public Toilet" is sent as QR_type "Public-Toilet".
        pick(add.findViewById(R.id.etAddToiletCategory), "Public Toilet")
        pick(add.findViewById(R.id.etAddToiletArea), "Kothrud")
        pick(add.findViewById(R.id.etAddToiletSubArea), "Paud Road")
        scanFor(add, add.findViewById(R.id.btnAddToiletInstall), "QR-104")
        assertEquals("Ready to Install", add.findViewById<Button>(R.id.btnAddToiletInstall).text)

        add.findViewById<Button>(R.id.btnAddToiletSubmit).performClick()
        waitFor("the success dialog") { dialogText() == "Toilet Installed Successfully" }
        val sent = api.lastRequest("add_dustbin_installation")!!
        assertEquals("Public-Toilet", sent["QR_type"])
        // Other points are sent with an empty dustbin_type.
        assertEquals("""[{"dustbin_id":"104","dustbin_type":""}]""", JSONArray(sent["dustbins"]).toString())
        clickDialogOk()

        val home = launch<NavigationActivity>(nextStarted(add)!!)
        openFromAccount(home, R.id.tvMyAccountInstalledOtherPoints)
        val row = firstInstalledRow(home)
        assertEquals("Paud Road, Kothrud (Public-Toilet)", row.findViewById<TextView>(R.id.tvRowInstalledDustbinSubArea).text)
        val icon = row.findViewById<ImageView>(R.id.ivRowInstalledDustbinWet)
        // An other point's icon shows in the row's wet slot, drawn from the category's mipmap.
        assertEquals(R.mipmap.ic_public_toilet, shadowOf(icon.drawable).createdFromResId)
    }
}
