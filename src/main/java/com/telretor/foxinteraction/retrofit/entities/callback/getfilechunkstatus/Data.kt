package com.telretor.foxinteraction.retrofit.entities.callback.getfilechunkstatus

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Whether the server already holds a chunk with the asked SHA-256.
 */
class Data: Serializable {
    /**
     * Boxed, so a missing key gives null rather than false.
     */
    @SerializedName("exists")
    var exists: Boolean? = null
}
