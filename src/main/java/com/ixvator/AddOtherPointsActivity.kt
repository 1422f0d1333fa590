/*
 * Runs a form screen that registers an installation point at the device's current position. On
 * creation it requests the category and area lists from the server, reverse-geocodes the GPS
 * position into the location label, and wires the form's views. Picking an area clears any chosen
 * sub-area and requests that area's sub-areas. Picking a category or sub-area only records values
 * in fields. The install button opens CheckInstallToiletActivity for a result, and the id it
 * returns goes into toiletJsonObject. Submit reads all these fields into one JSON body, posts it,
 * and shows the outcome in a dialog.
 */
package com.ixvator

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.Window
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvator.adapter.AreaAdapter
import com.ixvator.adapter.InstallationCategoryAdapter
import com.ixvator.adapter.SubAreaAdapter
import com.ixvator.network.CustomHttpClient
import com.ixvator.pojo.Area
import com.ixvator.pojo.InstallationCategory
import com.ixvator.pojo.SubArea
import com.ixvator.util.Common
import com.ixvator.util.GPSTracker
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPUser
import com.ixvator.util.Urls
import kotlinx.android.synthetic.main.activity_add_toilet.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import java.util.Locale

class AddOtherPointsActivity : AppCompatActivity(), OTTItemClickListener {

    /**
     * Set to this in onCreate; every activity!! below relies on that assignment having run first.
     */
    var activity: Activity? = null
    /**
     * Empty until a sub-area is picked, and reset whenever the area changes; addToilet sends it as
     * area_id.
     */
    var subAreaId = ""
    var address: String = ""

    private var geocoder: Geocoder? = null
    private var gpsTracker: GPSTracker? = null
    private var progress: ProgressDialog? = null

    /**
     * Request code for CheckInstallToiletActivity; onActivityResult handles only results carrying
     * this same value.
     */
    private var TOILET: Int = 444
    private var toiletId = ""
    private var toiletQRCode = ""
    private var categoryType = ""
    /**
     * Stays empty until a scan result arrives; addToilet leaves it out of the dustbins array while
     * it has no keys.
     */
    private var toiletJsonObject: JSONObject = JSONObject()

    /**
     * Each list is replaced as a whole by its request's callbacks. A picker opened before its
     * response arrives shows whatever the list holds at that moment, which may be empty.
     */
    private var alArea: ArrayList<Area> = ArrayList()
    private var alCategory: ArrayList<InstallationCategory> = ArrayList()
    private var alSubArea: ArrayList<SubArea> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_toilet)

        activity = this
        // Uses the device's default locale, so the address parts come back in that language.
        geocoder = Geocoder(activity!!, Locale.getDefault())
        progress = ProgressDialog(activity)

        // Both list requests start before the views are wired, and both share the one progress
        // dialog created above.
        loadCategory()
        loadArea()
        initViews()
    }

    fun initViews() {
        try {

            // The tracker is kept in a field because addToilet reads this same instance again for
            // the coordinates it submits.
            gpsTracker = GPSTracker(activity)
            // A blocking lookup that asks for at most one address. If it throws, for example when
            // the geocoder is unavailable, the catches below leave the label unchanged.
            val addresses: List<Address> =
                geocoder!!.getFromLocation(
                    gpsTracker!!.getLatitude(),
                    gpsTracker!!.getLongitude(),
                    1
                )
            if (addresses.isNotEmpty()) {
                val postalCode = addresses[0].postalCode
                val subLocality = addresses[0].subLocality
                val city = addresses[0].locality
                val state = addresses[0].adminArea
                // A missing part is left out; for example, with no postal code the address ends
                // with the state.
                address = listOfNotNull(addresses[0].featureName, subLocality, city, state, postalCode).joinToString(" , ")
                tvAddToiletLocation.text = address
            }

        } catch (e: InvocationTargetException) {
            // Reflection failures wrap the real error, so the wrapped cause's trace is printed
            // instead.
            e.cause!!.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Listeners are attached after the try block, so they are still set when the location
        // lookup fails.
        btnAddToiletSubmit.setOnClickListener {
            addToilet()
        }

        etAddToiletCategory.setOnClickListener { selectCategory() }

        etAddToiletArea.setOnClickListener { selectArea() }

        etAddToiletSubArea.setOnClickListener { selectSubArea() }

        // Launched for a result so that onActivityResult can pick up the scanned code and id under
        // the TOILET request code.
        btnAddToiletInstall.setOnClickListener {
            val intent = Intent(activity, CheckInstallToiletActivity::class.java)
            startActivityForResult(intent, TOILET)
        }

        ivAddToiletBack.setOnClickListener { finish() }

    }

    private fun loadArea() {
        val map = HashMap<String, String>()
        // Both stored ids are forced non-null, so a missing value throws here and no request is
        // sent.
        map["admin_id"] = SPUser.getString(activity!!, SPUser.ADMIN_ID)!!
        map["staff_id"] = SPUser.getString(activity!!, SPUser.EMP_ID)!!

        CustomHttpClient(activity).executeHttp(
            Urls.GET_AREA_LIST,
            map,
            progress,
            object : CustomHttpClient.OnSuccess {
                // Areas are read from the "response" key, the same key the sub-area request uses.
                override fun onSucess(result: String?) {
                    try {
                        val json = JSONObject(result)
                        // Gson builds an ArrayList for a List type, which is why the field takes it.
                        // If the body is not JSON or "response" is missing, the catch keeps the
                        // previous list, whereas a network failure empties it.
                        alArea = Gson().fromJson(
                            json.optJSONArray("response").toString(),
                            object : TypeToken<List<Area>>() {}.type
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            object : CustomHttpClient.OnFailure {
                override fun onFailure(result: String?) {
                    alArea = ArrayList()
                }
            },
            CustomHttpClient.Method.POST
        )
    }

    private fun selectArea() {
        // Each call builds a fresh dialog on the shared spinercustom layout; the category and
        // sub-area pickers follow the same pattern.
        val spinnerDialog = Dialog(activity!!)
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        spinnerDialog.setContentView(R.layout.spinercustom)
        spinnerDialog.show()
        val lst = spinnerDialog.findViewById<ListView>(R.id.spinneritemlist)
        val txtTitle = spinnerDialog.findViewById<TextView>(R.id.txtdialogtitle)
        txtTitle.text = getString(R.string.select_area)

        lst.adapter = AreaAdapter(activity!!, alArea, object : AreaAdapter.Click {
            override fun clicked(index: Int) {
                etAddToiletArea.setText(alArea[index].name)
                // The tag carries the area id that loadSubArea sends as area_id. A sub-area picked
                // for the previous area is cleared.
                etAddToiletArea.tag = alArea[index].id
                etAddToiletSubArea.setText("")
                subAreaId = ""
                spinnerDialog.dismiss()

                // Runs after the tag has been set, so the request carries the area just chosen.
                loadSubArea()
            }
        })
    }

    private fun loadCategory() {
        val map = HashMap<String, String>()
        map["admin_id"] = SPUser.getString(activity!!, SPUser.ADMIN_ID)!!
        map["staff_id"] = SPUser.getString(activity!!, SPUser.EMP_ID)!!

        CustomHttpClient(activity).executeHttp(
            Urls.GET_INSTALLATION_CATEGORY,
            map,
            progress,
            object : CustomHttpClient.OnSuccess {
                override fun onSucess(result: String?) {
                    try {
                        val json = JSONObject(result)
                        // Categories are read from the "data" key, while areas and sub-areas use
                        // "response".
                        alCategory = Gson().fromJson(
                            json.optJSONArray("data").toString(),
                            object : TypeToken<List<InstallationCategory>>() {}.type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            object : CustomHttpClient.OnFailure {
                override fun onFailure(result: String?) {
                    alCategory = ArrayList()
                }
            },
            CustomHttpClient.Method.POST
        )
    }

    private fun selectCategory() {
        val spinnerDialog = Dialog(activity!!)
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        spinnerDialog.setContentView(R.layout.spinercustom)
        spinnerDialog.show()
        val lst = spinnerDialog.findViewById<ListView>(R.id.spinneritemlist)
        val txtTitle = spinnerDialog.findViewById<TextView>(R.id.txtdialogtitle)
        txtTitle.text = getString(R.string.select_category)

        lst.adapter =
            InstallationCategoryAdapter(
                activity!!,
                alCategory,
                object : InstallationCategoryAdapter.Click {
                    override fun clicked(index: Int) {
                        etAddToiletCategory.setText(alCategory[index].name)
                        // Stores the category's value, not its displayed name; addToilet sends it
                        // as QR_type.
                        categoryType = alCategory[index].value
                        spinnerDialog.dismiss()
                    }

                })
    }

    private fun loadSubArea() {
        val map = HashMap<String, String>()
        // Only selectArea calls this, and it sets the tag first, so the tag holds the chosen
        // area's id. Unlike the other two requests, no staff_id is sent.
        map["area_id"] = etAddToiletArea.tag.toString()
        map["admin_id"] = SPUser.getString(activity!!, SPUser.ADMIN_ID)!!

        CustomHttpClient(activity).executeHttp(
            Urls.GET_SUB_AREA_LIST,
            map,
            progress,
            object : CustomHttpClient.OnSuccess {
                override fun onSucess(result: String?) {
                    try {
                        val json = JSONObject(result)
                        alSubArea = Gson().fromJson(
                            json.optJSONArray("response").toString(),
                            object : TypeToken<List<SubArea>>() {}.type
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            object : CustomHttpClient.OnFailure {
                override fun onFailure(result: String?) {
                    alSubArea = ArrayList()
                }
            },
            CustomHttpClient.Method.POST
        )
    }

    private fun selectSubArea() {
        // Before any area is chosen, alSubArea is still empty and the dialog lists nothing.
        val spinnerDialog = Dialog(activity!!)
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        spinnerDialog.setContentView(R.layout.spinercustom)
        spinnerDialog.show()
        val lst = spinnerDialog.findViewById<ListView>(R.id.spinneritemlist)
        val txtTitle = spinnerDialog.findViewById<TextView>(R.id.txtdialogtitle)
        txtTitle.text = getString(R.string.select_subarea)

        lst.adapter = SubAreaAdapter(activity!!, alSubArea, object : SubAreaAdapter.Click {
            override fun clicked(index: Int) {
                etAddToiletSubArea.setText(alSubArea[index].name)
                etAddToiletSubArea.tag = alSubArea[index].id
                // This string form is what addToilet submits; the tag on the view is not read
                // again in the shown code.
                subAreaId = alSubArea[index].id.toString()
                spinnerDialog.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code pass through untouched.
        if (requestCode == TOILET) {
            if (resultCode == RESULT_OK) {
                // Both extras are forced non-null, so a RESULT_OK without them throws here.
                toiletQRCode = data!!.getStringExtra("QR_CODE")!!
                toiletId = data.getStringExtra("toiletId")!!

                print("QR CODE -> $toiletQRCode")

                // Only the id goes into the JSON object; the QR code is kept in its field and
                // printed but not submitted.
                toiletJsonObject.put("dustbin_id", toiletId)
                toiletJsonObject.put("dustbin_type", "")

                // The new button text shows the user that a scan result was received.
                btnAddToiletInstall.text = "Ready to Install"

            }
            // Result code 2 is only logged, and nothing in the form changes.
            if (resultCode == 2) {
                print("RESULT CANCELED")
            }
        }
    }

    private fun addToilet() {

        val jsonObject = JSONObject()
        val toiletArray = JSONArray()

        try {

            // With no scan result, the object is empty and "dustbins" is sent as an empty array.
            if (toiletJsonObject.length() != 0)
                toiletArray.put(toiletJsonObject)


            jsonObject.put("dustbins", toiletArray)
            // These values are not forced non-null. Under org.json, putting a null removes the
            // key, so a missing stored id is simply absent from the body.
            jsonObject.put("admin_id", SPUser.getString(activity!!, SPUser.ADMIN_ID))
            jsonObject.put("staff_id", SPUser.getString(activity!!, SPUser.EMP_ID))
            // The sub-area id is what gets sent as area_id; if no sub-area was picked, it is an
            // empty string.
            jsonObject.put("area_id", subAreaId)
            // Coordinates are read again at submit time and sent as strings, so they may differ
            // from the position that was geocoded in initViews.
            jsonObject.put("latitude", gpsTracker!!.getLatitude().toString())
            jsonObject.put("longitude", gpsTracker!!.getLongitude().toString())
            // Holds the geocoded address, or the layout's initial text if the lookup found nothing
            // or failed.
            jsonObject.put("location", tvAddToiletLocation.text.toString())
            jsonObject.put("QR_type", categoryType)

        } catch (e: JSONException) {
            e.printStackTrace()
        }


        println(Urls.ADD_DUSTBIN_INSTALLATION + " -> " + jsonObject.toString())

        // This request goes directly through AndroidNetworking rather than CustomHttpClient, so
        // the shared progress dialog is not passed to it.
        AndroidNetworking.post(Urls.ADD_DUSTBIN_INSTALLATION)
            .addJSONObjectBody(jsonObject)
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // optBoolean yields false when "status" is absent, so such a response is
                    // handled as a failure.
                    if (response.optBoolean("status")) {

                        Common.showDialog(
                            activity!!,
                            "Toilet Installed Successfully",
                            object : Common.Companion.CommonDialog {
                                // Confirming opens NavigationActivity and finishes this screen, so
                                // the filled form is not returned to.
                                override fun onOkButtonClick() {
                                    startActivity(
                                        Intent(
                                            activity,
                                            NavigationActivity::class.java
                                        )
                                    )
                                    finish()
                                }
                            })

                    } else {
                        // optString yields an empty string when "message" is missing, which leaves
                        // the dialog without text.
                        Common.showDialog(
                            activity!!,
                            response.optString("message"),
                            object : Common.Companion.CommonDialog {
                                override fun onOkButtonClick() {
                                }
                            })
                    }
                }

                // Covers network errors and unparsable responses; the ANError's string form is
                // shown to the user as is.
                override fun onError(anError: ANError) {
                    println(anError.message.toString())
                    Common.showDialog(
                        activity!!,
                        anError.toString(),
                        object : Common.Companion.CommonDialog {
                            override fun onOkButtonClick() {
                            }
                        })
                }
            })

    }

    /**
     * Required by OTTItemClickListener; this screen takes no action on either callback.
     */
    override fun noRecord() {

    }

    override fun onItemClick(item: Any?) {

    }


}
