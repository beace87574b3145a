package com.telretor.foxinteraction.entities.system.document

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Document record, serialized by Gson under the SerializedName keys and stored locally under the
 * same names. It is Serializable, so it can be passed whole.
 */
class DocumentEntity: Serializable {

    /** ID do documento no banco do parceiro. **/
    @SerializedName("id_documento")
    var idDocument: Int? = null

    /** ID tipo do documento para identificarmos: imagem, mapeado, assinatura, audio. **/
    @SerializedName("id_documento_tipo")
    var idDocumentType: Int? = null

    /** id da modelo do documento **/
    @SerializedName("id_interacao_modelo_documento")
    var idInteractionModelDocument: Int? = null

    /** Caminho do arquivo **/
    @SerializedName("caminho_file")
    var filePath: String? = null

    /** Observacao documento **/
    @SerializedName("obs")
    var obs: String? = null

    /**
     * Lists every field, so update it when fields are added.
     */
    override fun toString(): String {
        return "DocumentEntity(" +
                "idDocument=$idDocument, " +
                "idDocumentType=$idDocumentType, " +
                "idInteractionModelDocument=$idInteractionModelDocument, " +
                "filePath=$filePath, " +
                "obs=$obs" +
                ")"
    }


}
