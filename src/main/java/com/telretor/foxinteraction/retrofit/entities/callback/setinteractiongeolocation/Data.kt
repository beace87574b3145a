package com.telretor.foxinteraction.retrofit.entities.callback.setinteractiongeolocation

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Remote id the server gave the sent geolocation.
 */
class Data: Serializable {
    /**
     * This key is camelCase, unlike the snake_case item ids in the other answers.
     */
    @SerializedName("idGeolocation")
    var idGeolocation: Int? = null
}
