package com.ixvator

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvator.util.OTTFragment
import com.ixvator.util.SPUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ListsTest : AppTest() {

    private fun open(navigation: NavigationActivity, screen: OTTFragment): View {
        navigation.changeFragment(screen)
        return shownFragment(navigation)!!.requireView()
    }

    private fun noRecordText(screen: View): String {
        waitFor("the no-record panel") { screen.findViewById<View>(R.id.ll_no_record).visibility == View.VISIBLE }
        return screen.findViewById<TextView>(R.id.tv_no_record_title).text.toString()
    }

    @Test
    fun installedListsShowTheirNoRecordTextsWhenEmptyOrFailed() {
        val navigation = logIn()
        val lists = listOf(OTTFragment.INSTALLED_DUSTBINS_LIST, OTTFragment.INSTALLED_OTHER_POINT_LIST)
        assertEquals(listOf("No Installed Dustbins Found", "No Installed Other Points Found"), lists.map { noRecordText(open(navigation, it)) })
        SPUser.setUserId(navigation, "999")
        for (list in lists)
            assertEquals("No Record Found", noRecordText(open(navigation, list)))
    }

    @Test
    fun aListLeftBeforeItsLoadFailsIsLeftAlone() {
        val navigation = logIn()
        for ((list, endpoint) in listOf(OTTFragment.INSTALLED_DUSTBINS_LIST to "get_installed_dustbins",
                OTTFragment.INSTALLED_OTHER_POINT_LIST to "get_installed_other_points", OTTFragment.NOTIFICATION to "get_notifications")) {
            api.replyWith(endpoint, "{\"status\":false,\"message\":\"$endpoint is busy\"}")
            open(navigation, list)
            open(navigation, OTTFragment.MY_ACCOUNT)
            waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "$endpoint is busy" }
        }
    }

    @Test
    fun notificationsListTheCompanysMessagesOrSayNone() {
        val screen = open(logIn(), OTTFragment.NOTIFICATION)
        val list = screen.findViewById<RecyclerView>(R.id.rvInstalledDustbins)
        waitFor("the notifications") { list.childCount == 2 }
        assertEquals(listOf("Ward inspection", "Karve Road bins are inspected on Friday."), texts(list.getChildAt(0)))

        assertEquals("No Notifications Found", noRecordText(open(logIn("meena", "meena@123"), OTTFragment.NOTIFICATION)))
    }

    @Test
    fun profileShowsTheLoggedInUser() {
        val screen = open(logIn(), OTTFragment.MY_PROFILE)
        val name = screen.findViewById<TextView>(R.id.tvMyProfileName)
        waitFor("the profile") { name.text.isNotEmpty() }
        assertEquals(listOf("Ravi Kumar", "Field Staff", "9123456780", "ravi@cleancity.example", "Kothrud, Pune", "Clean City Services"),
            texts(screen))
    }

    @Test
    fun contactUsShowsTheCompanyAndDialsOrMailsIt() {
        val navigation = logIn()
        val screen = open(navigation, OTTFragment.CONTACT_US)
        val phone = screen.findViewById<TextView>(R.id.tvContactUsCompanyMobile)
        waitFor("the company details") { phone.text.isNotEmpty() }
        assertEquals(listOf("Clean City Services", "care@cleancity.example", "9876543210", "12 Station Road, Pune"), texts(screen))

        phone.performClick()
        val dial = nextStarted(navigation)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9876543210", dial.dataString)
        screen.findViewById<TextView>(R.id.tvContactUsCompanyEmail).performClick()
        val chooser = nextStarted(navigation)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:care@cleancity.example", mail.dataString)
    }
}
