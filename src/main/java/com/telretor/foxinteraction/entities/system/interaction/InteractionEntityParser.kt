/*
 * Converts an interaction between a database row and an InteractionEntity. fromCursor reads each
 * column by name from the cursor's current row, and toContentValues writes the same fields under
 * the same column names for an insert or update. The two methods mirror each other, so a column
 * added, renamed or dropped in one must change in the other and in the table, or that field is
 * lost on the round trip. Date fields pass through DateUtils as text in the pattern yyyy-MM-dd
 * HH:mm:ss in both directions. The origin is stored as its enum constant name.
 */
package com.telretor.foxinteraction.entities.system.interaction

import android.content.ContentValues
import android.database.Cursor

import com.telretor.foxinteraction.system.Consts
import com.telretor.foxinteraction.system.util.DateUtils

/**
 * Holds no state; both conversions live in the companion object, so callers use them without an
 * instance.
 */
class InteractionEntityParser {

    companion object {

        /**
         * Reads the row the cursor currently points at, so the caller must move the cursor onto a
         * row first; this method neither moves nor closes it. Each column is found by name with
         * getColumnIndex, which returns -1 when the query did not select that column.
         */
        fun fromCursor(cursor: Cursor): InteractionEntity {
            val interactionEntity = InteractionEntity()

            // getInt and getDouble return primitives, so these fields never receive null from the
            // cursor; what a SQL NULL column yields here is up to the Cursor implementation.
            interactionEntity.idInteractionLocal = cursor.getInt(cursor.getColumnIndex("id_interacao_local"))
            interactionEntity.idInteractionRemote = cursor.getInt(cursor.getColumnIndex("id_interacao_remote"))
            interactionEntity.idInteractionModel= cursor.getInt(cursor.getColumnIndex("id_interacao_modelo"))
            interactionEntity.userRequester = cursor.getString(cursor.getColumnIndex("usuario_solicitante"))
            interactionEntity.idExecutionUser= cursor.getInt(cursor.getColumnIndex("id_usuario_execucao"))
            interactionEntity.idPlannedUserExecution = cursor.getInt(cursor.getColumnIndex("id_usuario_execucao_previsto"))
            interactionEntity.idAddressPlanned = cursor.getInt(cursor.getColumnIndex("id_endereco_previsto"))
            interactionEntity.identifierMain = cursor.getString(cursor.getColumnIndex("identificador_principal"))
            interactionEntity.identifier2 = cursor.getString(cursor.getColumnIndex("identificador_2"))
            interactionEntity.identifier3 = cursor.getString(cursor.getColumnIndex("identificador_3"))
            interactionEntity.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"))
            interactionEntity.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"))
            // This pattern must stay identical to the one in toContentValues, or text written by
            // one side will not parse on the other.
            interactionEntity.dtInit = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("dt_inicial")), "yyyy-MM-dd HH:mm:ss")
            interactionEntity.dtFinal = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("dt_final")), "yyyy-MM-dd HH:mm:ss")
            interactionEntity.dtNotExecuteAfter = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("dt_nao_realizar_apos")), "yyyy-MM-dd HH:mm:ss")
            interactionEntity.dtNotExecuteBefore = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("dt_nao_realizar_antes")), "yyyy-MM-dd HH:mm:ss")
            interactionEntity.dtPlanned = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("dt_prevista")), "yyyy-MM-dd HH:mm:ss")
            interactionEntity.priority = cursor.getString(cursor.getColumnIndex("prioridade"))
            interactionEntity.hash = cursor.getString(cursor.getColumnIndex("hash"))
            interactionEntity.obs = cursor.getString(cursor.getColumnIndex("obs"))
            interactionEntity.idInteractionStatAndroid = cursor.getInt(cursor.getColumnIndex("id_stat_interacao_android"))
            interactionEntity.idInteractionStat = cursor.getInt(cursor.getColumnIndex("id_stat_interacao"))
            val sOrigin = cursor.getString(cursor.getColumnIndex("origem_interacao"))
            // valueOf throws IllegalArgumentException when the stored text is not an exact enum
            // constant name; a row written with a null origin reads back with a null origin.
            interactionEntity.origin = sOrigin?.let { Consts.Interaction.Origin.valueOf(it) }
            interactionEntity.userExecutionPlanned = cursor.getString(cursor.getColumnIndex("des_usuario_execucao_previsto"))
            interactionEntity.dtLastSync = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("dt_last_sync")), "yyyy-MM-dd HH:mm:ss")
            interactionEntity.accuracity= cursor.getDouble(cursor.getColumnIndex("accuracity"))
            interactionEntity.idTeamExecutionPlanned = cursor.getInt(cursor.getColumnIndex("id_time_execucao_previsto"))

            return interactionEntity
        }

        /**
         * Builds values for every mapped column, including id_interacao_local, so an insert or
         * update with this object writes that column too unless the caller removes the key first.
         * ContentValues keeps a null field as a key with a null value, which the database stores
         * as NULL.
         */
        fun toContentValues(interactionEntity: InteractionEntity): ContentValues {

            val interactionContentValue = ContentValues()

            interactionContentValue.put("id_interacao_local", interactionEntity.idInteractionLocal)
            interactionContentValue.put("id_interacao_remote", interactionEntity.idInteractionRemote)
            interactionContentValue.put("id_interacao_modelo", interactionEntity.idInteractionModel)
            interactionContentValue.put("usuario_solicitante", interactionEntity.userRequester)
            interactionContentValue.put("id_usuario_execucao", interactionEntity.idExecutionUser)
            interactionContentValue.put("id_usuario_execucao_previsto", interactionEntity.idPlannedUserExecution)
            interactionContentValue.put("id_endereco_previsto", interactionEntity.idAddressPlanned)
            interactionContentValue.put("identificador_principal", interactionEntity.identifierMain)
            interactionContentValue.put("identificador_2", interactionEntity.identifier2)
            interactionContentValue.put("identificador_3", interactionEntity.identifier3)
            interactionContentValue.put("latitude", interactionEntity.latitude)
            interactionContentValue.put("longitude", interactionEntity.longitude)
            // Each date is formatted with the same pattern that fromCursor parses, so these
            // columns hold text, not numeric timestamps.
            interactionContentValue.put("dt_inicial", DateUtils.dateToString(interactionEntity.dtInit, "yyyy-MM-dd HH:mm:ss"))
            interactionContentValue.put("dt_final", DateUtils.dateToString(interactionEntity.dtFinal, "yyyy-MM-dd HH:mm:ss"))
            interactionContentValue.put("dt_nao_realizar_apos", DateUtils.dateToString(interactionEntity.dtNotExecuteAfter, "yyyy-MM-dd HH:mm:ss"))
            interactionContentValue.put("dt_nao_realizar_antes", DateUtils.dateToString(interactionEntity.dtNotExecuteBefore, "yyyy-MM-dd HH:mm:ss"))
            interactionContentValue.put("dt_prevista", DateUtils.dateToString(interactionEntity.dtPlanned, "yyyy-MM-dd HH:mm:ss"))
            interactionContentValue.put("prioridade", interactionEntity.priority)
            interactionContentValue.put("hash", interactionEntity.hash)
            interactionContentValue.put("obs", interactionEntity.obs)
            interactionContentValue.put("id_stat_interacao_android", interactionEntity.idInteractionStatAndroid)
            interactionContentValue.put("id_stat_interacao", interactionEntity.idInteractionStat)
            // Writes the constant's name, the exact form Origin.valueOf expects when fromCursor
            // reads it back; a null origin is stored as NULL.
            interactionContentValue.put("origem_interacao",interactionEntity.origin?.name)
            interactionContentValue.put("des_usuario_execucao_previsto", interactionEntity.userExecutionPlanned)
            interactionContentValue.put("dt_last_sync", DateUtils.dateToString(interactionEntity.dtLastSync, "yyyy-MM-dd HH:mm:ss"))
            interactionContentValue.put("accuracity", interactionEntity.accuracity)
            interactionContentValue.put("id_time_execucao_previsto", interactionEntity.idTeamExecutionPlanned)

            return interactionContentValue
        }
    }
}
