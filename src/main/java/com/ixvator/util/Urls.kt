package com.ixvator.util

/**
 * Addresses of the company's JSON API. BASE_URL comes from the JVM system property
 * "ixvator.base_url" and defaults to the API stand-in on this machine (stubs/apiserver).
 */
object Urls {

    val BASE_URL: String = System.getProperty("ixvator.base_url", "http://localhost:8080/api/")

    /** Report photos are served under this address by their file name. */
    val BASE_IMAGE = BASE_URL + "images/"

    /** Folder under the external Pictures directory that camera captures are written to. */
    const val MEDIA_DIRECTORY_NAME = "Ixvator"

    val LOGIN = BASE_URL + "login"
    val CHECK_APP_UPDATE = BASE_URL + "check_app_update"
    val GET_AREA_LIST = BASE_URL + "get_area_list"
    val GET_SUB_AREA_LIST = BASE_URL + "get_sub_area_list"
    val GET_INSTALLATION_CATEGORY = BASE_URL + "get_installation_category"
    val CHECK_DUSTBIN_INSTALLATION = BASE_URL + "check_dustbin_installation"
    val ADD_DUSTBIN_INSTALLATION = BASE_URL + "add_dustbin_installation"
    val CHECK_DUSTBIN_ON_PROCESS = BASE_URL + "check_dustbin_on_process"
    val DUSTBIN_EMPTY_PROCESS = BASE_URL + "dustbin_empty_process"
    val GET_DAILY_DUSTBIN_DATA = BASE_URL + "get_daily_dustbin_data"
    val GET_DAILY_OTHER_POINT_DATA = BASE_URL + "get_daily_other_point_data"
    val GET_TODAY_DUSTBIN_COUNT = BASE_URL + "get_today_dustbin_count"
    val GET_INSTALLED_DUSTBINS = BASE_URL + "get_installed_dustbins"
    val GET_INSTALLED_OTHER_POINTS = BASE_URL + "get_installed_other_points"
    val GET_NOTIFICATIONS = BASE_URL + "get_notifications"
    val GET_PROFILE = BASE_URL + "get_profile"
    val GET_COMPANY_DETAILS = BASE_URL + "get_company_details"
}
