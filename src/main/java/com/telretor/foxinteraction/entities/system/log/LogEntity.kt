/*
 * Holds one log record; Gson maps each property to the JSON key named in its annotation, such as
 * id_log.
 */
package com.telretor.foxinteraction.entities.system.log

import com.google.gson.annotations.SerializedName

import java.util.Date

class LogEntity {
    @SerializedName("datetime")
    var datetime: Date? = null
    @SerializedName("id_log")
    var idLog: Int = 0
    @SerializedName("id_user")
    var idUser: Int = 0
    @SerializedName("message")
    var message: String? = null
}
