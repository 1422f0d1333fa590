/*
 * Holds one notification from JSON; unlike Area and the dustbin classes, its id is kept as a
 * String.
 */
package com.ixvator.pojo

import com.google.gson.annotations.SerializedName

data class Notifications(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("admin_id")
    var admin_id: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("description")
    var description: String = ""
)
