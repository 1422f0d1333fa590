/*
 * Holds one nested dustbin entry within InstalledDustbins: its id, unique code and type, mapped
 * from JSON keys.
 */
package com.ixvator.pojo

import com.google.gson.annotations.SerializedName

data class InstalledDustbinsDustbins(
    @SerializedName("dustbin_id")
    var dustbin_id: Long = 0,
    @SerializedName("uniq_code")
    var uniq_code: String = "",
    @SerializedName("dustbin_type")
    var dustbin_type: String = ""
)
