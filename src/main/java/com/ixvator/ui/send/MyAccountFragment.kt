/*
 * Wires up the account screen's rows once its view exists. Profile, the two installed lists and
 * contact us call changeFragment on the hosting activity to swap the screen shown. The two add
 * rows open AddDustbinActivity and AddOtherPointsActivity as separate screens. Logout is left to
 * the activity.
 */
package com.ixvator.ui.send

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixvator.AddDustbinActivity
import com.ixvator.AddOtherPointsActivity
import com.ixvator.NavigationActivity
import com.ixvator.R
import com.ixvator.util.OTTFragment

/**
 * The account hub: profile, installed lists, the two install screens, contact us and logout.
 */
class MyAccountFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This local shadows the fragment's activity property. The cast throws if the fragment is
        // hosted anywhere but NavigationActivity.
        val activity = activity as NavigationActivity

        // Each id must exist in fragment_my_account; otherwise the lookup yields null and setting
        // the listener throws.
        requireView().findViewById<TextView>(R.id.tvMyAccountProfile).setOnClickListener {
            activity.changeFragment(OTTFragment.MY_PROFILE)
        }
        requireView().findViewById<TextView>(R.id.tvMyAccountInstalledDustbins).setOnClickListener {
            activity.changeFragment(OTTFragment.INSTALLED_DUSTBINS_LIST)
        }
        requireView().findViewById<TextView>(R.id.tvMyAccountInstalledOtherPoints).setOnClickListener {
            activity.changeFragment(OTTFragment.INSTALLED_OTHER_POINT_LIST)
        }
        requireView().findViewById<TextView>(R.id.tvMyAccountAddDustbin).setOnClickListener {
            // Started from the fragment, with the host activity as the intent's context. This
            // pushes a new activity instead of swapping the fragment.
            startActivity(Intent(activity, AddDustbinActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tvMyAccountAddOtherPoints).setOnClickListener {
            startActivity(Intent(activity, AddOtherPointsActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tvMyAccountContactUs).setOnClickListener {
            activity.changeFragment(OTTFragment.CONTACT_US)
        }
        requireView().findViewById<TextView>(R.id.tvMyAccountLogout).setOnClickListener {
            activity.logout()
        }
    }
}
