/*
 * Carries one position fix with its user, the device imei, and local and remote ids. Gson uses the
 * @SerializedName keys, which differ from the parser's column names for the remote id, the user
 * and the date.
 */
package com.telretor.foxinteraction.entities.system.interactiongeolocation

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class InteractionGeolocationEntity: Serializable {

    @SerializedName("id_interacao_geolocalizacao_local")
    var idInteractionGeolocationLocal: Long? = null
    @SerializedName("idGeolocation")
    var idInteractionGeolocationRemote: Int? = null
    @SerializedName("idUser")
    var idUser: Int? = null
    @SerializedName("longitude")
    var longitude: Double? = null
    @SerializedName("latitude")
    var latitude: Double? = null
    @SerializedName("date")
    var date: Date? = null
    @SerializedName("imei")
    var imei: String? = null


}
