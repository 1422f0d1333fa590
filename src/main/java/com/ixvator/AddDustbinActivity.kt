/*
 * Lets staff record up to three dustbins (dry, wet, other) installed at the device's current spot.
 * On creation it requests the area list, reverse-geocodes the GPS position into an address line
 * and wires the controls. Choosing an area stores its id in the area field's tag and fetches that
 * area's sub-areas; the chosen sub-area id is what goes out as area_id. Each install button opens
 * a checking activity under its own request code, and onActivityResult files the returned QR code
 * and dustbin id into the matching slot, refusing a code already held by another slot. Submit
 * merges the filled slots with ids, coordinates and address into one JSON body and posts it.
 */
package com.ixvator

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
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
import com.ixvator.adapter.SubAreaAdapter
import com.ixvator.network.CustomHttpClient
import com.ixvator.pojo.Area
import com.ixvator.pojo.SubArea
import com.ixvator.util.Common
import com.ixvator.util.GPSTracker
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import java.lang.reflect.InvocationTargetException
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddDustbinActivity : AppCompatActivity(), OTTItemClickListener {

    /**
     * Set to this in onCreate and used as the Context for dialogs, network clients and
     * preferences.
     */
    lateinit var activity: Activity
    /**
     * Assigned only inside the try in initViews; addDustbins reads its latitude and longitude
     * again at submit time.
     */
    private lateinit var gpsTracker: GPSTracker
    private lateinit var geocoder: Geocoder
    private lateinit var progress: ProgressDialog
    var areaId: String = ""
    var subAreaId: String = ""

    /**
     * Filled from the launching intent in initViews when extras exist.
     */
    var dustbinId: String = ""
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell which slot a result belongs to.
     */
    private var DRY = 111
    private var WET = 222
    private var OTHER = 333
    var address: String = ""

    /**
     * Dustbin ids returned by the checking activities, one per slot, empty until a scan is
     * accepted.
     */
    private var dryDustbinId: String = ""
    private var wetDustbinId: String = ""
    private var otherDustbinId: String = ""

    /**
     * Each slot's accepted QR code; onActivityResult compares a new code against the other two
     * slots to refuse duplicates.
     */
    private var dryQRCode: String = ""
    private var wetQRCode: String = ""
    private var otherQRCode: String = ""

    /**
     * Per-slot payload entries holding dustbin_id and dustbin_type; they stay empty (length 0)
     * until their slot is filled, which is how addDustbins decides what to send.
     */
    private var dryJsonObject = JSONObject()
    private var wetJsonObject = JSONObject()
    private var otherJsonObject = JSONObject()

    /**
     * Replaced wholesale by loadArea and loadSubArea; the selection dialogs index into whatever
     * list is held when an item is clicked.
     */
    private var alArea: ArrayList<Area> = ArrayList()
    private var alSubArea: ArrayList<SubArea> = ArrayList()

    /**
     * Overriden Activity method used to initialize controls
     * @param savedInstanceState : containing datas supplied
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_dustbin)
        activity = this@AddDustbinActivity
        // Default locale means geocoded address parts come back in the device's language.
        geocoder = Geocoder(activity, Locale.getDefault())
        progress = ProgressDialog(activity)
        // The area request starts before the views are wired, so the list is usually ready before
        // the area field is first tapped; until it arrives the field's dialog shows an empty list.
        loadArea()
        initViews()
    }

    /**
     * Common method used to initialize actions of controls
     */
    fun initViews() {

        // When extras are present the dustbinId string is required: if it is absent the !! throws.
        if (intent.extras != null) {
            dustbinId = intent.getStringExtra("dustbinId")!!
        }

        try {

            gpsTracker = GPSTracker(activity)
            // Asks for at most one match for the current GPS fix. Example: featureName "12", no
            // subLocality, locality "Town", adminArea "State", postalCode "100001" gives "12 ,
            // Town , State , 100001".
            val addresses: List<Address> = geocoder.getFromLocation(
                gpsTracker.latitude,
                gpsTracker.longitude,
                1
            )
            // With no match, or if geocoding throws (caught below), address stays empty and the
            // location TextView keeps its layout text.
            if (addresses.size != 0) {

                val postalCode = addresses[0].postalCode
                val subLocality = addresses[0].subLocality
                val locality = addresses[0].locality
                val state = addresses[0].adminArea

                // Parts are joined with " , "; a missing part is left out.
                address = listOfNotNull(addresses[0].featureName, subLocality, locality, state, postalCode).joinToString(" , ")
                findViewById<TextView>(R.id.tvAddDustbinLocation).text = address

            }

        } catch (e: InvocationTargetException) {
            // Prints the wrapped cause rather than the reflection wrapper.
            e.cause!!.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<Button>(R.id.btnAddDustbinSubmit).setOnClickListener {
            addDustbins()
        }

        findViewById<EditText>(R.id.etAddDustbinArea).setOnClickListener {
            selectArea()
        }

        findViewById<EditText>(R.id.etAddDustbinSubArea).setOnClickListener {
            selectSubArea()
        }

        findViewById<EditText>(R.id.etAddDustbinType).setOnClickListener {
            selectDustbinType()
        }

        // The three install buttons differ only in target activity and request code; results come
        // back through onActivityResult.
        findViewById<Button>(R.id.btnAddDustbinDryInstall).setOnClickListener {

            val intent = Intent(activity, CheckDryInstallDustbinActivity::class.java)
            startActivityForResult(intent, DRY)

        }

        findViewById<Button>(R.id.btnAddDustbinWetInstall).setOnClickListener {

            val intent = Intent(activity, CheckWetInstallDustbinActivity::class.java)
            startActivityForResult(intent, WET)

        }

        findViewById<Button>(R.id.btnAddDustbinOtherInstall).setOnClickListener {

            val intent = Intent(activity, CheckOtherInstallDustbinActivity::class.java)
            startActivityForResult(intent, OTHER)

        }

        findViewById<ImageView>(R.id.ivAddDustbinBack).setOnClickListener {
            finish()
        }

    }

    /**
     * Common method used to load area
     */
    private fun loadArea() {
        val params = HashMap<String, String>()
        // Both ids are read from stored user preferences; a missing value makes the !! throw
        // before any request is made.
        params["admin_id"] = SPUser.getString(activity, SPUser.ADMIN_ID)!!
        params["staff_id"] = SPUser.getString(activity, SPUser.EMP_ID)!!

        // The shared progress dialog is passed in for the client to show during the call.
        CustomHttpClient(activity).executeHttp(Urls.GET_AREA_LIST, params, progress, object :
            CustomHttpClient.OnSuccess {
            override fun onSucess(result: String) {

                try {
                    val obj = JSONObject(result)
                    val array = obj.optJSONArray("response")
                    val myType = object : TypeToken<List<Area>>() {}.type
                    // Gson maps the "response" array into Area objects through the TypeToken; any
                    // parse failure is printed and alArea keeps its previous list.
                    alArea = Gson().fromJson(array.toString(), myType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, object : CustomHttpClient.OnFailure {
            override fun onFailure(result: String) {
                // On failure the list is emptied, so the next area dialog shows nothing.
                alArea = ArrayList()
            }
        }, CustomHttpClient.Method.POST)

    }

    /**
     * Common method used to show area list
     */
    private fun selectArea() {

        // A title-less dialog reusing the spinercustom layout; selectSubArea builds the same
        // dialog for sub-areas.
        val spinnerDialog = Dialog(activity)
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        spinnerDialog.setContentView(R.layout.spinercustom)
        spinnerDialog.show()


        val lv: ListView = spinnerDialog.findViewById(R.id.spinneritemlist)
        val title: TextView = spinnerDialog.findViewById(R.id.txtdialogtitle)
        title.text = getString(R.string.select_area)

        // The adapter is given the list held at the moment the dialog opens.
        val areaadapter = AreaAdapter(activity, alArea, object : AreaAdapter.Click {
            override fun clicked(index: Int) {

                // Text and tag are set before loadSubArea, which reads the tag as area_id; a sub-area
                // picked for the previous area is cleared.
                findViewById<EditText>(R.id.etAddDustbinArea).setText(alArea[index].name)
                findViewById<EditText>(R.id.etAddDustbinArea).tag = alArea[index].id
                findViewById<EditText>(R.id.etAddDustbinSubArea).setText("")
                subAreaId = ""
                spinnerDialog.dismiss()
                loadSubArea()

            }
        })
        lv.adapter = areaadapter

    }

    /**
     * Common method used to load subarea
     */
    private fun loadSubArea() {
        val params = HashMap<String, String>()
        // The area id comes from the tag set by the area click handler, which is the only caller
        // of this method.
        params["area_id"] = findViewById<EditText>(R.id.etAddDustbinArea).tag.toString()
        params["admin_id"] = SPUser.getString(activity, SPUser.ADMIN_ID)!!

        CustomHttpClient(activity).executeHttp(Urls.GET_SUB_AREA_LIST, params, progress, object :
            CustomHttpClient.OnSuccess {
            override fun onSucess(result: String) {

                try {
                    val obj = JSONObject(result)
                    val array = obj.optJSONArray("response")
                    val myType = object : TypeToken<List<SubArea>>() {}.type
                    // Same parsing as loadArea; a failure leaves the previous sub-area list, so
                    // sub-areas of an earlier area can still be offered.
                    alSubArea = Gson().fromJson(array.toString(), myType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, object : CustomHttpClient.OnFailure {
            override fun onFailure(result: String) {
                // Failure empties the list so no stale sub-area can be picked.
                alSubArea = ArrayList()
            }
        }, CustomHttpClient.Method.POST)

    }


    /**
     * Common method used to show subarea list
     */
    private fun selectSubArea() {

        val spinnerDialog = Dialog(activity)
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        spinnerDialog.setContentView(R.layout.spinercustom)
        spinnerDialog.show()


        val lv: ListView = spinnerDialog.findViewById(R.id.spinneritemlist)
        val title: TextView = spinnerDialog.findViewById(R.id.txtdialogtitle)
        title.text = getString(R.string.select_subarea)

        // Before any area has been chosen alSubArea is empty and the dialog lists nothing.
        val subAreaAdapter = SubAreaAdapter(activity, alSubArea, object : SubAreaAdapter.Click {
            override fun clicked(index: Int) {

                findViewById<EditText>(R.id.etAddDustbinSubArea).setText(alSubArea[index].name)
                findViewById<EditText>(R.id.etAddDustbinSubArea).tag = alSubArea[index].id
                // Kept as a string because addDustbins sends it as area_id; it stays empty if no
                // sub-area was picked.
                subAreaId = alSubArea[index].id.toString()
                spinnerDialog.dismiss()

            }
        })
        lv.adapter = subAreaAdapter

    }

    /**
     * Common method used to show dustbin type list
     */
    private fun selectDustbinType() {

        val builderSingle = AlertDialog.Builder(activity)
        builderSingle.setTitle("Select Dustbin Type")

        val arrayAdapter = ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice)
        arrayAdapter.add("Dry")
        arrayAdapter.add("Wet")
        arrayAdapter.add("Other")

        // which is the clicked position, 0 to 2, mapping to Dry, Wet and Other in the order added
        // above; only the field text is set.
        builderSingle.setAdapter(
            arrayAdapter
        ) { dialog, which ->

            findViewById<EditText>(R.id.etAddDustbinType).setText(arrayAdapter.getItem(which))

            dialog.dismiss()

        }
        builderSingle.show()

    }

    /**
     * Common method used to fetch result from other activity
     * @param requestCode : containing code supplied
     * @param resultCode : containing result code returned
     * @param data : containing datas supplied
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The three branches share one shape: on RESULT_OK, read QR_CODE, check it against the
        // other two slots, then fill this slot; resultCode 2 is only logged.
        if (requestCode == WET) {

            if (resultCode == RESULT_OK) {
                // A RESULT_OK return must carry both QR_CODE and dustbinId strings, otherwise the
                // !! throws.
                val qrCode = data!!.getStringExtra("QR_CODE")!!

                // print writes to standard output, not to the Android log.
                print("QR CODE -> $qrCode")

                // A code equal to another slot's is refused and leaves this slot as it was; the
                // code, id and JSON are only stored when the codes differ.
                if (qrCode == dryQRCode || qrCode == otherQRCode) {
                    Common.showDialog(activity, "Please scan another QR Code", object :Common.Companion.CommonDialog{
                        override fun onOkButtonClick() {

                        }
                    })
                } else {
                    wetQRCode = qrCode
                    // Rescanning the same slot is allowed: put replaces dustbin_id, so the latest
                    // accepted scan wins.
                    wetDustbinId = data.getStringExtra("dustbinId")!!
                    wetJsonObject.put("dustbin_id", wetDustbinId)
                    wetJsonObject.put("dustbin_type", "Wet")
                    findViewById<Button>(R.id.btnAddDustbinWetInstall).setText("Ready to Install")
                }
            }

            // Any result code other than RESULT_OK or 2 is ignored.
            if (resultCode == 2) {
                print("RESULT CANCELED")
            }

        } else if (requestCode == DRY) {

            if (resultCode == RESULT_OK) {
                val qrCode = data!!.getStringExtra("QR_CODE")!!

                print("QR CODE -> $qrCode")

                // Example: with wet holding "A" and other empty, a dry scan of "A" is refused
                // while "B" is stored.
                if (qrCode == wetQRCode || qrCode == otherQRCode) {
                    Common.showDialog(activity, "Please scan another QR Code", object :Common.Companion.CommonDialog{
                        override fun onOkButtonClick() {

                        }
                    })
                } else {
                    dryQRCode = qrCode
                    dryDustbinId = data.getStringExtra("dustbinId")!!
                    dryJsonObject.put("dustbin_id", dryDustbinId)
                    dryJsonObject.put("dustbin_type", "Dry")
                    findViewById<Button>(R.id.btnAddDustbinDryInstall).setText("Ready to Install")
                }
            }

            if (resultCode == 2) {
                print("RESULT CANCELED")
            }

        } else if (requestCode == OTHER) {

            if (resultCode == RESULT_OK) {
                val qrCode = data!!.getStringExtra("QR_CODE")!!

                print("QR CODE -> $qrCode")

                // An empty slot holds an empty code, so the comparison only refuses codes matching
                // a slot that has already been filled.
                if (qrCode == wetQRCode || qrCode == dryQRCode) {
                    Common.showDialog(activity, "Please scan another QR Code", object :Common.Companion.CommonDialog{
                        override fun onOkButtonClick() {

                        }
                    })
                } else {
                    otherQRCode = qrCode
                    otherDustbinId = data.getStringExtra("dustbinId")!!
                    otherJsonObject.put("dustbin_id", otherDustbinId)
                    otherJsonObject.put("dustbin_type", "Other")
                    findViewById<Button>(R.id.btnAddDustbinOtherInstall).setText("Ready to Install")
                }
            }

            if (resultCode == 2) {
                print("RESULT CANCELED")
            }

        }
    }

    /**
     * Item click callback of OTTItemClickListener, not used here
     */
    override fun onItemClick(item: Any?) {

    }

    /**
     * Common method used to add dustbin
     */
    private fun addDustbins() {

        // Body sent to the installation endpoint: the dustbins array plus ids, coordinates,
        // location text and QR_type.
        val dataToBeSent = JSONObject()
        val j = JSONArray()

        try {

            // Only filled slots are sent, always in dry, wet, other order; if only wet and other
            // were scanned the array has two entries, and with none it is sent empty.
            if (dryJsonObject.length() != 0) {
                j.put(dryJsonObject)
            }

            if (wetJsonObject.length() != 0) {
                j.put(wetJsonObject)
            }

            if (otherJsonObject.length() != 0) {
                j.put(otherJsonObject)
            }

            // admin_id and staff_id are put as read from preferences, without the !! checks that
            // loadArea uses.
            dataToBeSent.put("dustbins", j)
            dataToBeSent.put("admin_id", SPUser.getString(activity, SPUser.ADMIN_ID))
            dataToBeSent.put("staff_id", SPUser.getString(activity, SPUser.EMP_ID))
            // area_id carries the chosen sub-area id, not the tag of the area field.
            dataToBeSent.put("area_id", subAreaId)
            // Coordinates go as strings taken from the tracker at submit time, which may differ
            // from the fix used to build the address.
            dataToBeSent.put("latitude", gpsTracker.latitude.toString())
            dataToBeSent.put("longitude", gpsTracker.longitude.toString())
            dataToBeSent.put("location", findViewById<TextView>(R.id.tvAddDustbinLocation).text.toString())
            dataToBeSent.put("QR_type", "")


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        println(Urls.ADD_DUSTBIN_INSTALLATION + " -> " + dataToBeSent.toString())

        // Unlike the area lists, this call goes through AndroidNetworking with a JSON body rather
        // than CustomHttpClient.
        AndroidNetworking.post(Urls.ADD_DUSTBIN_INSTALLATION)
            .addJSONObjectBody(dataToBeSent)
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // The response status flag decides the outcome; when it is false, the server's
                    // message text is shown.
                    if (response!!.optBoolean("status")) {

                        Common.showDialog(activity, "Dustbin Installed Successfully", object :Common.Companion.CommonDialog{
                            override fun onOkButtonClick() {
                                // Navigation to NavigationActivity and closing this screen happen
                                // only after the success dialog is confirmed.
                                startActivity(Intent(activity, NavigationActivity::class.java))
                                finish()
                            }
                        })

                    } else {
                        Common.showDialog(activity, response.optString("message"), object :Common.Companion.CommonDialog{
                            override fun onOkButtonClick() {

                            }
                        })
                    }
                }

                // Network or HTTP failures land here; the error's string form is shown to the user
                // as it is.
                override fun onError(anError: ANError?) {
                    println(anError!!.message.toString())
                    Common.showDialog(activity, anError.toString(), object :Common.Companion.CommonDialog{
                        override fun onOkButtonClick() {

                        }
                    })
                }

            })

    }

    /**
     * Empty body required by OTTItemClickListener, along with onItemClick.
     */
    override fun noRecord() {

    }
}
