/*
 * Groups helpers with no shared state under a companion object: long toasts, hiding the soft
 * keyboard, email format checking, HH:mm to 12-hour conversion and a one-button message dialog.
 * The dialog reports its OK press through the nested CommonDialog callback after dismissing
 * itself.
 */
package com.ixvator.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.ixvator.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class Common {
    companion object {

        fun showMessage(context: Context, message: String) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
            toast.show()
        }

        /**
         * Any exception while hiding the keyboard is caught here and does not reach the caller.
         */
        fun hideKeyboard(view: View) {
            try {
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (ignored: Exception) {

            }

        }

        fun isValidEmail(email: String): Boolean {
            val emailPattern =
                    "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
            val p = Pattern.compile(emailPattern)
            val m = p.matcher(email)
            return m.matches()
        }

        /**
         * In an English locale "14:05" becomes "02:05 PM"; text whose start is not parsable as
         * HH:mm throws ParseException.
         */
        @Throws(ParseException::class)
        fun to12Hour(_24HourTime: String): String {
            val _24HourSDF = SimpleDateFormat("HH:mm")
            val _12HourSDF = SimpleDateFormat("hh:mm a")
            return _12HourSDF.format(_24HourSDF.parse(_24HourTime))

        }

        /**
         * Back press and outside touches do not close the dialog; only the OK text dismisses it,
         * then the optional listener is called.
         */
        fun showDialog(context: Context, message: String, listener: CommonDialog?) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.custom_dialog)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val tv_msg = dialog.findViewById<TextView>(R.id.tv_custom_dialog_msg)
            tv_msg.text = message
            val tv_ok = dialog.findViewById<TextView>(R.id.tv_custom_dialog_ok)
            tv_ok.setOnClickListener {
                dialog.dismiss()
                listener?.onOkButtonClick()
            }
            dialog.show()
        }

        interface CommonDialog {

            fun onOkButtonClick()
        }

    }

    interface Action {
        fun onAction()
    }
}
