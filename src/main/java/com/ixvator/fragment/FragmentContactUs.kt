/*
 * Shows the company's contact card. Once the view exists, it posts the stored admin id to the
 * company-details endpoint and fills name, email, phone and address from the reply. Tapping the
 * phone or email line then starts a dialer or an email chooser. The success callback writes phone
 * and email, and the click listeners read them when tapped.
 */
package com.ixvator.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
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

class FragmentContactUs : Fragment(), OTTItemClickListener {
    private var progress: ProgressDialog? = null
    private var phone = ""
    private var email = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_contact_us, container, false)
        // Created here, before onViewCreated runs, so getCompanyDetails hands a ready dialog to
        // CustomHttpClient; setCancelable(false) stops a back press from dismissing it.
        progress = ProgressDialog(activity)
        progress!!.setMessage("Please Wait")
        progress!!.setCancelable(false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getCompanyDetails()
        requireView().findViewById<TextView>(R.id.tvContactUsCompanyMobile).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // The number is read at tap time, so a tap after the reply dials the fetched number.
            intent.data = Uri.parse("tel:$phone")
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tvContactUsCompanyEmail).setOnClickListener {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
            // addresses.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$email")
            startActivity(Intent.createChooser(intent, "Send feedback"))
        }
    }

    internal fun getCompanyDetails() {
        val map: HashMap<String, String> =
            HashMap()
        // The !! throws if no admin id is stored, so the id must be saved before this screen
        // opens.
        map["admin_id"] = SPUser.getString(activity!!, SPUser.ADMIN_ID)!!
        CustomHttpClient(activity).executeHttp(Urls.GET_COMPANY_DETAILS, map,
            progress, object : CustomHttpClient.OnSuccess {
                override fun onSucess(json: String) {
                    try {
                        // If the reply has no response object, this is null and the next line
                        // throws. The catch then leaves the card unfilled.
                        val jsonObject = JSONObject(json).optJSONObject("response")
                        phone = jsonObject.optString("phone")
                        email = jsonObject.optString("email")
                        requireView().findViewById<TextView>(R.id.tvContactUsCompanyName).text =
                            jsonObject.optString("company")
                        requireView().findViewById<TextView>(R.id.tvContactUsCompanyEmail).text =
                            email
                        requireView().findViewById<TextView>(R.id.tvContactUsCompanyMobile).text =
                            phone
                        requireView().findViewById<TextView>(R.id.tvContactUsCompanyAddress).text =
                            jsonObject.optString("address")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            object : CustomHttpClient.OnFailure {
                // A failure changes nothing, so the card keeps the texts from its layout.
                override fun onFailure(message: String) {}
            }, CustomHttpClient.Method.POST
        )
    }

    override fun onItemClick(item: Any?) {}

    override fun noRecord() {}
}
