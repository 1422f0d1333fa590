/*
 * Describes one installed dustbin from JSON, including a nested list of InstalledDustbinsDustbins
 * entries.
 */
package com.ixvator.pojo

import com.google.gson.annotations.SerializedName

/**
 * Only dustbins has no default, so code that builds this class directly must pass a list.
 */
data class InstalledDustbins(
    @SerializedName("dustbin_id")
    var dustbin_id: Long = 0,
    @SerializedName("uniq_code")
    var uniq_code: String = "",
    @SerializedName("install_date")
    var install_date: String = "",
    @SerializedName("sub_area")
    var sub_area: String = "",
    @SerializedName("main_area")
    var main_area: String = "",
    @SerializedName("QR_type")
    var QR_type: String = "",
    @SerializedName("dustbins")
    var dustbins: ArrayList<InstalledDustbinsDustbins>
)
