/*
 * Shows a login form, checks that the username and password are not blank, and posts them with the
 * Firebase notification token to the login URL. The login button and the password field's editor
 * action both go through isValid before calling login(). On success, each field of the reply's
 * "response" object is written to SPUser, the id is stored again as the user id,
 * NavigationActivity is started and this screen is finished.
 */
package com.ixvator

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.ixvator.network.CustomHttpClient
import com.ixvator.util.AppBase
import com.ixvator.util.SPUser
import com.ixvator.util.Urls

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var activity: Activity
    private lateinit var progress: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        activity = this@LoginActivity
        FirebaseApp.initializeApp(this@LoginActivity)
        // The dialog is built once here and passed to every login request.
        progress = AppBase.getProgress(activity)
        // SPUser.clear runs each time this screen is created, before any listener is attached, so
        // it always comes before a login's writes.
        SPUser.clear(activity)
        initListener()
    }

    private fun initListener() {
        btnLoginLogin.setOnClickListener {
            if (isValid)
                login()
        }
        // Search/done IME actions or a key event on the password field start the login once both
        // fields are filled; other IME actions come without a key event
        etLoginPassword.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH ||
                    i == EditorInfo.IME_ACTION_DONE ||
                    keyEvent?.action == KeyEvent.ACTION_DOWN ||
                    keyEvent?.action == KeyEvent.KEYCODE_ENTER) {
                if (isValid)
                    login()
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener false
        }
    }

    fun login() {
        val map = HashMap<String, String>()
        map["password"] = etLoginPassword.text.toString()
        map["username"] = etLoginUsername.text.toString()
        // The token is null until the instance ID has been generated; the login goes on without it.
        map["notification_token"] = FirebaseInstanceId.getInstance().token ?: ""
        CustomHttpClient(activity).executeHttp(Urls.LOGIN, map, progress, object:CustomHttpClient.OnSuccess {
            override fun onSucess(response: String) {
                try {
                    // Each key of the nested "response" object is copied as a string, so
                    // {"response":{"id":"7","name":"A"}} stores id and name. Text that is not
                    // JSON, or a missing "response" object, makes this block throw, and the catch
                    // below keeps the user on this screen.
                    val jsonObject = JSONObject(response).optJSONObject("response")
                    val keys = jsonObject.keys()
                    for (key in keys) {
                        SPUser.setString(activity, key, jsonObject.optString(key))
                    }
                    // id is stored a second time through setUserId, after the loop has already
                    // written it as a plain string.
                    val id = jsonObject.optString("id")
                    SPUser.setUserId(activity, id)
                    startActivity(Intent(activity, NavigationActivity::class.java))
                    // Finishing removes the login screen from the back stack, so Back from
                    // navigation does not return here.
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, null, CustomHttpClient.Method.POST)
    }

    private val isValid: Boolean
        get() {
            // The trim strips leading and trailing characters at or below a space, so "  " becomes
            // "" and shows the username message.
            if (etLoginUsername.text.toString().trim { it <= ' ' } == "") {
                val snackbar = Snackbar.make(
                        llLogin,
                        getString(R.string.please_enter_username),
                        Snackbar.LENGTH_LONG
                )
                snackbar.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                snackbar.show()
                // Checks stop at the first empty field, and username is checked first, so with
                // both fields empty only the username message appears.
                return false
            }
            if (etLoginPassword.text.toString().trim { it <= ' ' } == "") {
                val snackbar = Snackbar.make(
                        llLogin,
                        getString(R.string.please_enter_password),
                        Snackbar.LENGTH_LONG
                )
                snackbar.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                snackbar.show()
                return false
            }
            return true
        }
}
