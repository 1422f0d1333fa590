/*
 * Lets a staff member report a dustbin, identified by the "dustbinId" extra, with a comment, the
 * device location and up to three photos, then sends everything as one multipart form. Each of the
 * three upload buttons sets imageType to a slot name and launches the camera, which writes to a
 * file named by getOutputMediaFile. onActivityResult stores the captured path in that slot, then
 * opens UCrop on the same content Uri, and a finished crop replaces the slot's path with the
 * cropped file's path. imageType is the shared state that ties each result back to its slot. The
 * submit button runs ReportDustbinAsEmpty, which reads this state and, on success, shows a dialog
 * that leads to NavigationActivity.
 */
package com.ixvator

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.ixvator.network.MultipartUtility
import com.ixvator.util.Common
import com.ixvator.util.GPSTracker
import com.ixvator.util.OTTItemClickListener
import com.ixvator.util.SPUser
import com.ixvator.util.Urls
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.FileUtils

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_submit_dustbin_scan.*

import org.json.JSONException
import org.json.JSONObject

class DustbinReportActivity : AppCompatActivity(), OTTItemClickListener {

    /**
     * Set to this in onCreate and used as the Context by every method, including the upload task's
     * callbacks.
     */
    private var activity: Activity? = null
    private var resultUri: Uri? = null

    /**
     * Content Uri given to the camera as EXTRA_OUTPUT and later to the cropper; on the gallery
     * path it holds the picked item's Uri instead.
     */
    private var selectedImageUri: Uri? = null
    /**
     * Filesystem path of the file behind selectedImageUri, set by getOutputMediaFileUri and copied
     * into a slot when the capture succeeds.
     */
    private var capturedImagePath: String? = null
    /**
     * Paths sent as "image", "image2" and "image3"; a null slot is skipped at upload.
     */
    private var selectedImagePathOne: String? = null
    private var selectedImagePathTwo: String? = null
    private var selectedImagePathThree: String? = null

    val REQUEST_CODE_GALLERY = 1
    val REQUEST_CODE_TAKE_PICTURE = 2
    val REQUEST_CODE_CROP_IMAGE = 3

    private var alImageSelection: ArrayList<String>? = null
    var picUri: Uri? = null
    private var progress: ProgressDialog? = null
    private var gpsTracker: GPSTracker? = null
    private var alImages: ArrayList<String>? = null
    private var dustbinId: String? = null
    /**
     * "Image1", "Image2" or "Image3" picks the slot a result fills; while it is empty,
     * onActivityResult stores nothing.
     */
    private var imageType = ""

    private var geocoder: Geocoder? = null
     /**
      * Stays empty if the lookup fails or finds nothing, and is still sent as "location" in that
      * case.
      */
     var address = ""


    var  CAMERA_CAPTURE :Int= 1
    var  CROP_PIC:Int =2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_dustbin_scan)

        activity = this@DustbinReportActivity
        alImages = ArrayList()

        // activity and geocoder must be set before initViews, which uses both.
        geocoder = Geocoder(activity!!, Locale.getDefault())
        progress = ProgressDialog(activity)
        initViews()
    }

    fun initViews() {
        // If the extra is missing, this is null, and the !! in the upload task throws; that
        // exception is caught there and ends in the "Error in network" toast.
        dustbinId = intent.getStringExtra("dustbinId")

        try {


            // The coordinates are read from GPSTracker here for the lookup and read again when the
            // form is built.
            gpsTracker = GPSTracker(activity)
            // Any failure in the lookup, including a null list hitting the !! below, is caught,
            // which leaves address empty and the location label unchanged.
            val addresses = geocoder!!.getFromLocation(
                gpsTracker!!.latitude,
                gpsTracker!!.longitude,
                1
            )
            // Only the first match is used. A null part is left out of the joined text, which is
            // also sent as the "location" field.
            if (addresses!!.size != 0) {
                val postalCode = addresses[0].postalCode
                val subLocality = addresses[0].subLocality
                val city = addresses[0].locality
                val state = addresses[0].adminArea
                val featureName = addresses[0].featureName
                // For example, featureName "12", locality "Pune" and every other part null gives
                // "12 , Pune".
                address = listOfNotNull(featureName, subLocality, city, state, postalCode).joinToString(" , ")

                tvSubmitDustbinScanLocation.text = address
            }

        } catch (e: InvocationTargetException) {
            e.cause!!.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Each button records its slot before capturing, so tapping a filled slot's button again
        // replaces that slot's photo.
        tvDustbinReportUploadImages.setOnClickListener {
            imageType = "Image1"
            captureImage()
        }

        tvDustbinReportUploadImagesTwo.setOnClickListener {
            imageType = "Image2"
            captureImage()
        }

        tvDustbinReportUploadImagesThree.setOnClickListener {
            imageType = "Image3"
            captureImage()
        }


        ivDustbinReportBack.setOnClickListener {
            finish()
        }

        // Images are optional: the task sends only the slots that are set.
        btnDustbinReportSubmit.setOnClickListener {
            ReportDustbinAsEmpty().execute()
        }
    }


    /**
     * Opens an image picker under request code BROWSE. It does not set imageType, so the picked
     * image goes to whichever slot was last chosen.
     */
    fun browse() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        try {
            intent.putExtra("return-data", true)
            startActivityForResult(
                Intent.createChooser(
                    intent,
                    alImageSelection!![1]
                ), BROWSE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The output Uri and file path are stored before launch because the camera writes to that
     * file; onActivityResult reads both afterwards rather than taking an image from the result
     * Intent.
     */
    fun captureImage() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            selectedImageUri = getOutputMediaFileUri(CAPTURE)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri)
            takePictureIntent.putExtra("return-data", true)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(takePictureIntent, CAPTURE)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception here, such as no camera app or a null media file, ends up as this
            // permission toast.
            Toast.makeText(activity, "Give Camera and storage permission to continue", Toast.LENGTH_LONG).show()
        }
    }


    fun getOutputMediaFileUri(type: Int): Uri {

        // The authority must match a FileProvider declared for this app. If getOutputMediaFile
        // returns null, the !! throws, and captureImage catches it and shows the permission toast.
        // The file's own path is kept, as the Uri's path is no file path.
        val mediaFile = getOutputMediaFile(type)!!
        capturedImagePath = mediaFile.path
        return FileProvider.getUriForFile(activity!!, "com.ixvator.fileprovider", mediaFile);
    }


    /**
     * The crop is written to the cache directory under a yyyyMMdd_HHmmss time stamp, so two crops
     * in the same second share one file. start(activity) delivers the result to this activity
     * under UCrop.REQUEST_CROP.
     */
    private fun startCropActivity(uri: Uri) {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val destinationFileName = "$timeStamp.jpg"
        UCrop.of(uri, Uri.fromFile(File(activity!!.cacheDir, destinationFileName)))
            .advancedConfig()
            .start(activity!!)
    }

    /**
     * Applies the app's colours to the crop screen's toolbar, status bar and active widgets, and
     * returns the builder so the call chains.
     */
    private fun UCrop.advancedConfig(): UCrop {
        val options = UCrop.Options()
        options.setToolbarColor(ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
        options.setStatusBarColor(ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
        options.setActiveWidgetColor(ContextCompat.getColor(activity!!, R.color.colorAccent))
        return this.withOptions(options)
    }

    /**
     * Offers the camera on the negative button and the gallery on the positive one, with labels
     * taken from alImageSelection.
     */
    private fun uploadImage() {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(getString(R.string.upload_picture))
        builder.setNegativeButton(alImageSelection!![0],
            object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface, which: Int) {
                    captureImage()
                    dialog.dismiss()
                }

            })
        builder.setPositiveButton(alImageSelection!![1],
            object : DialogInterface.OnClickListener
            {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    browse()
                    dialog!!.dismiss()
                }

            })
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // UCrop's start(activity) uses REQUEST_CROP, so this branch handles the crop result.
        // Capture and gallery results arrive under CAPTURE and BROWSE. UCrop.getOutput needs the
        // result Intent, so data is required here.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The destination was built with Uri.fromFile, so this Uri's path is a real file path
            // that the uploader can read.
            resultUri = UCrop.getOutput(data!!)
            if (imageType.equals("Image1")) {
                selectedImagePathOne = resultUri!!.path!!
                tvDustbinReportUploadImages.text = "Ready to Upload"
            } else if (imageType.equals("Image2")) {
                selectedImagePathTwo = resultUri!!.path!!
                tvDustbinReportUploadImagesTwo.text = "Ready to Upload"
            } else if (imageType.equals("Image3")) {
                selectedImagePathThree = resultUri!!.path!!
                tvDustbinReportUploadImagesThree.text = "Ready to Upload"
            }
        }else if(requestCode == CAPTURE){


            if (resultCode == Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The raw capture path is stored at once, so the slot stays usable if the
                        // crop is cancelled; a finished crop then overwrites it with the cropped
                        // file's path.
                        if (imageType.equals("Image1")) {
                            selectedImagePathOne = capturedImagePath
                            tvDustbinReportUploadImages.text = "Ready to Upload"
                        } else if (imageType.equals("Image2")) {
                            selectedImagePathTwo = capturedImagePath
                            tvDustbinReportUploadImagesTwo.text = "Ready to Upload"
                        } else if (imageType.equals("Image3")) {
                            selectedImagePathThree = capturedImagePath
                            tvDustbinReportUploadImagesThree.text = "Ready to Upload"
                        }


                        // The cropper gets the FileProvider content Uri, not the raw path.
                        startCropActivity(selectedImageUri!!)
                    } catch (e: Exception) {

                        e.printStackTrace()
                    }

                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Toast.makeText(activity, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show()
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(activity, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show()
            }

        }else if (requestCode == BROWSE) {

            if (resultCode == Activity.RESULT_OK) {
                try {

                    // Only data.data is read, so when several items are picked just that Uri is
                    // used. It is resolved to a file path, and any failure there is caught and
                    // nothing is cropped.
                    selectedImageUri = data!!.data
                    val uri = Uri.fromFile(File(FileUtils.getPath(activity, selectedImageUri)))
                    startCropActivity(uri)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * reply carries the response text from doInBackground to onPostExecute; null means the request
     * threw.
     */
    inner class ReportDustbinAsEmpty : AsyncTask<Void, Void, Void>() {

        private var reply: String? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progress!!.show()
        }

        override fun doInBackground(vararg params: Void): Void? {
            try {
                // A null id, saved admin or staff id, or gpsTracker makes a !! throw here; the
                // catch below then sets reply to null.
                val multipart = MultipartUtility(Urls.DUSTBIN_EMPTY_PROCESS, "UTF-8")
                multipart.addFormField("dustbin_id", dustbinId!!)
                multipart.addFormField("admin_id", SPUser.getString(activity!!, SPUser.ADMIN_ID)!!)
                multipart.addFormField("staff_id", SPUser.getString(activity!!, SPUser.EMP_ID)!!)
                multipart.addFormField("comment", etDustbinReportComment.text.toString())
                multipart.addFormField("latitude", gpsTracker!!.latitude.toString())
                multipart.addFormField("longitude", gpsTracker!!.longitude.toString())
                multipart.addFormField("location", address)
                // Each filled slot becomes one file part, named image, image2 or image3 in that
                // order.
                if (selectedImagePathOne != null) {
                    multipart.addFilePart("image", selectedImagePathOne)
                }
                if (selectedImagePathTwo != null) {
                    multipart.addFilePart("image2", selectedImagePathTwo)
                }
                if (selectedImagePathThree != null) {
                    multipart.addFilePart("image3", selectedImagePathThree)
                }
                // The String result is kept as reply and logged.
                reply = multipart.finish()
                Log.e("responseRegistration", reply)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("httpUser Exception", e.toString())
                reply = null
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            progress!!.dismiss()
            if (reply == null) {
                Toast.makeText(activity, "Error in network", Toast.LENGTH_LONG).show()
            } else {
                try {
                    // The reply must be a JSON object with a boolean "status". A false status
                    // shows "message", and text that is not JSON, or lacks either key, gives the
                    // same toast as a network failure.
                    val obj = JSONObject(reply!!)
                    if (obj.getBoolean("status")) {

                        Common.showDialog(activity!!, "Dustbin Reported Successfully",
                            object : Common.Companion.CommonDialog {
                                override fun onOkButtonClick() {

                                    // Opens the main screen and finishes this one, so going back
                                    // does not return to the submitted report.
                                    val i = Intent(activity, NavigationActivity::class.java)
                                    startActivity(i)
                                    finish()
                                }
                            })

                    } else {
                        Toast.makeText(activity, obj.getString("message"), Toast.LENGTH_LONG).show()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Error in network", Toast.LENGTH_LONG).show()
                }

            }
        }
    }

    override fun noRecord() {

    }

    override fun onItemClick(item: Any?) {

    }

    companion object {
        /**
         * Request codes for the picker and the camera; CAPTURE also selects the file kind in
         * getOutputMediaFile.
         */
        val BROWSE = 1
        val CAPTURE = 2

        /**
         * Builds the path IMG_<yyyyMMdd_HHmmss>.jpg in a folder under the public Pictures
         * directory; only the folder is created, not the file. Returns null when the folder cannot
         * be made or when type is not CAPTURE.
         */
        private fun getOutputMediaFile(type: Int): File? {
            Log.e("before directory", "update")
            // External sdcard location
            val mediaStorageDir = File(
                Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Urls.MEDIA_DIRECTORY_NAME
            )
            if (!mediaStorageDir.exists()) {
                Log.e("storage directory", "update")
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(
                        Urls.MEDIA_DIRECTORY_NAME,
                        "Oops! Failed create " + Urls.MEDIA_DIRECTORY_NAME + " directory"
                    )
                    return null
                }
            }
            // Two captures in the same second get the same name, so the second overwrites the
            // first.
            val timeStamp = SimpleDateFormat(
                "yyyyMMdd_HHmmss",
                Locale.getDefault()
            )
                .format(Date())

            val mediaFile: File?
            if (type == CAPTURE) {
                mediaFile = File(
                    mediaStorageDir.path + File.separator
                            + "IMG_" + timeStamp + ".jpg"
                )
            } else {
                mediaFile = null
            }

            return mediaFile
        }
    }
}
