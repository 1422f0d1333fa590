/*
 * Holds one report record that Gson reads from JSON; every field, including the dates, the
 * is_empty flag and the three image slots, stays a String.
 */
package com.ixvator.pojo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and keys missing from the
 * JSON keep empty strings.
 */
data class TodaysReport (
	@SerializedName("dustbin_id")
    var dustbin_id: String = "",
	@SerializedName("uniq_code")
    var uniq_code: String = "",
	@SerializedName("dustbin_type")
    var dustbin_type: String = "",
	@SerializedName("date")
    var date: String = "",
	@SerializedName("is_empty")
    var is_empty: String = "",
	@SerializedName("empty_on")
    var empty_on: String = "",
	@SerializedName("last_empty_date")
    var last_empty_date: String = "",
	@SerializedName("image")
    var image: String = "",
	@SerializedName("image2")
    var image2: String = "",
	@SerializedName("image3")
    var image3: String = "",
	@SerializedName("comment")
    var comment: String = ""
)
