/*
 * Converts between rows of the interaction model table and InteractionModelEntity objects.
 * fromCursor reads the cursor's current row into a new entity by column name, and toContentValues
 * builds the column-to-value map that SQLite insert and update calls take. Both methods live in
 * the companion object, so they are called on the class without an instance, and they share
 * nothing but the column names. A renamed column has to change in both methods. The caller must
 * move the cursor onto a row before calling fromCursor.
 */
package com.telretor.foxinteraction.entities.system.interactionmodel

import android.content.ContentValues
import android.database.Cursor

class InteractionModelEntityParser {
    val TAG: String = this.javaClass.simpleName

    companion object {

        /**
         * Each lookup goes through getColumnIndex, which returns -1 when the query did not select
         * that column. The columns read above the try block have no guard, so a query must select
         * every one of them or the read throws before the entity is returned. Integer columns are
         * read with getInt, so those fields always receive a plain number here and never null.
         */
        fun fromCursor(cursor: Cursor): InteractionModelEntity{
            val interactionModelEntity = InteractionModelEntity()

            interactionModelEntity.id = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo"))
            interactionModelEntity.des = cursor.getString(cursor.getColumnIndex("des"))
            interactionModelEntity.obs = cursor.getString(cursor.getColumnIndex("obs"))
            interactionModelEntity.color = cursor.getString(cursor.getColumnIndex("cor"))
            interactionModelEntity.iconFilepath = cursor.getString(cursor.getColumnIndex("icone"))
            interactionModelEntity.niv1 = cursor.getInt(cursor.getColumnIndex("niv_1"))
            interactionModelEntity.niv2 = cursor.getInt(cursor.getColumnIndex("niv_2"))
            interactionModelEntity.niv3 = cursor.getInt(cursor.getColumnIndex("niv_3"))
            interactionModelEntity.niv4 = cursor.getInt(cursor.getColumnIndex("niv_4"))
            interactionModelEntity.niv5 = cursor.getInt(cursor.getColumnIndex("niv_5"))
            interactionModelEntity.duplicityStatMain = cursor.getInt(cursor.getColumnIndex("stat_duplicidade_principal"))
            interactionModelEntity.duplicityStat2 = cursor.getInt(cursor.getColumnIndex("stat_duplicidade_2"))
            interactionModelEntity.duplicityStat3 = cursor.getInt(cursor.getColumnIndex("stat_duplicidade_3"))
            interactionModelEntity.idUserExecutionPlanned = cursor.getInt(cursor.getColumnIndex("id_usuario_execucao_previsto"))
            interactionModelEntity.idFunctionCheckDuplicity = cursor.getInt(cursor.getColumnIndex("id_funcao_verifica_duplicidade"))
            interactionModelEntity.qtdInteractionsPlanned = cursor.getInt(cursor.getColumnIndex("qtd_interacoes_prevista"))
            // prioridade is read as text, unlike the numeric fields around it, and toContentValues
            // writes it back as text too.
            interactionModelEntity.priorityPlanned = cursor.getString(cursor.getColumnIndex("prioridade"))
            interactionModelEntity.idSystemTableIdentifierFieldMain = cursor.getInt(cursor.getColumnIndex("id_tabela_sistema_campo_identificador_principal"))
            interactionModelEntity.idSystemTableIdentifierField2 = cursor.getInt(cursor.getColumnIndex("id_tabela_sistema_campo_identificador_2"))
            interactionModelEntity.idSystemTableIdentifierField3 = cursor.getInt(cursor.getColumnIndex("id_tabela_sistema_campo_identificador_3"))
            interactionModelEntity.allow_unplanned_interaction = cursor.getInt(cursor.getColumnIndex("allow_unplanned_interaction"))
            // These description columns are only present in some queries
            try{
                interactionModelEntity.desSystemTableIdentifierFieldMain = cursor.getString(cursor.getColumnIndex("des_id_tabela_sistema_campo_identificador_principal"))
                interactionModelEntity.desSystemTableIdentifierField2 = cursor.getString(cursor.getColumnIndex("des_id_tabela_sistema_campo_identificador_2"))
                interactionModelEntity.desSystemTableIdentifierField3 = cursor.getString(cursor.getColumnIndex("des_id_tabela_sistema_campo_identificador_3"))
            } catch (e: Exception){
                e.printStackTrace()
            }

              return interactionModelEntity
        }

        /**
         * Writes every stored column, including the key id_interacao_modelo, so the map carries
         * the entity's own id. The three des_id_tabela_sistema_campo_identificador description
         * fields that fromCursor reads are not put here, so writing an entity never stores them.
         */
        fun toContentValues(interactionModelEntity: InteractionModelEntity): ContentValues{
            var values = ContentValues()

            values.put("id_interacao_modelo", interactionModelEntity.id)
            values.put("cor", interactionModelEntity.color)
            values.put("des", interactionModelEntity.des)
            values.put("stat_duplicidade_principal", interactionModelEntity.duplicityStatMain)
            values.put("stat_duplicidade_2", interactionModelEntity.duplicityStat2)
            values.put("stat_duplicidade_3", interactionModelEntity.duplicityStat3)
            values.put("icone", interactionModelEntity.iconFilepath)
            values.put("id_funcao_verifica_duplicidade", interactionModelEntity.idFunctionCheckDuplicity)
            values.put("id_usuario_execucao_previsto", interactionModelEntity.idUserExecutionPlanned)
            values.put("id_tabela_sistema_campo_identificador_principal", interactionModelEntity.idSystemTableIdentifierFieldMain)
            values.put("id_tabela_sistema_campo_identificador_2", interactionModelEntity.idSystemTableIdentifierField2)
            values.put("id_tabela_sistema_campo_identificador_3", interactionModelEntity.idSystemTableIdentifierField3)
            values.put("niv_1", interactionModelEntity.niv1)
            values.put("niv_2", interactionModelEntity.niv2)
            values.put("niv_3", interactionModelEntity.niv3)
            values.put("niv_4", interactionModelEntity.niv4)
            values.put("niv_5", interactionModelEntity.niv5)
            values.put("obs", interactionModelEntity.obs)
            values.put("prioridade", interactionModelEntity.priorityPlanned)
            values.put("qtd_interacoes_prevista", interactionModelEntity.qtdInteractionsPlanned)
            values.put("allow_unplanned_interaction", interactionModelEntity.allow_unplanned_interaction)

            return values
        }
    }
}
