package com.ixvator

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.ixvator.fragment.FragmentContactUs
import com.ixvator.fragment.FragmentInstalledDustbins
import com.ixvator.fragment.FragmentInstalledOtherPoints
import com.ixvator.fragment.FragmentMyProfile
import com.ixvator.fragment.FragmentNotifications
import com.ixvator.ui.home.DashboardFragment
import com.ixvator.ui.send.MyAccountFragment
import com.ixvator.util.SPUser
import com.ixvator.util.Urls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class LoginAndNavigationTest : AppTest() {

    @Test
    fun launcherIsLoginWithItsFields() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = launch<LoginActivity>(launch)
        assertTrue(login.findViewById<EditText>(R.id.etLoginUsername).isShown)
        assertTrue(login.findViewById<EditText>(R.id.etLoginPassword).isShown)
        assertTrue(login.findViewById<Button>(R.id.btnLoginLogin).isShown)
    }

    @Test
    fun emptyFieldsShowTheirSnackbarAndSendNothing() {
        val login = launch<LoginActivity>(Intent(app, LoginActivity::class.java))
        val button = login.findViewById<Button>(R.id.btnLoginLogin)
        button.performClick()
        waitFor("the username snackbar") { texts(login.window.decorView).contains("Please enter username") }
        login.findViewById<EditText>(R.id.etLoginUsername).setText("ravi")
        login.findViewById<EditText>(R.id.etLoginPassword).setText("   ")
        button.performClick()
        waitFor("the password snackbar") { texts(login.window.decorView).contains("Please enter password") }
        Thread.sleep(200)
        waitFor { true }
        assertNull(api.lastRequest("login"))
    }

    @Test
    fun keyboardActionsWithOrWithoutAKeyEventLogIn() {
        val login = launch<LoginActivity>(Intent(app, LoginActivity::class.java))
        val password = login.findViewById<EditText>(R.id.etLoginPassword)
        login.findViewById<EditText>(R.id.etLoginUsername).setText("ravi")
        password.setText("ravi@123")
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitForNext<NavigationActivity>(login)
    }

    @Test
    fun loginGoesOnBeforeTheNotificationTokenExists() {
        val instance = FirebaseInstanceId::class.java.getDeclaredField("instance").apply { isAccessible = true }
        instance.set(null, object : FirebaseInstanceId() {
            override fun getToken(): String? = null
        })
        try {
            logIn()
        } finally {
            instance.set(null, null)
        }
        assertEquals("", api.lastRequest("login")!!["notification_token"])
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        val login = launch<LoginActivity>(Intent(app, LoginActivity::class.java))
        login.findViewById<EditText>(R.id.etLoginUsername).setText("ravi")
        login.findViewById<EditText>(R.id.etLoginPassword).setText("wrong")
        login.findViewById<Button>(R.id.btnLoginLogin).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid username or password" }
        assertFalse(login.isFinishing)
        assertNull(nextStarted(login))
        assertEquals("", SPUser.getString(login, SPUser.EMP_ID))
    }

    @Test
    fun loginStoresTheUserAndOpensNavigationWithNameCompanyAndToken() {
        val log = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(log, true))
        val navigation = try { logIn() } finally { System.setOut(out) }
        assertEquals("7", SPUser.getString(navigation, SPUser.EMP_ID))
        assertEquals("1", SPUser.getString(navigation, SPUser.ADMIN_ID))
        assertEquals("Ravi Kumar", SPUser.getString(navigation, SPUser.NAME))
        val token = SPUser.getString(navigation, "token")!!
        assertTrue(token.isNotEmpty())
        assertTrue(api.lastRequest("login")!!["notification_token"]!!.isNotEmpty())
        assertTrue(log.toString().contains("From " + Urls.LOGIN))
        assertFalse(log.toString().contains(token) || log.toString().contains("ravi@123"))
        val header = navigation.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Ravi Kumar", header.findViewById<TextView>(R.id.tvNavHeaderTitle).text)
        assertEquals("Clean City Services", header.findViewById<TextView>(R.id.tvNavHeaderCompanyName).text)
        assertEquals("Clean City Services", navigation.findViewById<TextView>(R.id.tvNavTitle).text)
        waitFor("the dashboard's requests") { api.lastRequest("get_today_dustbin_count") != null }
        assertEquals(token, api.lastRequest("get_today_dustbin_count")!!["token"])
    }

    @Test
    fun footerOpensHomeScanAccountAndNotifications() {
        val navigation = logIn()
        assertTrue(shownFragment(navigation) is DashboardFragment)
        navigation.findViewById<TextView>(R.id.tv_footer_account).performClick()
        assertTrue(shownFragment(navigation) is MyAccountFragment)
        navigation.findViewById<TextView>(R.id.tv_footer_notification).performClick()
        assertTrue(shownFragment(navigation) is FragmentNotifications)
        navigation.findViewById<TextView>(R.id.tv_footer_home).performClick()
        assertTrue(shownFragment(navigation) is DashboardFragment)
        navigation.findViewById<TextView>(R.id.tv_footer_scan).performClick()
        assertEquals(ScanActivity::class.java.name, nextStarted(navigation)!!.component!!.className)
    }

    @Test
    fun notificationIntentOpensNotifications() {
        logIn()
        val navigation = launch<NavigationActivity>(Intent(app, NavigationActivity::class.java).putExtra("toNotification", true))
        assertTrue(shownFragment(navigation) is FragmentNotifications)
    }

    @Test
    fun drawerItemsOpenTheirDestinations() {
        val navigation = logIn()
        val menu = navigation.findViewById<NavigationView>(R.id.nav_view).menu
        val navController = navigation.findNavController(R.id.nav_host_fragment)
        for (item in listOf(R.id.nav_slideshow, R.id.nav_notifications, R.id.nav_my_profile, R.id.nav_call_support, R.id.nav_home)) {
            menu.performIdentifierAction(item, 0)
            assertEquals(item, navController.currentDestination!!.id)
        }
        menu.performIdentifierAction(R.id.nav_scan, 0)
        assertEquals(ScanActivity::class.java.name, nextStarted(navigation)!!.component!!.className)
    }

    @Test
    fun newerServerVersionOpensTheUpdateDialogThatBackDoesNotClose() {
        val navigation = logIn()
        waitFor("the update check") { api.lastRequest("check_app_update") != null }
        Thread.sleep(300)
        waitFor { true }
        assertFalse(dialog() is UpdateDialog)

        api.seed().addProperty("app_version_code", 2)
        navigation.checkAppUpdate()
        waitFor("the update dialog") { dialog() is UpdateDialog }
        dialog()!!.onBackPressed()
        assertTrue(dialog()!!.isShowing)
        dialog()!!.findViewById<Button>(R.id.btnUpdateDialogUpdate).performClick()
        assertEquals(Intent.ACTION_VIEW, nextStarted(navigation)!!.action)
    }

    @Test
    fun anUpdateOnLaunchOpensOneDialog() {
        api.seed().addProperty("app_version_code", 2)
        logIn()
        waitFor("the update dialog") { dialog() is UpdateDialog }
        Thread.sleep(300)
        waitFor { true }
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is UpdateDialog })
    }

    @Test
    fun accountHubOpensEachEntryAndLogsOut() {
        val navigation = logIn()
        val screens = mapOf(
            R.id.tvMyAccountProfile to FragmentMyProfile::class.java,
            R.id.tvMyAccountInstalledDustbins to FragmentInstalledDustbins::class.java,
            R.id.tvMyAccountInstalledOtherPoints to FragmentInstalledOtherPoints::class.java,
            R.id.tvMyAccountContactUs to FragmentContactUs::class.java)
        for ((entry, screen) in screens) {
            navigation.findViewById<TextView>(R.id.tv_footer_account).performClick()
            shownFragment(navigation)!!.requireView().findViewById<TextView>(entry).performClick()
            assertEquals(screen, shownFragment(navigation)!!.javaClass)
        }
        navigation.findViewById<TextView>(R.id.tv_footer_account).performClick()
        val hub = shownFragment(navigation)!!.requireView()
        hub.findViewById<TextView>(R.id.tvMyAccountAddDustbin).performClick()
        assertEquals(AddDustbinActivity::class.java.name, nextStarted(navigation)!!.component!!.className)
        hub.findViewById<TextView>(R.id.tvMyAccountAddOtherPoints).performClick()
        assertEquals(AddOtherPointsActivity::class.java.name, nextStarted(navigation)!!.component!!.className)

        hub.findViewById<TextView>(R.id.tvMyAccountLogout).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(navigation)!!.component!!.className)
        assertTrue(navigation.isFinishing)
        assertEquals("", SPUser.getString(navigation, SPUser.EMP_ID))
    }
}
