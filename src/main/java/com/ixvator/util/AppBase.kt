/*
 * Looks up widgets by id and applies one of the Roboto typefaces loaded from the app assets before
 * returning them. The constructor loads the fonts once, so every getter reuses the same Typeface
 * objects. Each getter searches the supplied view when one was given, otherwise the activity's
 * content, then casts to the requested widget type.
 */
package com.ixvator.util

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import com.ixvator.R

class AppBase(private val activity: Activity, private val view: View?) {

    internal var etFont: Typeface? = null

    private val light: Typeface
    private val bold: Typeface
    private val regular: Typeface

    init {

        light = Typeface.createFromAsset(activity.assets, "Roboto-Light.ttf")
        bold = Typeface.createFromAsset(activity.assets, "Roboto-Bold.ttf")
        regular = Typeface.createFromAsset(activity.assets, "Roboto-Regular.ttf")
    }

    /**
     * If the id is not found, findViewById returns null and the cast to a non-null EditText
     * throws, so the id must exist in whichever hierarchy is searched.
     */
    fun getEditText(id: Int): EditText {
        val editText: EditText
        if (view != null)
            editText = view.findViewById(id) as EditText
        else
            editText = activity.findViewById(id) as EditText

        editText.typeface = regular
        return editText
    }

    fun getButton(id: Int): Button {
        val button: Button
        if (view != null)
            button = view.findViewById(id) as Button
        else
            button = activity.findViewById(id) as Button

        // Only buttons and getBoldTextView get the bold face; the other getters use regular.
        button.typeface = bold

        return button
    }

    fun getCheckBox(id: Int): CheckBox {
        val checkBox: CheckBox
        if (view != null)
            checkBox = view.findViewById(id) as CheckBox
        else
            checkBox = activity.findViewById(id) as CheckBox

        checkBox.typeface = regular

        return checkBox
    }

    fun getTextView(id: Int): TextView {
        var tvew: TextView
        if (view != null)
            tvew = view.findViewById(id) as TextView
        else
            tvew = activity.findViewById(id) as TextView

        tvew.typeface = regular

        return tvew
    }

    /**
     * Same lookup as getTextView, differing only in applying the bold face.
     */
    fun getBoldTextView(id: Int): TextView {
        var tvew: TextView

        if (view != null)
            tvew = view.findViewById(id) as TextView
        else
            tvew = activity.findViewById(id) as TextView

        tvew.typeface = bold

        return tvew
    }

    fun getRadioButton(id: Int): RadioButton {
        val rbtn: RadioButton
        if (view != null)
            rbtn = view.findViewById(id) as RadioButton
        else
            rbtn = activity.findViewById(id) as RadioButton

        rbtn.typeface = regular

        return rbtn
    }

    companion object {

        /**
         * The dialog is returned unshown, so the caller must show and later dismiss it; being
         * non-cancelable, the back key does not close it.
         */
        fun getProgress(activity: Activity): ProgressDialog {
            val mProgress = ProgressDialog(activity, R.style.MyProgressDialog)
            mProgress.setMessage("Please wait...")
            mProgress.setCancelable(false)

            return mProgress
        }
    }
}
