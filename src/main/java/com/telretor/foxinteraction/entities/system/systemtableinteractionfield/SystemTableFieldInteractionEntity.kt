/*
 * Serializable holder for a nullable id and description, whose JSON keys differ from the Kotlin
 * property names.
 */
package com.telretor.foxinteraction.entities.system.systemtableinteractionfield

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SystemTableFieldInteractionEntity : Serializable {

    @SerializedName("id_tabela_sistema_campo_identificador")
    var idSystemTableFieldInteraction: Int? = null

    @SerializedName("des")
    var des: String? = null

}
