/*
 * Hosts the main screen: a toolbar, a side drawer tied to the navigation controller, and footer
 * buttons that either swap fragments into the nav_host_fragment container through changeFragment
 * or open the scanner. The drawer header and toolbar title show the name and company read from
 * SPUser. At launch, the notification screen opens only when the intent carries toNotification set
 * to true; otherwise the dashboard opens. An update check against the server runs at creation and
 * again on each restart, and it shows a blocking dialog when the server reports a newer version
 * code.
 */
package com.ixvator

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView
import com.ixvator.fragment.FragmentContactUs
import com.ixvator.fragment.FragmentInstalledDustbins
import com.ixvator.fragment.FragmentInstalledOtherPoints
import com.ixvator.fragment.FragmentMyProfile
import com.ixvator.fragment.FragmentNotifications
import com.ixvator.network.CustomHttpClient
import com.ixvator.ui.gallery.MapFragment
import com.ixvator.ui.home.DashboardFragment
import com.ixvator.ui.send.MyAccountFragment
import com.ixvator.util.OTTFragment
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import org.json.JSONException
import org.json.JSONObject

class NavigationActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Set only inside changeFragment, and only for the values its when handles; any other value
     * leaves the previous screen recorded.
     */
    var currentFragment: OTTFragment? = null
    /**
     * Holds the last instance changeFragment created; a call with a value the when does not handle
     * keeps this same instance and commits it again.
     */
    private var fragment: Fragment? = null
    /**
     * Nullable and public, so it is null until onCreate finds the toolbar title view and fills it
     * with the company name.
     */
    var tvTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home,
                R.id.nav_scan,
                R.id.nav_slideshow,
                R.id.nav_notifications,
                R.id.nav_my_profile,
                R.id.nav_call_support),
            drawerLayout,
                fun (): Boolean {
                    // This fallback runs when up navigation has nothing to pop; returning true
                    // reports that case as handled, so navigateUp in onSupportNavigateUp then
                    // returns true.
                    return true
                }
            )

        // The six top-level IDs get the drawer icon instead of an up arrow, because drawerLayout
        // is part of appBarConfiguration.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // Index 0 is the first header view of the NavigationView, where the user name and company
        // from SPUser are shown.
        val headerView = navView.getHeaderView(0)
        val tvNavHeaderTitle: TextView = headerView.findViewById(R.id.tvNavHeaderTitle)
        tvNavHeaderTitle.text = SPUser.getString(this, SPUser.NAME)

        val tvNavHeaderCompanyName: TextView = headerView.findViewById(R.id.tvNavHeaderCompanyName)
        tvNavHeaderCompanyName.text = SPUser.getString(this, SPUser.COMPANY)


        // ToolBar
        val ivNavMenu: ImageView = findViewById(R.id.ivNavMenu)
        // Gravity.START opens the drawer from the left in left-to-right layouts and from the right
        // in right-to-left ones.
        ivNavMenu.setOnClickListener {
            drawerLayout.openDrawer(Gravity.START)
        }

        tvTitle = findViewById(R.id.tvNavTitle)
        tvTitle!!.text = SPUser.getString(this, SPUser.COMPANY)

        // Footer
        val tvFooterHome = findViewById<TextView>(R.id.tv_footer_home)
        tvFooterHome.setOnClickListener { changeFragment(OTTFragment.DASHBOARD) }

        val tvFooterScan = findViewById<TextView>(R.id.tv_footer_scan)
        // Scanning runs in its own activity, so coming back from it restarts this one through
        // onRestart, which runs the update check again.
        tvFooterScan.setOnClickListener { startActivity(Intent(this, ScanActivity::class.java)) }

        val tvFooterAccount = findViewById<TextView>(R.id.tv_footer_account)
        tvFooterAccount.setOnClickListener { changeFragment(OTTFragment.MY_ACCOUNT) }

        val tvFooterNotification = findViewById<TextView>(R.id.tv_footer_notification)
        tvFooterNotification.setOnClickListener { changeFragment(OTTFragment.NOTIFICATION) }

        // An extras bundle without toNotification, or with it false, gives the dashboard just as
        // no extras do; an intent carrying toNotification=true opens notifications.
        if (intent.extras != null) {
            if (intent.getBooleanExtra("toNotification", false)) {
                changeFragment(OTTFragment.NOTIFICATION)
            } else {
                changeFragment(OTTFragment.DASHBOARD)
            }
        } else {
            changeFragment(OTTFragment.DASHBOARD)
        }

        checkAppUpdate()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.navigation, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // On a top-level destination this opens the drawer; elsewhere it pops the nav graph back
        // stack, and the fallback handles anything left over.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Each call builds a new fragment instance, so the chosen screen starts fresh and does not
     * reuse an earlier instance.
     */
    fun changeFragment(ottFragment: OTTFragment, obj: Any? = null) {
        when (ottFragment) {
            OTTFragment.DASHBOARD -> {
                currentFragment = OTTFragment.DASHBOARD
                fragment = DashboardFragment()
            }

            OTTFragment.MAP -> {
                currentFragment = OTTFragment.MAP
                fragment = MapFragment()
            }

            OTTFragment.MY_ACCOUNT -> {
                currentFragment = OTTFragment.MY_ACCOUNT
                fragment = MyAccountFragment()
            }

            OTTFragment.MY_PROFILE -> {
                currentFragment = OTTFragment.MY_PROFILE
                fragment = FragmentMyProfile()
            }

            OTTFragment.NOTIFICATION -> {
                currentFragment = OTTFragment.NOTIFICATION
                fragment = FragmentNotifications()
            }

            OTTFragment.CONTACT_US -> {
                currentFragment = OTTFragment.CONTACT_US
                fragment = FragmentContactUs()
            }

            OTTFragment.INSTALLED_DUSTBINS_LIST -> {
                currentFragment = OTTFragment.INSTALLED_DUSTBINS_LIST
                fragment = FragmentInstalledDustbins()
            }

            OTTFragment.INSTALLED_OTHER_POINT_LIST -> {
                currentFragment = OTTFragment.INSTALLED_OTHER_POINT_LIST
                fragment = FragmentInstalledOtherPoints()
            }

            else -> {
            }
        }

        // The transaction replaces whatever fills nav_host_fragment and records a back-stack entry
        // named after the fragment's class, such as DashboardFragment, so Back undoes one call at
        // a time. If no fragment was ever set, the !! throws, and the catch only prints the trace,
        // so the screen stays as it was.
        try {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.addToBackStack(fragment!!::class.java.simpleName)
            fragmentTransaction.replace(R.id.nav_host_fragment, fragment!!)
            fragmentTransaction.commit()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the login screen, ends this activity, then wipes stored SPUser data; clear still runs
     * because finish only schedules the end of the activity.
     */
    fun logout() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
        SPUser.clear(this)
    }

    fun checkAppUpdate() {
        val mObj = HashMap<String, String>()

        // Posts an empty parameter map and passes null for both the progress dialog and the
        // failure callback.
        CustomHttpClient(this).executeHttp(Urls.CHECK_APP_UPDATE, mObj, null,
                CustomHttpClient.OnSuccess {
                    try {
                        // The server's version_code arrives as a string inside the response
                        // object; text that is not valid JSON makes JSONObject(it) throw, and the
                        // outer JSONException catch takes it.
                        val jsonResponse = JSONObject(it).optJSONObject("response")
                        val onlineVersion = jsonResponse.optString("version_code")

                        try {
                            val currentVersion = packageManager.getPackageInfo(packageName, 0).versionCode

                            // If Installed App's Version is older than the version available as update.
                            if (currentVersion < onlineVersion.toInt()) {
                                val mUpdateDialog = UpdateDialog(this)
                                mUpdateDialog.show()
                                // The transparent background is set after show, once the dialog
                                // window exists, and turning off cancel stops Back presses and
                                // outside taps from dismissing it.
                                mUpdateDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                mUpdateDialog.setCancelable(false)
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, null, CustomHttpClient.Method.POST)
    }

    /**
     * Returning to this activity runs the update check again; onCreate runs it on launch.
     */
    override fun onRestart() {
        super.onRestart()
        checkAppUpdate()
    }
}
