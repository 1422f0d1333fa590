/*
 * Maps one area record to and from JSON, binding each property to its snake_case key through
 * @SerializedName.
 */
package com.ixvator.pojo

import com.google.gson.annotations.SerializedName

data class Area(
    @SerializedName("area_id")
    var id: Long = 0,
    @SerializedName("area_name")
    var name: String = "",
    @SerializedName("admin_id")
    var admin_id: String = "",
    @SerializedName("status")
    var status: String = ""
)
