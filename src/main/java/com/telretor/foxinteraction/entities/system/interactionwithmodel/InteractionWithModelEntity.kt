/*
 * Holds one interaction record as a mutable bean that Gson reads and writes through the JSON keys
 * named in each @SerializedName. Int properties start at 0 and the rest start at null, so a key
 * missing from the JSON leaves that default in place. The companion object keeps string names that
 * mostly repeat those keys. toString lists every property, including the nested address.
 */
package com.telretor.foxinteraction.entities.system.interactionwithmodel

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.address.AddressEntity
import java.util.Date

class InteractionWithModelEntity {

    /**
     * Non-null Int with a default of 0, so a record whose JSON omits this key cannot be told apart
     * from one that sends 0.
     */
    @SerializedName("id_interaction_local")
    var idInteractionLocal = 0

    @SerializedName("id_user_execution_planned")
    var idUserExecutionPlanned = 0

    @SerializedName("thumbnail")
    var thumbnail: String? = null

    @SerializedName("color")
    var color: String? = null

    @SerializedName("interaction_model_description")
    var interactionModelDescription: String? = null

    @SerializedName("system_table_field_interaction_description")
    var systemTableFieldInteractionDescription: String? = null

    /**
     * Three description and id pairs follow, with no suffix, then 2, then 3. Each id falls back to
     * 0 and each description to null independently, so one half of a pair can be set while the
     * other is not.
     */
    @SerializedName("system_table_field_interaction_id")
    var systemTableFieldInteractionId = 0

    @SerializedName("system_table_field_interaction_description_2")
    var systemTableFieldInteractionDescription2: String? = null

    @SerializedName("system_table_field_interaction_id_2")
    var systemTableFieldInteractionId2 = 0

    @SerializedName("system_table_field_interaction_description_3")
    var systemTableFieldInteractionDescription3: String? = null

    @SerializedName("system_table_field_interaction_id_3")
    var systemTableFieldInteractionId3 = 0

    @SerializedName("interaction_identifier_main")
    var interactionIdentifierMain: String? = null

    @SerializedName("interaction_identifier_2")
    var interactionIdentifier2: String? = null

    @SerializedName("interaction_identifier_3")
    var interactionIdentifier3: String? = null

    @SerializedName("interaction_priority")
    var interactionPriority: String? = null

    @SerializedName("interaction_user_requester")
    var interactionUserRequester: String? = null

    @SerializedName("interaction_obs")
    var interactionObs: String? = null

    /**
     * Both dates stay null when the key is absent or null in the JSON, so callers must check
     * before comparing them.
     */
    @SerializedName("interaction_planned_dt_execute")
    var interactionPlannedDtExecute: Date? = null

    @SerializedName("interaction_dt_not_execute_after")
    var interactionDtNotExecuteAfter: Date? = null

    /**
     * The property name drops the des_ prefix of its JSON key, so any lookup by key must use
     * des_user_execution_planned.
     */
    @SerializedName("des_user_execution_planned")
    var userExecutionPlanned: String? = null

    /**
     * Nullable Int, unlike idUserExecutionPlanned, so a missing planned address stays null rather
     * than becoming 0.
     */
    @SerializedName("interaction_id_address_planned")
    var interactionIdAddressPlanned: Int? = null

    /**
     * The nested object is parsed as a separate AddressEntity. Nothing in this class keeps it in
     * step with interactionIdAddressPlanned.
     */
    @SerializedName("address_planned")
    var addressPlanned: AddressEntity? = null
    /**
     * The property name and its JSON key are worded differently, so lookups by key must use the
     * string given here.
     */
    @SerializedName("id_stat_interacao_android")
    var idInteractionStatAndroid: Int? = null

    @SerializedName("origem_interacao")
    var origin: String? = null

    /**
     * Five level values, niv1 to niv5, each defaulting to 0 independently of the others.
     */
    @SerializedName("niv_1")
    var niv1 = 0

    @SerializedName("niv_2")
    var niv2 = 0

    @SerializedName("niv_3")
    var niv3 = 0

    @SerializedName("niv_4")
    var niv4 = 0

    @SerializedName("niv_5")
    var niv5 = 0

    /**
     * Builds the text by string templates, so null properties print as "null" and addressPlanned
     * prints through AddressEntity's own toString.
     */
    override fun toString(): String {
        return "InteractionWithModelEntity(idInteractionLocal=$idInteractionLocal, " +
                "idUserExecutionPlanned=$idUserExecutionPlanned, " +
                "thumbnail=$thumbnail, " +
                "color=$color, " +
                "interactionModelDescription=$interactionModelDescription, " +
                "systemTableFieldInteractionDescription=$systemTableFieldInteractionDescription, " +
                "systemTableFieldInteractionId=$systemTableFieldInteractionId, " +
                "systemTableFieldInteractionDescription2=$systemTableFieldInteractionDescription2, " +
                "systemTableFieldInteractionId2=$systemTableFieldInteractionId2, " +
                "systemTableFieldInteractionDescription3=$systemTableFieldInteractionDescription3, " +
                "systemTableFieldInteractionId3=$systemTableFieldInteractionId3, " +
                "interactionIdentifierMain=$interactionIdentifierMain, " +
                "interactionIdentifier2=$interactionIdentifier2, " +
                "interactionIdentifier3=$interactionIdentifier3, " +
                "interactionPriority=$interactionPriority, " +
                "interactionUserRequester=$interactionUserRequester, " +
                "interactionObs=$interactionObs, " +
                "interactionPlannedDtExecute=$interactionPlannedDtExecute, " +
                "interactionDtNotExecuteAfter=$interactionDtNotExecuteAfter, " +
                "userExecutionPlanned=$userExecutionPlanned, " +
                "interactionIdAddressPlanned=$interactionIdAddressPlanned, " +
                "addressPlanned=$addressPlanned, " +
                "idInteractionStatAndroid=$idInteractionStatAndroid, " +
                "origin=$origin, niv1=$niv1, niv2=$niv2, niv3=$niv3, niv4=$niv4, niv5=$niv5)"
    }

    /**
     * Declared as plain val rather than const val, so these are not compile-time constants and
     * cannot be used as annotation arguments.
     */
    companion object {
        val COLUMN_ID_INTERACTION_LOCAL = "id_interaction_local"
        val COLUMN_THUMBNAIL = "thumbnail"
        val COLUMN_COLOR = "color"
        val COLUMN_INTERACTION_MODEL_DES = "interaction_model_description"
        val COLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES = "system_table_field_interaction_description"
        val COLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID = "system_table_field_interaction_id"
        val COLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES_2 = "system_table_field_interaction_description_2"
        val COLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID_2 = "system_table_field_interaction_id_2"
        val COLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES_3 = "system_table_field_interaction_description_3"
        val COLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID_3 = "system_table_field_interaction_id_3"
        val COLUMN_INTERACTION_IDENTIFIER_MAIN = "interaction_identifier_main"
        val COLUMN_INTERACTION_IDENTIFIER_2 = "interaction_identifier_2"
        val COLUMN_INTERACTION_IDENTIFIER_3 = "interaction_identifier_3"
        val COLUMN_INTERACTION_PRIORITY = "interaction_priority"
        val COLUMN_INTERACTION_USER_REQUESTER = "interaction_user_requester"
        val COLUMN_INTERACTION_OBS = "interaction_obs"
        /**
         * This value differs from interaction_planned_dt_execute, the JSON key of
         * interactionPlannedDtExecute, so the two strings cannot be used interchangeably.
         */
        val COLUMN_INTERACTION_DT_PLANNED = "interaction_planned"
        val COLUMN_INTERACTION_DT_NOT_EXECUTE_AFTER = "interaction_dt_not_execute_after"
        val COLUMN_INTERACTION_USER_EXECUTION_PLANNED = "des_user_execution_planned"
        val COLUMN_INTERACTION_ID_USER_EXECUTION_PLANNED = "id_user_execution_planned"
        val COLUMN_INTERACTION_ID_INTERACTION_STAT_ANDROID = "id_stat_interacao_android"
        val COLUMN_INTERACTION_MODEL_NIV_1 = "niv_1"
        val COLUMN_INTERACTION_MODEL_NIV_2 = "niv_2"
        val COLUMN_INTERACTION_MODEL_NIV_3 = "niv_3"
        val COLUMN_INTERACTION_MODEL_NIV_4 = "niv_4"
        val COLUMN_INTERACTION_MODEL_NIV_5 = "niv_5"
        /**
         * The planned address has only this id column. The nested addressPlanned object has no
         * constant of its own.
         */
        val COLUMN_ID_ADDRESS_PLANNED = "interaction_id_address_planned"
        val COLUMN_ORIGIN = "origem_interacao"
    }
}
