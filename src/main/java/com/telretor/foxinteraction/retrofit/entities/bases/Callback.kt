package com.telretor.foxinteraction.retrofit.entities.bases

import com.google.gson.annotations.SerializedName

/**
 * Envelope of every web-service answer: {"success": bool, "msg": string, "data": ...}. Subclasses
 * declare their own "data".
 */
open class Callback {
    /**
     * Boxed, so a missing key stays null instead of reading as false.
     */
    @SerializedName("success")
    var success: Boolean? = null
    @SerializedName("msg")
    var msg: String? = null

    /** True only when "success" is true; a missing flag counts as failure. */
    val isSuccessful: Boolean
        get() = success == true
}
