/*
 * Document-send answer: the success/msg envelope plus "data" with the item's remote id.
 */
package com.telretor.foxinteraction.retrofit.entities.callback.setdocument

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.retrofit.entities.bases.Callback

class SetDocumentCallback: Callback () {
    @SerializedName("data")
    var data: Data? = null
}
