package com.telretor.foxinteraction.retrofit.entities.callback.uploadfilechunk

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Whether the server stored the uploaded chunk.
 */
class Data: Serializable {
    /**
     * Boxed, so a missing key gives null, which differs from an explicit true.
     */
    @SerializedName("upload_succeeded")
    var uploadSucceeded: Boolean? = null
}
