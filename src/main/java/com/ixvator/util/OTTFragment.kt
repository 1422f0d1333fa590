package com.ixvator.util

/**
 * The screens NavigationActivity.changeFragment can show.
 */
enum class OTTFragment {
    DASHBOARD,
    MAP,
    MY_ACCOUNT,
    MY_PROFILE,
    NOTIFICATION,
    CONTACT_US,
    INSTALLED_DUSTBINS_LIST,
    INSTALLED_OTHER_POINT_LIST
}
