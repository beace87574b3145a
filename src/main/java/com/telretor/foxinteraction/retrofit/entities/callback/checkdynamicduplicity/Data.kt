/*
 * Gson model for the nested "data" object; isAllowed stays null unless "is_allowed" is present in
 * the JSON.
 */
package com.telretor.foxinteraction.retrofit.entities.callback.checkdynamicduplicity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Data: Serializable {
    @SerializedName("is_allowed")
    var isAllowed: Boolean? = null
}
