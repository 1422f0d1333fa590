/*
 * Shows a dashboard for the staff and admin ids kept in SPUser: counts of clean and unclean
 * dustbins, and a list of today's reports for either dustbins or other points. onViewCreated
 * starts the count request and the dustbin list request. Two clickable rows switch which highlight
 * view is visible and reload the list. Both list loaders clear and refill the shared alList and
 * attach a new adapter to the same RecyclerView, so each successful response replaces whatever
 * list was shown before.
 */
package com.ixvator.ui.home

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvator.NavigationActivity
import com.ixvator.R
import com.ixvator.adapter.TodaysReportAdapter
import com.ixvator.network.CustomHttpClient
import com.ixvator.pojo.TodaysReport
import com.ixvator.util.OTTFragment
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import org.json.JSONObject

class DashboardFragment : Fragment(), OTTItemClickListener {

    private lateinit var homeViewModel: HomeViewModel

    /**
     * Backing list shared by both report loaders; every success clears it before adding the parsed
     * records.
     */
    private val alList = ArrayList<TodaysReport>()
    /**
     * Built in onCreateView and handed to the list requests, so those loaders rely on onCreateView
     * having run first.
     */
    private var progress: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        val textView: TextView = root.findViewById(R.id.text_home)
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed, even if the
        // fragment itself survives.
        homeViewModel.text.observe(viewLifecycleOwner, Observer {
            textView.text = it
        })

        progress = ProgressDialog(activity)
        progress!!.setMessage("Please Wait ...")

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dustbin list is requested on every view creation, so it is the initial content of
        // the shared list.
        getDustbinCount()
        getTodaysDustbinsReport()

        requireView().findViewById<TextView>(R.id.tvDashboardMyAccount).setOnClickListener {
            val activity = this@DashboardFragment.activity
            if (activity is NavigationActivity)
                activity.changeFragment(OTTFragment.MY_ACCOUNT, null)
        }

        val activity = activity
        // The toolbar title is set to the stored company value only when the host is
        // NavigationActivity.
        if (activity is NavigationActivity)
            activity.tvTitle!!.text = SPUser.getString(requireActivity(), SPUser.COMPANY)

        // Each row click re-requests the data instead of reusing a cached list, and flips the two
        // highlight views so only the chosen one is visible.
        requireView().findViewById<LinearLayout>(R.id.llDashboardDustbinsList).setOnClickListener {
            requireView().findViewById<View>(R.id.viewDashboardDustbinsList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewDashboardOtherPointsList).visibility = View.GONE

            getTodaysDustbinsReport()
        }

        requireView().findViewById<LinearLayout>(R.id.llDashboardOtherPointsList).setOnClickListener {
            requireView().findViewById<View>(R.id.viewDashboardDustbinsList).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewDashboardOtherPointsList).visibility = View.VISIBLE

            getTodaysOtherPointsReport()
        }
    }

    /**
     * Required by OTTItemClickListener; the adapter gets this fragment as its listener, but empty
     * lists and item clicks do nothing here.
     */
    override fun noRecord() {

    }

    override fun onItemClick(item: Any?) {

    }

    internal fun getTodaysDustbinsReport() {
        val params = HashMap<String, String>()
        // The !! makes a missing stored id throw before any request is sent.
        params["staff_id"] = SPUser.getString(requireActivity(), SPUser.EMP_ID)!!
        params["admin_id"] = SPUser.getString(requireActivity(), SPUser.ADMIN_ID)!!

        CustomHttpClient(activity).executeHttp(Urls.GET_DAILY_DUSTBIN_DATA, params, progress, object : CustomHttpClient.OnSuccess {
            override fun onSucess(response: String) {
                try {
                    val jsonObject = JSONObject(response)
                    // Cleared before parsing, so a missing or malformed "response" array, which
                    // makes the parse or addAll throw, leaves the list empty and only logs the
                    // exception.
                    alList.clear()
                    val listRecord = Gson().fromJson<ArrayList<TodaysReport>>(jsonObject.optJSONArray("response").toString(), object : TypeToken<List<TodaysReport>>() {

                    }.type)
                    alList.addAll(listRecord)

                    // A fresh adapter and layout manager are attached on each load rather than
                    // notifying an existing adapter.
                    val adapter = TodaysReportAdapter(requireActivity(), this@DashboardFragment, alList)
                    val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

                    requireView().findViewById<RecyclerView>(R.id.rvDashboardDailyDustbinData).apply {
                        this.layoutManager = layoutManager
                        this.adapter = adapter
                        this.isNestedScrollingEnabled = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, object : CustomHttpClient.OnFailure {
            // Failures are ignored, so the RecyclerView keeps its previous adapter and content.
            override fun onFailure(error: String) {
            }
        }, CustomHttpClient.Method.POST)
    }

    internal fun getTodaysOtherPointsReport() {
        val params = HashMap<String, String>()
        params["staff_id"] = SPUser.getString(requireActivity(), SPUser.EMP_ID)!!
        params["admin_id"] = SPUser.getString(requireActivity(), SPUser.ADMIN_ID)!!

        CustomHttpClient(activity).executeHttp(Urls.GET_DAILY_OTHER_POINT_DATA, params, progress, object : CustomHttpClient.OnSuccess {
            override fun onSucess(response: String) {
                try {
                    val jsonObject = JSONObject(response)
                    alList.clear()
                    val listRecord = Gson().fromJson<ArrayList<TodaysReport>>(jsonObject.optJSONArray("response").toString(), object : TypeToken<List<TodaysReport>>() {

                    }.type)
                    alList.addAll(listRecord)

                    val adapter = TodaysReportAdapter(requireActivity(), this@DashboardFragment, alList)
                    val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

                    // Same RecyclerView as the dustbin loader, so this list replaces the dustbin
                    // list in place.
                    requireView().findViewById<RecyclerView>(R.id.rvDashboardDailyDustbinData).apply {
                        this.layoutManager = layoutManager
                        this.adapter = adapter
                        this.isNestedScrollingEnabled = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, object : CustomHttpClient.OnFailure {
            override fun onFailure(error: String) {
            }
        }, CustomHttpClient.Method.POST)
    }

    internal fun getDustbinCount() {
        val params = HashMap<String, String>()
        params["staff_id"] = SPUser.getString(requireActivity(), SPUser.EMP_ID)!!
        params["admin_id"] = SPUser.getString(requireActivity(), SPUser.ADMIN_ID)!!

        // Passes null for the progress dialog, so this request runs without the shared dialog.
        CustomHttpClient(activity).executeHttp(Urls.GET_TODAY_DUSTBIN_COUNT, params, null, object : CustomHttpClient.OnSuccess {
            override fun onSucess(response: String) {
                try {
                    val jsonObject = JSONObject(response)
                    // For a response such as {"clean":"4","unclean":"2"} the two labels read "4
                    // Dustbins" and "2 Dustbins".
                    requireView().findViewById<TextView>(R.id.tvDashboardEmptyDustbins).text = jsonObject.optString("clean") + " Dustbins"
                    requireView().findViewById<TextView>(R.id.tvDashboardNonEmptyDustbins).text = jsonObject.optString("unclean") + " Dustbins"

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, object : CustomHttpClient.OnFailure {
            // Errors are ignored here too, so the count labels keep their earlier text.
            override fun onFailure(error: String) {
            }
        }, CustomHttpClient.Method.POST)
    }


}
