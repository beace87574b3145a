/*
 * Reads interaction models from the local database through ModelAbstract.query, turning each
 * cursor row into an InteractionModelEntity. It then attaches tags to each model, or, for a single
 * model, its document, question and option sequences. Each synchronous read has an Async twin that
 * wraps it in an Rx Observable on an io or new-thread scheduler.
 * getInteractionModelsForNextInteraction chains getInteractionModelById with a selection built
 * from that model's identifier fields, then filters the candidates through interactionExists and
 * InteractionDataReferenceModelImpl. checkDynamicDuplicity asks the remote Api whether identifier
 * values are allowed, instead of reading the database.
 */
package com.telretor.foxinteraction.models.interactionmodel

import android.content.Context

import com.telretor.foxinteraction.database.tables.InteractionTable
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntityParser
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntityParser
import com.telretor.foxinteraction.models.interactiondatareference.InteractionDataReferenceModelImpl
import com.telretor.foxinteraction.models.interactionmodeldocument.InteractionModelDocumentModel
import com.telretor.foxinteraction.models.interactionmodeldocument.InteractionModelDocumentModelImpl
import com.telretor.foxinteraction.models.interactionmodelquestion.InteractionModelQuestionModel
import com.telretor.foxinteraction.models.interactionmodelquestion.InteractionModelQuestionModelImpl
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModel
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModelImpl
import com.telretor.foxinteraction.models.tag.TagModelImpl
import com.telretor.foxinteraction.retrofit.RestAdapterProvider
import com.telretor.foxinteraction.retrofit.api.Api
import com.telretor.foxinteraction.retrofit.entities.callback.checkdynamicduplicity.CheckDynamicDuplicityCallback
import com.telretor.foxinteraction.system.mvp.ModelAbstract
import com.telretor.foxinteraction.system.util.RxUtils

import java.util.concurrent.Callable

import retrofit2.Response

import rx.Observable
import rx.schedulers.Schedulers

/**
 * Keeps the Context given at construction; every helper model and the REST adapter created in this
 * class receive this same instance.
 */
class InteractionModelModelImpl(private val context: Context) : ModelAbstract(), InteractionModelModel {
    /**
     * Built once in init and used only by getInteractionModelById to fill a model's document,
     * question and option sequence children.
     */
    private val interactionModelDocumentModel: InteractionModelDocumentModel
    private val interactionModelQuestionModel: InteractionModelQuestionModel
    private val interactionModelQuestionOptionSequenceModel: InteractionModelQuestionOptionSequenceModel

    init {
        this.interactionModelDocumentModel = InteractionModelDocumentModelImpl(context)
        this.interactionModelQuestionModel = InteractionModelQuestionModelImpl(context)
        this.interactionModelQuestionOptionSequenceModel = InteractionModelQuestionOptionSequenceModelImpl(context)
    }

    override fun getContext(): Context {
        return this.context
    }
    /**
     * The database read runs on the io scheduler rather than on the subscriber's thread.
     */
    override fun getInteractionModelsAsync(): Observable<List<InteractionModelEntity>> {
        return RxUtils.makeObservable(Callable<List<InteractionModelEntity>> { this.getInteractionModels() }).asObservable().subscribeOn(Schedulers.io())
    }
    override fun getInteractionModelByIdAsync(idInteractionModel: Int?): Observable<InteractionModelEntity> {
        // Uses Schedulers.newThread(), so each subscription gets its own thread instead of reusing
        // the io pool.
        return RxUtils.makeObservable(Callable<InteractionModelEntity> { this.getInteractionModelById(idInteractionModel) }).asObservable().subscribeOn(Schedulers.newThread())
    }
    /**
     * Returns every model row ordered by the five niv columns; the three subselects add the des of
     * each identifier field under des_id_ aliases for the parser to read.
     */
    override fun getInteractionModels(): List<InteractionModelEntity> {
        val interactionModels = ArrayList<InteractionModelEntity>()
        val tagModel = TagModelImpl(this.context)
        val parameters = arrayOf(
                "InteractionModel.*",
                "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_principal)AS des_id_tabela_sistema_campo_identificador_principal",
                "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_2) AS des_id_tabela_sistema_campo_identificador_2",
                "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_3) AS des_id_tabela_sistema_campo_identificador_3"
        )
        val orderBy = "InteractionModel.niv_1, InteractionModel.niv_2, InteractionModel.niv_3, InteractionModel.niv_4, InteractionModel.niv_5"
        // A null selection and null arguments return all rows; the group-by and having slots are
        // also null.
        val cursor = super.query("InteractionModel", parameters, null, null, null, null, orderBy)
        // A null cursor or an empty table leaves the list empty; the cursor is closed in either
        // case.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                interactionModels.add(InteractionModelEntityParser.fromCursor(cursor))
                cursor.moveToNext()
            }
        }
        if (cursor != null) {
            cursor.close()
        }
        // Tags are loaded after the cursor is closed, with one TagModelImpl query per model; id!!
        // throws if the parser left a row without an id.
        for (i in interactionModels.indices) {
            val assignedTags = tagModel.getTagsByIdInteractionModel(interactionModels[i].id!!)
            interactionModels[i].tags = assignedTags
        }
        return interactionModels
    }
    override fun getInteractionModelsByTagsAsync(newText: String): Observable<List<InteractionModelEntity>> {
        return RxUtils.makeObservable(Callable<List<InteractionModelEntity>> { this.getInteractionModelsByTags(newText) }).asObservable().subscribeOn(Schedulers.io())
    }

    /**
     * Same columns and order as getInteractionModels, but limited to models whose tag text or des
     * contains newText. The LEFT JOIN keeps models with no tags, and grouping by
     * id_interacao_modelo folds one row per tag back into one row per model: a model with tags
     * "ab" and "abc" searched for "ab" gives two joined rows but one result.
     */
    override fun getInteractionModelsByTags(newText: String): List<InteractionModelEntity> {
        val interactionModels = ArrayList<InteractionModelEntity>()
        val tagModel = TagModelImpl(this.context)
        val parameters = arrayOf(
            "InteractionModel.*",
            "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_principal)AS des_id_tabela_sistema_campo_identificador_principal",
            "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_2) AS des_id_tabela_sistema_campo_identificador_2",
            "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_3) AS des_id_tabela_sistema_campo_identificador_3"
        )
        val orderBy = "InteractionModel.niv_1, InteractionModel.niv_2, InteractionModel.niv_3, InteractionModel.niv_4, InteractionModel.niv_5"
        // newText is bound inside % wildcards, so any % or _ it contains also acts as a LIKE
        // wildcard.
        val cursor = super.query("InteractionModel LEFT JOIN Tag ON (Tag.id_interacao_modelo = InteractionModel.id_interacao_modelo)", parameters, "Tag.desSystemTableRegisterTag LIKE ? OR des LIKE ?", arrayOf("%$newText%","%$newText%"),"InteractionModel.id_interacao_modelo",null, orderBy)
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                interactionModels.add(InteractionModelEntityParser.fromCursor(cursor))
                cursor.moveToNext()
            }
        }
        if (cursor != null) {
            cursor.close()
        }
        for (i in interactionModels.indices) {
            val assignedTags = tagModel.getTagsByIdInteractionModel(interactionModels[i].id!!)
            interactionModels[i].tags = assignedTags
        }
        return interactionModels
    }
    /**
     * Never returns null: when no row matches, the freshly constructed empty entity comes back
     * without document, question or sequence data. A null id becomes the string "null" in the
     * argument and so matches no row.
     */
    override fun getInteractionModelById(idInteractionModel: Int?): InteractionModelEntity {
        var interactionModel = InteractionModelEntity()
        val cursor = super.query(
                "InteractionModel",
                arrayOf(
                        "InteractionModel.*", "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_principal)AS des_id_tabela_sistema_campo_identificador_principal",
                        "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_2) AS des_id_tabela_sistema_campo_identificador_2",
                        "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_3) AS des_id_tabela_sistema_campo_identificador_3"
                ),
                "id_interacao_modelo = ?", arrayOf(idInteractionModel.toString())
        )
        if (cursor != null && cursor.moveToFirst()) {
            interactionModel = InteractionModelEntityParser.fromCursor(cursor)
            // The child lookups run only after a row is found, and they use the requested id, not
            // the parsed one.
            interactionModel.interactionModelDocumentEntity = this.interactionModelDocumentModel.getInteractionModelDocumentByIdInteractionModel(idInteractionModel)
            interactionModel.interactionModelQuestionEntity = this.interactionModelQuestionModel.getInteractionModelQuestionByIdInteractionModel(idInteractionModel)
            interactionModel.interactionModelQuestionOptionSequence = this.interactionModelQuestionOptionSequenceModel.getAllSequencesByInteractionModel(idInteractionModel)
        }
        cursor?.close()
        return interactionModel
    }
    override fun getInteractionModelsForNextInteractionAsync(idInteractionModel: Int, identifier: String?, identifier2: String?, identifier3: String?): Observable<List<InteractionModelEntity>> {
        // The parameter names differ from the synchronous method, but the three values pass
        // through in the same order.
        return RxUtils.makeObservable(Callable<List<InteractionModelEntity>> { this.getInteractionModelsForNextInteraction(idInteractionModel, identifier, identifier2, identifier3) }).asObservable().subscribeOn(Schedulers.newThread())
    }
    /**
     * Starts from the source model and lists every model that shares its three identifier field
     * ids, the source included, ordered by id. A candidate is then dropped if any given identifier
     * value would duplicate an existing record for a field whose duplicity flag is 0.
     */
    override fun getInteractionModelsForNextInteraction(idInteractionModel: Int, identifierValueMain: String?, identifierValue2: String?, identifierValue3: String?): List<InteractionModelEntity> {
        val fromInteractionModel = this.getInteractionModelById(idInteractionModel)
        val interactionModels = ArrayList<InteractionModelEntity>()
        // Created on each call; it supplies the mainIdentifierExists, secondIdentifierExists and
        // thirdIdentifierExists checks used below.
        val interactionDataReferenceModel = InteractionDataReferenceModelImpl(this.context)
        val parameters = arrayOf(
                "InteractionModel.*", "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_principal)AS des_id_tabela_sistema_campo_identificador_principal",
                "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_2) AS des_id_tabela_sistema_campo_identificador_2",
                "(SELECT des FROM SystemTableFieldInteraction WHERE id_tabela_sistema_campo_identificador = id_tabela_sistema_campo_identificador_3) AS des_id_tabela_sistema_campo_identificador_3"
        )
        val orderBy = "InteractionModel.id_interacao_modelo"
        // Models with the same identifier fields; a field id of 0 matches a NULL column
        val selection = "id_tabela_sistema_campo_identificador_principal" +
                (if (fromInteractionModel.idSystemTableIdentifierFieldMain != 0)
                    " = " + fromInteractionModel.idSystemTableIdentifierFieldMain
                else
                    " IS NULL") +
                " AND " + "InteractionModel.id_tabela_sistema_campo_identificador_2" +
                (if (fromInteractionModel.idSystemTableIdentifierField2 != 0)
                    " = " + fromInteractionModel.idSystemTableIdentifierField2
                else
                    " IS NULL") +
                " AND " + "InteractionModel.id_tabela_sistema_campo_identificador_3" +
                (if (fromInteractionModel.idSystemTableIdentifierField3 != 0)
                    " = " + fromInteractionModel.idSystemTableIdentifierField3
                else
                    " IS NULL")
        // A null cursor gives an empty list.
        val cursor = super.query("InteractionModel", parameters, selection, null, null, null, orderBy) ?: return interactionModels
        // Every branch calls moveToNext before continue; without it the loop would re-read the
        // same row forever.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val interactionModel = InteractionModelEntityParser.fromCursor(cursor)
                // With no identifier values at all there is nothing to check, so every candidate
                // is kept.
                if ((identifierValueMain.isNullOrEmpty() && identifierValue2.isNullOrEmpty() && identifierValue3.isNullOrEmpty())) {
                    interactionModels.add(interactionModel)
                    cursor.moveToNext()
                    continue
                }
                // Checks run only when the flag is exactly 0 and a value was given; a null flag or
                // a blank value lets the model through on this identifier. The local Interaction
                // table is checked first, then the data reference model, and a hit in either skips
                // the model.
                if (interactionModel.duplicityStatMain != null && interactionModel.duplicityStatMain == 0 && !identifierValueMain.isNullOrEmpty()) {
                    // The id as Int cast throws if the parsed id is null.
                    if (interactionExists("identificador_principal", identifierValueMain, interactionModel.id as Int)) {
                        cursor.moveToNext()
                        continue
                    }
                    if (interactionDataReferenceModel.mainIdentifierExists(interactionModel.id as Int, identifierValueMain)) {
                        cursor.moveToNext()
                        continue
                    }
                }
                // The second and third identifiers follow the same pattern, each with its own
                // flag, column name and data reference method.
                if (interactionModel.duplicityStat2 != null && interactionModel.duplicityStat2 == 0 && !identifierValue2.isNullOrEmpty()) {
                    if (interactionExists("identificador_2", identifierValue2, interactionModel.id as Int)) {
                        cursor.moveToNext()
                        continue
                    }
                    if (interactionDataReferenceModel.secondIdentifierExists(interactionModel.id as Int, identifierValue2)) {
                        cursor.moveToNext()
                        continue
                    }
                }
                if (interactionModel.duplicityStat3 != null && interactionModel.duplicityStat3 == 0 && !identifierValue3.isNullOrEmpty()) {
                    if (interactionExists("identificador_3", identifierValue3, interactionModel.id as Int)) {
                        cursor.moveToNext()
                        continue
                    }
                    if (interactionDataReferenceModel.thirdIdentifierExists(interactionModel.id as Int, identifierValue3)) {
                        cursor.moveToNext()
                        continue
                    }
                }
                // Reached only when none of the three checks found an existing value.
                interactionModels.add(interactionModel)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return interactionModels
    }

    /**
     * Check if the interaction already exists on interaction table of database
     * @param fieldString Field to be verified
     * @param identifierValue Value to not be duplicated
     * @param idInteractionModel Id used to check
     * @return If exists or not
     */
    private fun interactionExists(fieldString: String, identifierValue: String, idInteractionModel: Int): Boolean {
        val list = ArrayList<InteractionEntity>()
        // fieldString is concatenated into the selection, while the value and model id are bound;
        // the callers in this class pass only identificador_principal, identificador_2 or
        // identificador_3.
        val cursor = super.query("Interaction", InteractionTable.COLUMNS, fieldString + " = ? AND id_interacao_modelo = ?", arrayOf(identifierValue, idInteractionModel.toString()))
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                list.add(InteractionEntityParser.fromCursor(cursor))
                cursor.moveToNext()
            }
        }
        cursor?.close()
        // Every matching row is parsed into a list, but only whether the list is non-empty is
        // returned.
        return list.size > 0
    }

    /**
     * Both getters return state held by the base class, which nothing in this class sets.
     */
    override fun getLastException(): Exception {
        return lastException
    }
    override fun getLastError(): String {
        return lastError
    }

    /**
     * Performs the remote check synchronously inside the Callable on a new thread, sending hash
     * with the function id and the three identifiers.
     */
    public override fun checkDynamicDuplicity(idFunctionCheckDuplicity: Int, identifier: String?, identifier2: String?, identifier3: String?): Observable<Boolean> {
        return RxUtils.makeObservable(Callable {
            val api: Api = RestAdapterProvider(context).api
            var strIdentifier = identifier
            var strIdentifier2 = identifier2
            var strIdentifier3 = identifier3
            // A null or blank identifier is sent as "0": an identifier of "  " becomes "0", while
            // "abc" is sent unchanged.
            if (identifier.isNullOrBlank()) {
                strIdentifier = "0"
            }
            if (identifier2.isNullOrBlank()) {
                strIdentifier2 = "0"
            }
            if (identifier3.isNullOrBlank()){
                strIdentifier3 = "0"
            }
            val response: Response<CheckDynamicDuplicityCallback> = api.checkDynamicDuplicity(hash, idFunctionCheckDuplicity, strIdentifier, strIdentifier2, strIdentifier3).execute()
            // Stays false on a non-2xx response or when the callback reports failure, so any
            // rejection from the server reads as not allowed.
            var allowed = false
            if (response.isSuccessful) {
                // body()!! throws if a successful response has no body, and the cast on the next
                // line throws if data is null; how those exceptions reach subscribers depends on
                // RxUtils.makeObservable.
                val callback: CheckDynamicDuplicityCallback = response.body()!!
                if (callback.isSuccessful) {
                    allowed = callback.data?.isAllowed as Boolean
                }
            }
            allowed
        }).subscribeOn(Schedulers.newThread())
    }
}
