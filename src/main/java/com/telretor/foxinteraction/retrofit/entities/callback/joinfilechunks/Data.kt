package com.telretor.foxinteraction.retrofit.entities.callback.joinfilechunks

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The file the server joined from the uploaded chunks.
 */
class Data: Serializable {
    /**
     * Null when the server omits "file"; its fileUrl decides success.
     */
    @SerializedName("file")
    var file: FileUploadedInChunks? = null
}
