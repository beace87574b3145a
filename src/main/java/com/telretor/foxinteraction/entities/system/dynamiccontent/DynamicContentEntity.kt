package com.telretor.foxinteraction.entities.system.dynamiccontent

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Dynamic content definition, serialized by Gson under the SerializedName keys, which are also its
 * local column names.
 */
class DynamicContentEntity: Serializable {

    /** id do conteúdo dinamico **/
    @SerializedName("id_conteudo_dinamico")
    var idDynamicContent: Long? = null

    /** descricao do conteúdo demamico **/
    @SerializedName("des")
    var des: String? = null

    /** função do conteúdo dinamico **/
    @SerializedName("funcao_conteudo")
    var funtionContent: String? = null
}
