/*
 * Geolocation-send answer: the success/msg envelope plus "data" carrying the remote id given to
 * the geolocation.
 */
package com.telretor.foxinteraction.retrofit.entities.callback.setinteractiongeolocation

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.retrofit.entities.bases.Callback

class SetInteractionGeolocationCallback: Callback () {
    @SerializedName("data")
    var data: Data? = null
}
