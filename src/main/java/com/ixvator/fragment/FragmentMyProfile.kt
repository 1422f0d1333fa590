/*
 * Fills the profile screen for the stored staff member. onViewCreated sends one POST request with
 * the staff and admin ids, passing the ProgressDialog set up in onCreateView. The success callback
 * copies six string fields from the response object into their TextViews. The listener methods and
 * the failure callback do nothing.
 */
package com.ixvator.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixvator.R
import com.ixvator.network.CustomHttpClient
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import org.json.JSONObject

class FragmentMyProfile : Fragment(), OTTItemClickListener {
    private var progress: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_my_profile, container, false)
        progress = ProgressDialog(activity)
        progress!!.setMessage("Please Wait")
        progress!!.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getProfile()
    }

    override fun onItemClick(item: Any?) {
    }

    internal fun getProfile() {
        var hmParams = HashMap<String, String>()
        // Force-unwraps the stored ids and the activity, so the fragment must be attached and both
        // ids must have been saved.
        hmParams.put("staff_id", SPUser.getString(activity!!, SPUser.EMP_ID)!!)
        hmParams.put("admin_id", SPUser.getString(activity!!, SPUser.ADMIN_ID)!!)
        CustomHttpClient(activity).executeHttp(Urls.GET_PROFILE, hmParams, progress,
            object : CustomHttpClient.OnSuccess {
                override fun onSucess(success: String?) {
                    try {
                        var jResponse = JSONObject(success)
                        // optJSONObject yields null when response is missing or is not an object.
                        // The optString calls below then throw into the catch, leaving every field
                        // as inflated.
                        var joResponse = jResponse.optJSONObject("response")
                        // optString gives an empty string for an absent key. For example, a
                        // response without phone shows a blank phone line instead of failing.
                        view!!.findViewById<TextView>(R.id.tvMyProfileName).text = joResponse.optString("name")
                        view!!.findViewById<TextView>(R.id.tvMyProfileRole).text = joResponse.optString("role")
                        view!!.findViewById<TextView>(R.id.tvMyProfilePhone).text = joResponse.optString("phone")
                        view!!.findViewById<TextView>(R.id.tvMyProfileEmail).text = joResponse.optString("email")
                        view!!.findViewById<TextView>(R.id.tvMyProfileAddress).text = joResponse.optString("address")
                        view!!.findViewById<TextView>(R.id.tvMyProfileCompany).text = joResponse.optString("company")
                    } catch (e: Exception) {
                        // Also catches the throw from view!! when the response arrives after the
                        // view was destroyed.
                        e.printStackTrace()
                    }
                }
            }, object : CustomHttpClient.OnFailure {
                override fun onFailure(errorMessage: String?) {
                }
            },
            CustomHttpClient.Method.POST)
    }

    override fun noRecord() {
    }
}
