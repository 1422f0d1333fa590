/*
 * Shows the installed other points for the stored staff member. Once the view exists,
 * onViewCreated sends one POST request with the staff and admin ids and the ProgressDialog from
 * onCreateView. The success callback parses the response array with Gson, attaches an
 * InstalledDustbinsAdapter to the RecyclerView, and shows the no-record placeholder when the list
 * is empty. Clicks passed back from the adapter are ignored.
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
import com.ixvator.adapter.InstalledDustbinsAdapter
import com.ixvator.network.CustomHttpClient
import com.ixvator.pojo.InstalledDustbins
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import org.json.JSONObject

class FragmentInstalledOtherPoints : Fragment(), OTTItemClickListener {
    /**
     * Each successful response replaces this list rather than adding to it.
     */
    private var alInstalledDustbins = ArrayList<InstalledDustbins>()
    private var adapter: InstalledDustbinsAdapter? = null
    /**
     * Created once per view, made non-cancelable, and handed to the request client with the
     * callbacks.
     */
    private var progress: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_installed_dustbins, container, false)
        progress = ProgressDialog(activity)
        progress!!.setMessage("Please Wait")
        progress!!.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetching here rather than in onCreateView means the root view is already set, so the
        // callbacks' view lookups have something to find.
        getInstalledDustbins()
    }

    override fun onItemClick(item: Any?) {
    }

    internal fun getInstalledDustbins() {
        var hmParams = HashMap<String, String>()
        // Both ids are read from stored user data and force-unwrapped, so a missing id or a
        // detached fragment throws before any request is sent.
        hmParams.put("staff_id", SPUser.getString(activity!!, SPUser.EMP_ID)!!)
        hmParams.put("admin_id", SPUser.getString(activity!!, SPUser.ADMIN_ID)!!)
        CustomHttpClient(activity).executeHttp(Urls.GET_INSTALLED_OTHER_POINTS, hmParams, progress,
            object : CustomHttpClient.OnSuccess {
                override fun onSucess(success: String?) {
                    try {
                        var jResponse = JSONObject(success)
                        // The response field must be a JSON array. For example, a body whose
                        // response is [] yields an empty list and takes the placeholder branch
                        // below.
                        alInstalledDustbins = Gson().fromJson(jResponse.optJSONArray("response").toString(), object : TypeToken<List<InstalledDustbins>>() {}.type)

                        adapter = InstalledDustbinsAdapter(activity!!, this@FragmentInstalledOtherPoints, alInstalledDustbins)

                        var mLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                        view!!.findViewById<RecyclerView>(R.id.rvInstalledDustbins)!!.layoutManager = mLinearLayoutManager
                        view!!.findViewById<RecyclerView>(R.id.rvInstalledDustbins)!!.adapter = adapter!!

                        // The adapter is already attached at this point. With zero items the list
                        // is hidden and the placeholder title is set to this screen's own message.
                        if (alInstalledDustbins.size == 0) {
                            view!!.findViewById<RecyclerView>(R.id.rvInstalledDustbins).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_no_record_title).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_no_record_title).text = "No Installed Other Points Found"
                        }
                    } catch (e: Exception) {
                        // Parse errors, or a view destroyed before the reply came, end here and
                        // are only printed. The screen stays as it was.
                        e.printStackTrace()
                    }
                }
            }, object : CustomHttpClient.OnFailure {
                // On failure the list is hidden and the placeholder is shown with fixed text.
                // errorMessage is never displayed. A screen already left shows nothing.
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
