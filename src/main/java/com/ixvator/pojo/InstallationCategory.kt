/*
 * Holds one name and value pair read from JSON by Gson.
 */
package com.ixvator.pojo

import com.google.gson.annotations.SerializedName

data class InstallationCategory(
    @SerializedName("name")
    var name: String = "",
    @SerializedName("value")
    var value: String = ""
)
