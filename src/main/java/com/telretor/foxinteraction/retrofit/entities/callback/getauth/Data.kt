package com.telretor.foxinteraction.retrofit.entities.callback.getauth

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity

import java.io.Serializable

/**
 * The authenticated user, the session hash used in every call path, and its timeout in seconds.
 */
class Data: Serializable {
    @SerializedName("user")
    var userMainDataEntity: UserMainDataEntity? = null
    @SerializedName("hash")
    var hash: String? = null
    /**
     * Seconds; null when the server omits the key, like every field here.
     */
    @SerializedName("timeout")
    var timeout: Long? = null
}
