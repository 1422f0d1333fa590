/*
 * Lists notifications for the stored staff member. onViewCreated posts the staff and admin ids.
 * The success callback parses the response array with Gson into alNotification, attaches a
 * NotificationsAdapter, and switches to the placeholder when nothing came back. The screen
 * inflates the installed-dustbins layout, so every view id below belongs to that layout.
 */
package com.ixvator.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvator.R
import com.ixvator.adapter.NotificationsAdapter
import com.ixvator.network.CustomHttpClient
import com.ixvator.pojo.Notifications
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import org.json.JSONObject

class FragmentNotifications : Fragment(), OTTItemClickListener {
    /**
     * Reassigned on each parsed response, and the adapter holds the list from the latest success.
     */
    private var alNotification = ArrayList<Notifications>()
    private var adapter: NotificationsAdapter? = null
    private var progress: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the installed-dustbins layout, which supplies rvInstalledDustbins, ll_no_record
        // and tv_no_record_title.
        var view = inflater.inflate(R.layout.fragment_installed_dustbins, container, false)
        progress = ProgressDialog(activity)
        progress!!.setMessage("Please Wait")
        progress!!.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so progress and the root view exist when the request starts.
        getNotifications()
    }

    override fun onItemClick(item: Any?) {
    }

    internal fun getNotifications() {
        var hmParams = HashMap<String, String>()
        // Throws if the fragment is detached or either stored id is null, before any request is
        // made.
        hmParams.put("staff_id", SPUser.getString(activity!!, SPUser.EMP_ID)!!)
        hmParams.put("admin_id", SPUser.getString(activity!!, SPUser.ADMIN_ID)!!)
        CustomHttpClient(activity).executeHttp(Urls.GET_NOTIFICATIONS, hmParams, progress,
            object : CustomHttpClient.OnSuccess {
                override fun onSucess(success: String?) {
                    try {
                        var jResponse = JSONObject(success)
                        // Expects response to hold a JSON array, and Gson maps each element onto a
                        // Notifications object by field name.
                        alNotification = Gson().fromJson(jResponse.optJSONArray("response").toString(), object : TypeToken<List<Notifications>>() {}.type)

                        // Passing this fragment as the listener routes item clicks to onItemClick,
                        // which ignores them.
                        adapter = NotificationsAdapter(activity!!, this@FragmentNotifications, alNotification)

                        var mLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                        view!!.findViewById<RecyclerView>(R.id.rvInstalledDustbins)!!.layoutManager = mLinearLayoutManager
                        view!!.findViewById<RecyclerView>(R.id.rvInstalledDustbins)!!.adapter = adapter!!

                        // An empty array still gets the adapter attached. The list is then hidden
                        // and the placeholder shows this screen's own message instead of the
                        // generic failure text.
                        if (alNotification.size == 0) {
                            view!!.findViewById<RecyclerView>(R.id.rvInstalledDustbins).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_no_record_title).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_no_record_title).text = "No Notifications Found"
                        }
                    } catch (e: Exception) {
                        // Parse errors and a view that vanished before the reply both end here,
                        // and they are only printed.
                        e.printStackTrace()
                    }
                }
            }, object : CustomHttpClient.OnFailure {
                // On failure the list is hidden and the placeholder shows generic text.
                // errorMessage is ignored. A screen already left shows nothing.
                override fun onFailure(errorMessage: String?) {
                    if (view == null) return
                    view!!.findViewById<RecyclerView>(R.id.rvInstalledDustbins).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_no_record_title).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_no_record_title).text = "No Record Found"
                }
            },
            CustomHttpClient.Method.POST)
    }

    override fun noRecord() {
    }
}
