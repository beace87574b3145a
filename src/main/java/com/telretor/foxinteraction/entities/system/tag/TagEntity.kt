/*
 * Describes a tag attached to a register of a system table. Each property is nullable and is
 * filled either by Gson or by TagEntityParser, and the class implements Serializable.
 */
package com.telretor.foxinteraction.entities.system.tag

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TagEntity : Serializable {
    
    @SerializedName("idSystemTable")
    var idSystemTable: Long? = null
    
    /**
     * This is the only property whose JSON key differs from its Kotlin name; the other keys repeat
     * the property names.
     */
    @SerializedName("id_interacao_modelo")
    var idInteractionModel: Long? = null
    
    @SerializedName("desSystemTableDatabase")
    var desSystemTableDatabase: String? = null
    
    @SerializedName("pkSystemTableDatabase")
    var pkSystemTableDatabase: String? = null

    @SerializedName("desSystemTable")
    var desSystemTable: String? = null

    /**
     * This id is a String, while idSystemTable and idInteractionModel are Long.
     */
    @SerializedName("idSystemTableRegisterTag")
    var idSystemTableRegisterTag: String? = null

    @SerializedName("desSystemTableRegisterTag")
    var desSystemTableRegisterTag: String? = null
    
    /**
     * Lists all seven properties so that log output shows the full tag.
     */
    override fun toString(): String {
        return "TagEntity(idSystemTable=$idSystemTable, " +
                "idInteractionModel=$idInteractionModel, " +
                "desSystemTableDatabase=$desSystemTableDatabase, " +
                "pkSystemTableDatabase=$pkSystemTableDatabase, " +
                "desSystemTable=$desSystemTable, " +
                "idSystemTableRegisterTag=$idSystemTableRegisterTag, " +
                "desSystemTableRegisterTag=$desSystemTableRegisterTag" +
                ")"
    }
    
}
