/*
 * Holds a total count and a synchronized count. The column-name constants, used by the parser,
 * match the Gson keys.
 */
package com.telretor.foxinteraction.entities.system.syncstatus

import com.google.gson.annotations.SerializedName

class SyncStatusEntity {
        @SerializedName("total")
        var total: Int = 0
        /**
         * Nullable, unlike total, though it starts at zero.
         */
        @SerializedName("synchronized")
        var synchronized: Int? = 0

    override fun toString(): String {
        return "SyncStatusEntity(total=$total, synchronized=$synchronized)"
    }

    companion object {
        val COLUMN_TOTAL                            = "total"
        val COLUMN_SYNCHRONIZED                     = "synchronized"
    }
}
