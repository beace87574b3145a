package com.telretor.foxinteraction.entities.system.interaction

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.address.AddressEntity
import com.telretor.foxinteraction.system.Consts

import java.io.Serializable
import java.util.Date

/**
 * An interaction as exchanged with the partner backend through Gson and kept locally. All fields
 * are nullable, because any key may be missing from the JSON.
 */
class InteractionEntity: Serializable {

    /** ID da interação no banco local. **/
    @SerializedName("id_interacao_local")
    var idInteractionLocal: Int? = null

    /** ID da interação no banco do parceiro. **/
    @SerializedName("id_interacao")
    var idInteractionRemote: Int? = null

    /** ID do modelo de interação no banco do parceiro. **/
    @SerializedName("id_interacao_modelo")
    var idInteractionModel: Int? = null

    /** ID do usuário que fez a interação. **/
    @SerializedName("id_usuario_execucao")
    var idExecutionUser: Int? = null

    /** ID da situação da interaçãono banco do parceiro. **/
    @SerializedName("id_stat_interacao")
    var idInteractionStat: Int? = null

    /** ID da situação da interação no aplicativo. **/
    @SerializedName("id_stat_interacao_android")
    var idInteractionStatAndroid: Int? = null

    /** ID do usuario de execução previsto na interação. **/
    @SerializedName("id_usuario_execucao_previsto")
    var idPlannedUserExecution: Int? = null

    /** Id do endereço previsto na interação. **/
    @SerializedName("id_endereco_previsto")
    var idAddressPlanned: Int? = null

    /** Nome de usuário solicitante da interação. **/
    @SerializedName("id_usuario_solicitante")
    var userRequester: String? = null

    /** Identificador principal da interação. **/
    @SerializedName("identificador_principal")
    var identifierMain: String? = null

    /** Identificador 2 da interação. **/
    @SerializedName("identificador_2")
    var identifier2: String? = null

    /** Identificador 3 da interação **/
    @SerializedName("identificador_3")
    var identifier3: String? = null

    /** Data e hora inicial da interação. **/
    @SerializedName("dt_inicial")
    var dtInit: Date? = null

    /** Data e hora final da interação. **/
    @SerializedName("dt_final")
    var dtFinal: Date? = null

    /** Data e hora prevista para realizar da interação. **/
    @SerializedName("dt_prevista")
    var dtPlanned: Date? = null

    /** Date que diz não realizar a interação antes desta data. **/
    @SerializedName("dt_nao_realizar_antes")
    var dtNotExecuteBefore: Date? = null

    /**Date que diz não realizar a interação após desta data. **/
    @SerializedName("dt_nao_realizar_apos")
    var dtNotExecuteAfter: Date? = null

    /** Latitude. **/
    @SerializedName("latitude")
    var latitude: Double? = null

    /** Longitude**/
    @SerializedName("longitude")
    var longitude: Double? = null

    /** Prioridade **/
    @SerializedName("prioridade")
    var priority: String? = null

    /** Hash. **/
    @SerializedName("hash")
    var hash: String? = null

    /** Observação. **/
    @SerializedName("obs")
    var obs: String? = null

    /** Origem da interação. **/
    @SerializedName("origem")
    var origin: Consts.Interaction.Origin? = null

    /** Nome, descrição do usuário de execução previsto na interação. **/
    @SerializedName("des_usuario_execucao_previsto")
    var userExecutionPlanned: String? = null

    /** Data e hora da última sincronização da interação. **/
    @SerializedName("dt_last_sync")
    var dtLastSync: Date? = null

    /** Endereço previsto da interação. **/
    @SerializedName("address_planned")
    var addressPlanned: AddressEntity? = null

    /** Acuracidade da interação. **/
    @SerializedName("accuracity")
    var accuracity: Double? = null

    /** Id do time que está como executor previsto**/
    @SerializedName("id_time_execucao_previsto")
    var idTeamExecutionPlanned: Int? = null

    /**
     * Includes the nested addressPlanned through its own toString. Update this list when fields
     * change.
     */
    override fun toString(): String {
        return "InteractionEntity(" +
                "idInteractionLocal=$idInteractionLocal, " +
                "idInteractionRemote=$idInteractionRemote, " +
                "idInteractionModel=$idInteractionModel, " +
                "idExecutionUser=$idExecutionUser, " +
                "idInteractionStat=$idInteractionStat, " +
                "idInteractionStatAndroid=$idInteractionStatAndroid, " +
                "idPlannedUserExecution=$idPlannedUserExecution, " +
                "idAddressPlanned=$idAddressPlanned, " +
                "userRequester=$userRequester, " +
                "identifierMain=$identifierMain, " +
                "identifier2=$identifier2, " +
                "identifier3=$identifier3, " +
                "dtInit=$dtInit, " +
                "dtFinal=$dtFinal, " +
                "dtPlanned=$dtPlanned, " +
                "dtNotExecuteBefore=$dtNotExecuteBefore, " +
                "dtNotExecuteAfter=$dtNotExecuteAfter, " +
                "latitude=$latitude, " +
                "longitude=$longitude, " +
                "priority=$priority, " +
                "hash=$hash, " +
                "obs=$obs, " +
                "origin=$origin, " +
                "userExecutionPlanned=$userExecutionPlanned, " +
                "dtLastSync=$dtLastSync, " +
                "addressPlanned=$addressPlanned, " +
                "accuracity=$accuracity, " +
                "idTeamExecutionPlanned=$idTeamExecutionPlanned" +
                ")"
    }

}
