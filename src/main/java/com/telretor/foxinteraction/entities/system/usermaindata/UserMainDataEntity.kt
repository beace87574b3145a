/*
 * Holds a user's id, des, email and password, mapped to JSON keys by Gson, and is Serializable so
 * it can be passed between components.
 */
package com.telretor.foxinteraction.entities.system.usermaindata

import android.os.Parcel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserMainDataEntity : Serializable {

    @SerializedName("id_usuario")
    var idUser: Int? = null

    @SerializedName("des")
    var des: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("senha")
    var password: String? = null

    constructor() {

    }

    constructor(idUser: Int?, des: String, email: String, password: String) {
        this.idUser = idUser
        this.des = des
        this.email = email
        this.password = password
    }

    /**
     * Reads one int and then three strings in that fixed order, so the Parcel must have been
     * written in the same order; readInt yields a plain int, so idUser is never null here.
     */
    constructor(`in`: Parcel) {
        this.idUser = `in`.readInt()
        this.des = `in`.readString()
        this.email = `in`.readString()
        this.password = `in`.readString()
    }
}
