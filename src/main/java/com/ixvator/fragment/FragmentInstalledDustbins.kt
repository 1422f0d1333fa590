/*
 * Lists the dustbins installed for the stored staff member. When the view is created, it posts the
 * stored staff and admin ids and turns the response array into InstalledDustbins objects with
 * Gson. Those objects go to a new InstalledDustbinsAdapter on a vertical RecyclerView. An empty
 * list or a failed request hides the list and shows the no-record panel with a message.
 * onCreateView builds the progress dialog passed to the request, so it must run before
 * getInstalledDustbins.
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

class FragmentInstalledDustbins : Fragment(), OTTItemClickListener {
    private var adapter: InstalledDustbinsAdapter? = null
    private var progress: ProgressDialog? = null
    /**
     * Replaced wholesale by each successful response, and the adapter is rebuilt around the new
     * list rather than updated.
     */
    private var alInstalledDustbins = ArrayList<InstalledDustbins>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_installed_dustbins, container, false)
        progress = ProgressDialog(activity)
        progress!!.setMessage("Please Wait")
        progress!!.setCancelable(false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getInstalledDustbins()
    }

    internal fun getInstalledDustbins() {

        val map: HashMap<String, String> =
            HashMap()
        // Both ids are read with !!, so if either is missing from SPUser, this throws before any
        // request is sent.
        map["staff_id"] = SPUser.getString(activity!!, SPUser.EMP_ID)!!
        map["admin_id"] = SPUser.getString(activity!!, SPUser.ADMIN_ID)!!
        CustomHttpClient(activity).executeHttp(Urls.GET_INSTALLED_DUSTBINS, map,
            progress, object : CustomHttpClient.OnSuccess {
                override fun onSucess(json: String) {
                    try {
                        val jsonObject = JSONObject(json)
                        // A reply without a response array gives null here. toString on it then
                        // throws into the catch below, leaving the screen as laid out.
                        val mJsonArray = jsonObject.optJSONArray("response")
                        // The anonymous TypeToken subclass keeps the List element type at runtime,
                        // so Gson builds InstalledDustbins objects instead of generic maps.
                        alInstalledDustbins = Gson()
                            .fromJson(
                                mJsonArray.toString(),
                                object : TypeToken<List<InstalledDustbins>>() {}.type
                            )
                        // This fragment is passed as the adapter's listener; its onItemClick and
                        // noRecord do nothing.
                        adapter = InstalledDustbinsAdapter(
                            activity!!,
                            this@FragmentInstalledDustbins,
                            alInstalledDustbins
                        )

                        var mLinearLayoutManager = LinearLayoutManager(
                            activity,
                            LinearLayoutManager.VERTICAL, false
                        )
                        // Set on every success, replacing any earlier adapter, so a repeated call
                        // shows only the new rows.
                        requireView().findViewById<RecyclerView>(R.id.rvInstalledDustbins).layoutManager =
                            mLinearLayoutManager
                        requireView().findViewById<RecyclerView>(R.id.rvInstalledDustbins).adapter =
                            adapter


                        // Checked here rather than through noRecord: zero items hides the list and
                        // shows the panel with a text distinct from the failure text.
                        if (alInstalledDustbins.size == 0) {
                            requireView().findViewById<RecyclerView>(R.id.rvInstalledDustbins).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_no_record).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_no_record_title).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_no_record_title).text =
                                "No Installed Dustbins Found"
                        }
                    } catch (e: Exception) {
                        // This also catches the exception from activity!! or requireView when the
                        // reply arrives after the fragment or its view is gone, so a late success
                        // is dropped.
                        e.printStackTrace()
                    }
                }
            },
            object : CustomHttpClient.OnFailure {
                // Any failure shows the same no-record panel as an empty result, with a fixed
                // text; the message passed in is not shown. A screen already left shows nothing.
                override fun onFailure(message: String) {
                    // view is null once the fragment's view is destroyed, and requireView below
                    // would then throw; returning first avoids that.
                    if (view == null) return
                    requireView().findViewById<RecyclerView>(R.id.rvInstalledDustbins).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_record).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_no_record_title).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_no_record_title).text =
                        "No Record Found"
                }
            }, CustomHttpClient.Method.POST
        )
    }

    override fun onItemClick(item: Any?) {}

    override fun noRecord() {}
}
