/*
 * Holds one sub-area record that Gson reads from JSON, binding each property to its annotated key.
 */
package com.ixvator.pojo

import com.google.gson.annotations.SerializedName

data class SubArea(
	@SerializedName("area_id")
    var id:Long = 0,
	@SerializedName("area_name")
    var name:String = "",
	@SerializedName("admin_id")
    var admin_id:String = "",
	@SerializedName("main_area")
    var main_area: String = "",
	@SerializedName("status")
    var status:String = ""
)
