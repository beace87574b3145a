/*
 * Holds the synchronization state of one interaction as a Serializable bean. Gson maps its fields
 * by @SerializedName, and InteractionSyncStatusEntityParser uses its companion column-name
 * constants to read and write database rows. Each constant equals the JSON key of its field, so
 * the database and JSON share names. toString lists all ten fields by value.
 */
package com.telretor.foxinteraction.entities.system.interactionsyncstatus

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.system.Consts

import java.io.Serializable

class InteractionSyncStatusEntity : Serializable {
    @SerializedName("id_interaction") var idInteraction: Int? = null
    @SerializedName("identifier") var identifier: String? = null
    @SerializedName("identifierValue") var identifierValue: String? = null
    @SerializedName("idExecutionUser") var idExecutionUser: Int? = null
    @SerializedName("icon") var icon: String? = null
    @SerializedName("items_to_synchronize") var itemsToSynchronize: Int? = null
    @SerializedName("items_synchronized") var itemsSynchronized: Int? = null
    /**
     * This is the only field that is neither a number nor a String, so the parser must convert it
     * to and from text itself.
     */
    @SerializedName("origin") var origin: Consts.Interaction.Origin? = null
    @SerializedName("status") var status: Int? = null
    @SerializedName("interaction_obs") var interactionObs: String? = null

    /**
     * These are plain vals rather than const, and the parser reads them for every column access.
     * Renaming a column here changes both the read and the write.
     */
    companion object {
        val COLUMN_ID_INTERACTION = "id_interaction"
        val COLUMN_IDENTIFIER = "identifier"
        val COLUMN_IDENTIFIER_VALUE = "identifierValue"
        val COLUMN_ID_EXECUTION_USER = "idExecutionUser"
        val COLUMN_ICON = "icon"
        val COLUMN_ITEMS_TO_SYNCHRONIZE = "items_to_synchronize"
        val COLUMN_ITEMS_SYNCHRONIZED = "items_synchronized"
        val COLUMN_ORIGIN = "origin"
        val COLUMN_STATUS = "status"
        val COLUMN_INTERACTION_OBS = "interaction_obs"
    }

    override fun toString(): String {
        return "InteractionSyncStatusEntity(idInteraction=$idInteraction, identifier=$identifier, identifierValue=$identifierValue, idExecutionUser=$idExecutionUser, icon=$icon, itemsToSynchronize=$itemsToSynchronize, itemsSynchronized=$itemsSynchronized, origin=$origin, status=$status, interactionObs=$interactionObs)"
    }
}
