package com.telretor.foxinteraction.retrofit.entities.callback.joinfilechunks

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A file joined on the server; a non-empty fileUrl means the join worked. It is sent back as the
 * "fileUploadedInChunks" part of setDocument.
 */
class FileUploadedInChunks: Serializable {
    /**
     * Null or empty means the join produced no file.
     */
    @SerializedName("fileUrl")
    var fileUrl: String? = null
}
