/*
 * Synchronizes the app's local SQLite data with a remote interaction service and reports sync
 * state for the UI. sync() runs a fixed sequence on the calling thread: check connectivity,
 * re-authenticate, queue and upload locally accomplished interactions with their question and
 * document items, upload geolocations, clear the downloaded reference tables, then download
 * interaction models, interactions, data references and system table fields. Each step posts
 * readable progress through EventBus as a ProgressUpdateEvent. Failures surface as exceptions,
 * which sync() turns into lastError, lastException and a false result. Downloads write through the
 * inherited writable database inside non-exclusive transactions, some committed in batches of 500
 * rows, while the load and get methods run read-only aggregate queries that the Async variants
 * move onto new threads.
 */
package com.telretor.foxinteraction.models.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.telretor.foxinteraction.BuildConfig;
import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.database.tables.InteractionItemTable;
import com.telretor.foxinteraction.database.tables.InteractionTable;
import com.telretor.foxinteraction.entities.events.ProgressUpdateEvent;
import com.telretor.foxinteraction.entities.system.address.AddressEntityParser;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntityParser;
import com.telretor.foxinteraction.entities.system.interactiondatareference.InteractionDataReferenceEntity;
import com.telretor.foxinteraction.entities.system.interactiondatareference.InteractionDataReferenceEntityParser;
import com.telretor.foxinteraction.entities.system.interactiongeolocation.InteractionGeolocationEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity;
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntityParser;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntityParser;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntityParser;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoption.InteractionModelQuestionOptionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoption.InteractionModelQuestionOptionEntityParser;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntityParser;
import com.telretor.foxinteraction.entities.system.interactionsyncstatus.InteractionSyncStatusEntity;
import com.telretor.foxinteraction.entities.system.interactionsyncstatus.InteractionSyncStatusEntityParser;
import com.telretor.foxinteraction.entities.system.syncstatus.SyncStatusEntity;
import com.telretor.foxinteraction.entities.system.syncstatus.SyncStatusEntityParser;
import com.telretor.foxinteraction.entities.system.systemtableinteractionfield.SystemTableFieldInteractionEntity;
import com.telretor.foxinteraction.entities.system.systemtableinteractionfield.SystemTableFieldInteractionEntityParser;
import com.telretor.foxinteraction.entities.system.tag.TagEntity;
import com.telretor.foxinteraction.entities.system.tag.TagEntityParser;
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity;
import com.telretor.foxinteraction.models.document.DocumentModel;
import com.telretor.foxinteraction.models.document.DocumentModelImpl;
import com.telretor.foxinteraction.models.interaction.InteractionModel;
import com.telretor.foxinteraction.models.interaction.InteractionModelImpl;
import com.telretor.foxinteraction.models.interactiongeolocation.InteractionGeolocationModel;
import com.telretor.foxinteraction.models.interactiongeolocation.InteractionGeolocationModelImpl;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModel;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModelImpl;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModel;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModelImpl;
import com.telretor.foxinteraction.models.user.UserModel;
import com.telretor.foxinteraction.models.user.UserModelImpl;
import com.telretor.foxinteraction.retrofit.RestAdapterProvider;
import com.telretor.foxinteraction.retrofit.api.Api;
import com.telretor.foxinteraction.retrofit.entities.callback.getinteractiondatareference.GetInteractionDataReferenceCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getinteractionmodel.GetInteractionModelCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getsystemtablefieldinteraction.GetSystemTableFieldInteractionCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.joinfilechunks.FileUploadedInChunks;
import com.telretor.foxinteraction.retrofit.entities.callback.setdocument.SetDocumentCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.setinteraction.SetInteractionCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.setinteractiongeolocation.SetInteractionGeolocationCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.setinteractionitemresponse.SetInteractionItemResponseCallback;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.DateUtils;
import com.telretor.foxinteraction.system.util.DeviceUtils;
import com.telretor.foxinteraction.system.util.JsonUtils;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Steps share the Api built in the constructor and the base class's database helpers (query,
 * insert, replace, update, delete, getWritable) and session hash from getHash(); lastError and
 * lastException are inherited fields that sync() fills on failure.
 */
public class SyncModelImpl extends ModelAbstract implements SyncModel {

    private static final String TAG = SyncModelImpl.class.getSimpleName();

    /**
     * Retrofit interface built once in the constructor; every upload and every download except the
     * interaction download goes through it, always passing the session hash from getHash().
     */
    private Api api;

    private Context context;

    /**
     * Wall-clock milliseconds set at the start of each connected sync attempt; it stays 0 until
     * the first attempt, so getMillisSyncStarted() then returns the epoch date.
     */
    private long millisSyncStarted = 0;

    /**
     * Set only when every sync step finishes without throwing; a failed run leaves the value from
     * the last complete run, or 0 if there was none.
     */
    private long millisSyncEnded = 0;

    /**
     * The Context serves string resources, preferences, the connectivity check and the helper
     * models created during each sync; the Api is built from it right away.
     */
    public SyncModelImpl(Context context) {

        super();

        this.context = context;

        api = new RestAdapterProvider(context).getApi();

    }

    private static String getPercentage(int value, int total) {
        return String.format(Locale.US, "%.2f", ((double) (value / total)) * 1d * 100d);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public Exception getLastException() {
        return lastException;
    }

    /**
     * A new Date is built on every call, so callers cannot change the stored timestamp through the
     * returned object.
     */
    @Override
    public Date getMillisSyncStarted() {
        return new Date(millisSyncStarted);
    }

    @Override
    public Date getMillisSyncEnded() {
        return new Date(millisSyncEnded);
    }

    /**
     * Runs the whole sync on the calling thread and returns true only if every step after the
     * connectivity check finished. A false return leaves the reason in lastError and, for thrown
     * failures, the exception in lastException. With no connection it returns false before
     * touching the timestamps, lastException or the database. A successful run does not clear
     * lastError or lastException left by an earlier failure. It blocks on network calls;
     * syncAsync() runs it off the calling thread.
     */
    @Override
    public Boolean sync() {

        if (!DeviceUtils.isConnected(context)) {

            lastError = context.getString(R.string.default_no_internet);

            return false;

        }

        try {

            millisSyncStarted = System.currentTimeMillis();

            // Authentication comes first; if getAuth() throws, nothing is queued, uploaded or
            // deleted.
            getAuth();

            //Adiciona as interações à fila
            try {

                AddInteractionsToQueue addInteractionsToQueue = new AddInteractionsToQueue();

                addInteractionsToQueue.uploadInteractionsToQueue(api, context, getHash());

            } catch (Exception ex) {

                // Only a fixed message is logged; the exception itself is dropped and the sync
                // goes on with the uploads.
                Log.e(TAG, "Exception found on AddInteractionsToQueue");

            }

            // Both uploads must run before deleteOldRegisters(), which removes synchronized
            // interactions and empties InteractionGeoLocation; reversing the order would delete
            // local records before they reach the server.
            uploadInteraction();

            uploadGeolocation();

            // Clearing comes right before the downloads because they add models, questions,
            // options, documents, tags, data references and addresses mostly with plain inserts,
            // so the old copies are removed first.
            deleteOldRegisters();

            downloadInteractionModel();

            downloadInteraction();

            downloadInteractionDataReference();

            downloadSystemTableInteractionField();

            // Reached only when no step threw.
            millisSyncEnded = System.currentTimeMillis();

        } catch (TimeoutException e) {

            // Timeouts and lost connections get localized messages; UnknownHostException and
            // ConnectException share one. Any other exception passes its own message through,
            // which for the upload steps is the text they built for the failing record.
            lastError = context.getString(R.string.default_timeout);

            lastException = e;

            return false;

        } catch (UnknownHostException e) {

            lastError = context.getString(R.string.default_connection_lost);

            lastException = e;

            return false;

        } catch (ConnectException e) {

            lastError = context.getString(R.string.default_connection_lost);

            lastException = e;

            return false;

        } catch (Exception e) {

            // An exception without a message leaves lastError null here.
            lastError = e.getMessage();

            lastException = e;

            return false;

        } finally {

            // A download step that throws leaves its transaction open; roll it back on this thread.
            if (super.getWritable().inTransaction()) super.getWritable().endTransaction();

        }

        return true;

    }

    /**
     * Defers to sync() through RxUtils.makeObservable and subscribes on Schedulers.newThread(), so
     * each subscription starts its own full sync on a fresh thread.
     */
    @Override
    public Observable<Boolean> syncAsync() {

        return RxUtils.makeObservable(this::sync).subscribeOn(Schedulers.newThread());

    }

    /**
     * Lists every interaction whose id_stat_interacao_android is not 1, ordered by
     * id_interacao_local. The LEFT JOINs keep interactions that have no matching model or
     * identifier field, with those columns returned as null. Two correlated subqueries count the
     * interaction's items with status 1 and with status 2. The identifier value column is null
     * when identificador_principal is null, otherwise the field description, a colon and the
     * value, e.g. "Code: 42". An empty list comes back when the cursor is null or has no rows.
     */
    @Override
    public List<InteractionSyncStatusEntity> loadInteractionSyncEntities() {

        List<InteractionSyncStatusEntity> interactionSyncStatusEntity = new ArrayList<>();

        Cursor cursor = super.query("Interaction LEFT JOIN InteractionModel ON(InteractionModel.id_interacao_modelo = Interaction.id_interacao_modelo)"
                        + " LEFT JOIN SystemTableFieldInteraction ON(SystemTableFieldInteraction.id_tabela_sistema_campo_identificador = InteractionModel.id_tabela_sistema_campo_identificador_principal)",

                new String[]{
                        "Interaction.id_interacao_local AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ID_INTERACTION(),
                        "InteractionModel.des AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_IDENTIFIER(),
                        "CASE WHEN Interaction.identificador_principal IS NULL THEN NULL ELSE SystemTableFieldInteraction.des || ': ' || Interaction.identificador_principal END AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_IDENTIFIER_VALUE(),
                        "InteractionModel.icone AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ICON(),
                        "(SELECT COUNT(*) FROM InteractionItem WHERE InteractionItem.id_interacao_local = Interaction.id_interacao_local AND InteractionItem.id_stat_interacao_android = 1) AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ITEMS_TO_SYNCHRONIZE(),
                        "(SELECT COUNT(*) FROM InteractionItem WHERE InteractionItem.id_interacao_local = Interaction.id_interacao_local AND InteractionItem.id_stat_interacao_android = 2) AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ITEMS_SYNCHRONIZED(),
                        "Interaction.origem_interacao AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ORIGIN(),
                        "Interaction.id_usuario_execucao AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ID_EXECUTION_USER(),
                        "Interaction.obs AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_INTERACTION_OBS(),
                        "Interaction.id_stat_interacao_android AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_STATUS()
                },
                "id_stat_interacao_android != ?",
                new String[]{String.valueOf(1)},
                "id_interacao_local");

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                interactionSyncStatusEntity.add(InteractionSyncStatusEntityParser.Companion.fromCursor(cursor));

                cursor.moveToNext();

            }

        }
        // Closed outside the if so a cursor with no rows is closed as well.
        if (cursor != null) cursor.close();

        return interactionSyncStatusEntity;

    }

    /**
     * Uses the same columns, joins and ordering as loadInteractionSyncEntities, but filters only
     * by the search text, so interactions of every status, including 1, can appear. The text is
     * wrapped in percent signs and matched against the model description or the main identifier,
     * so "ab" matches "Tab". Percent and underscore typed by the user act as wildcards, and a null
     * search becomes the literal pattern "%null%". An empty search matches every row where either
     * column is non-null.
     */
    @Override
    public List<InteractionSyncStatusEntity> loadInteractionSyncEntitiesBySearch(String search) {

        List<InteractionSyncStatusEntity> interactionSyncStatusEntity = new ArrayList<>();

        StringBuilder selection = new StringBuilder();

        // Both placeholders receive the same pattern, bound in order by the argument array below.
        selection.append("InteractionModel.des LIKE ? OR Interaction.identificador_principal LIKE ? ");

        Cursor cursor = super.query("Interaction LEFT JOIN InteractionModel ON(InteractionModel.id_interacao_modelo = Interaction.id_interacao_modelo)"
                        + " LEFT JOIN SystemTableFieldInteraction ON(SystemTableFieldInteraction.id_tabela_sistema_campo_identificador = InteractionModel.id_tabela_sistema_campo_identificador_principal)",

                new String[]{
                        "Interaction.id_interacao_local AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ID_INTERACTION(),
                        "InteractionModel.des AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_IDENTIFIER(),
                        "CASE WHEN Interaction.identificador_principal IS NULL THEN NULL ELSE SystemTableFieldInteraction.des || ': ' || Interaction.identificador_principal END AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_IDENTIFIER_VALUE(),
                        "InteractionModel.icone AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ICON(),
                        "(SELECT COUNT(*) FROM InteractionItem WHERE InteractionItem.id_interacao_local = Interaction.id_interacao_local AND InteractionItem.id_stat_interacao_android = 1) AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ITEMS_TO_SYNCHRONIZE(),
                        "(SELECT COUNT(*) FROM InteractionItem WHERE InteractionItem.id_interacao_local = Interaction.id_interacao_local AND InteractionItem.id_stat_interacao_android = 2) AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ITEMS_SYNCHRONIZED(),
                        "Interaction.origem_interacao AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ORIGIN(),
                        "Interaction.id_usuario_execucao AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_ID_EXECUTION_USER(),
                        "Interaction.obs AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_INTERACTION_OBS(),
                        "Interaction.id_stat_interacao_android AS " + InteractionSyncStatusEntity.Companion.getCOLUMN_STATUS()
                },
                selection.toString(),
                new String[]{"%" + search + "%", "%" + search + "%"},
                "id_interacao_local");

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                interactionSyncStatusEntity.add(InteractionSyncStatusEntityParser.Companion.fromCursor(cursor));

                cursor.moveToNext();

            }

        }
        if (cursor != null) cursor.close();

        return interactionSyncStatusEntity;

    }

    /**
     * Each subscription reruns the query on a new thread.
     */
    @Override
    public rx.Observable<List<InteractionSyncStatusEntity>> loadInteractionSyncEntitiesAsync() {

        return RxUtils.makeObservable(this::loadInteractionSyncEntities).subscribeOn(rx.schedulers.Schedulers.newThread());

    }

    /**
     * The search text is captured by the lambda, so every subscription reruns the query with that
     * same text on a new thread.
     */
    @Override
    public rx.Observable<List<InteractionSyncStatusEntity>> loadInteractionSyncEntitiesBySearchAsync(String search) {

        return RxUtils.makeObservable(() -> loadInteractionSyncEntitiesBySearch(search)).asObservable().subscribeOn(rx.schedulers.Schedulers.newThread());

    }

    @Override
    public Observable<SyncStatusEntity> loadSyncStatusInteractions() {

        return RxUtils.makeObservable(this::getSyncStatusInteractions).subscribeOn(Schedulers.newThread());

    }

    /**
     * Counts all rows of Interaction as the total and, through a subquery, the rows whose
     * id_stat_interacao_android equals '11' as synchronized. The aggregate yields one row even for
     * an empty table (0 and 0), so the default empty SyncStatusEntity is returned only when
     * query() gives a null cursor.
     */
    @Override
    public SyncStatusEntity getSyncStatusInteractions() {

        SyncStatusEntity syncStatusEntity = new SyncStatusEntity();

        Cursor cursor = super.query("Interaction",

                new String[]{
                        "COUNT(*) AS " + SyncStatusEntity.Companion.getCOLUMN_TOTAL(),
                        "(SELECT COUNT(*) FROM Interaction WHERE Interaction.id_stat_interacao_android = '11') AS " + SyncStatusEntity.Companion.getCOLUMN_SYNCHRONIZED()
                });

        if (cursor != null && cursor.moveToFirst()) {

            syncStatusEntity = SyncStatusEntityParser.Companion.fromCursor(cursor);

            cursor.close();

        }

        return syncStatusEntity;

    }

    @Override
    public Observable<SyncStatusEntity> loadSyncStatusDocuments() {

        return RxUtils.makeObservable(this::getSyncStatusDocuments).subscribeOn(Schedulers.newThread());

    }

    /**
     * The total counts InteractionItem rows whose id_tabela_sistema is the document table id, and
     * the synchronized subquery counts those among them with status 2. The id is concatenated into
     * the subquery and bound in the outer WHERE from the same constant, so both counts cover the
     * same items. Example: 5 document items, 3 of them with status 2, give total 5 and
     * synchronized 3.
     */
    @Override
    public SyncStatusEntity getSyncStatusDocuments() {

        SyncStatusEntity syncStatusEntity = new SyncStatusEntity();

        Cursor cursor = super.query("InteractionItem",

                new String[]{
                        "COUNT(*) AS " + SyncStatusEntity.Companion.getCOLUMN_TOTAL(),
                        "(SELECT COUNT(*) FROM InteractionItem WHERE InteractionItem.id_stat_interacao_android = 2 AND InteractionItem.id_tabela_sistema = " + FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT + ") AS " + SyncStatusEntity.Companion.getCOLUMN_SYNCHRONIZED()
                },

                "InteractionItem.id_tabela_sistema = ?",

                new String[]{String.valueOf(FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT)});

        if (cursor != null && cursor.moveToFirst()) {

            syncStatusEntity = SyncStatusEntityParser.Companion.fromCursor(cursor);

            cursor.close();

        }

        return syncStatusEntity;

    }

    @Override
    public Observable<SyncStatusEntity> loadSyncStatusQuestions() {

        return RxUtils.makeObservable(this::getSyncStatusQuestions).subscribeOn(Schedulers.newThread());

    }

    /**
     * Same counts as getSyncStatusDocuments, for items of the question system table instead.
     */
    @Override
    public SyncStatusEntity getSyncStatusQuestions() {

        SyncStatusEntity syncStatusEntity = new SyncStatusEntity();

        Cursor cursor = super.query("InteractionItem",

                new String[]{
                        "COUNT(*) AS " + SyncStatusEntity.Companion.getCOLUMN_TOTAL(),
                        "(SELECT COUNT(*) FROM InteractionItem WHERE InteractionItem.id_stat_interacao_android = 2 AND InteractionItem.id_tabela_sistema = " + FirebaseConsts.ID_SYSTEM_TABLE_QUESTION + ") AS " + SyncStatusEntity.Companion.getCOLUMN_SYNCHRONIZED()
                },

                "InteractionItem.id_tabela_sistema = ?",

                new String[]{String.valueOf(FirebaseConsts.ID_SYSTEM_TABLE_QUESTION)});

        if (cursor != null && cursor.moveToFirst()) {

            syncStatusEntity = SyncStatusEntityParser.Companion.fromCursor(cursor);

            cursor.close();

        }

        return syncStatusEntity;

    }

    /**
     * Works in two passes. The first sends each accomplished interaction after moving an executed,
     * returned or started status to its synchronizing counterpart, and saves that status locally
     * only when the HTTP call succeeded. The second loads the interactions in a synchronizing
     * state, resends them, stores the remote id, uploads their items and marks them synchronized.
     * Record failures set success to false without stopping the loop, and a single exception at
     * the end reports them all; I/O exceptions from execute() still end the method at once.
     */
    private void uploadInteraction() throws Exception {

        InteractionModel interactionModel = new InteractionModelImpl(context);

        Response<SetInteractionCallback> response;

        //Upload de interações criadas pelo App
        publishProgress(context.getString(R.string.sync_progress_upload_interaction_check_interaction_to_be_sent));

        List<InteractionEntity> interactionEntityList = interactionModel.getAccomplishedInteractions();

        if (interactionEntityList.isEmpty()) {

            publishProgress(context.getString(R.string.sync_progress_upload_interaction_empty));

        }

        boolean success = true;

        //Upload de interações executadas
        int i = 1;

        for (InteractionEntity interaction : interactionEntityList) {

            // The counter is incremented inside the format call so numbering starts at 1: three
            // interactions give 1/3, 2/3 and 3/3.
            publishProgress(String.format(context.getString(R.string.sync_progress_upload_interaction_sending_synchronizing), i++, interactionEntityList.size()));

            // Statuses other than these three keep their value and are sent unchanged.
            if (interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_EXECUTED) {

                interaction.setIdInteractionStatAndroid(InteractionTable.STAT_EXECUTED_AND_SYNCHRONIZING);

            } else if (interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_RETURNED) {

                interaction.setIdInteractionStatAndroid(InteractionTable.STAT_RETURNED_AND_SYNCHRONIZING);

            } else if (interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_STARTED) {

                interaction.setIdInteractionStatAndroid(InteractionTable.STAT_STARTED_AND_SYNCHRONIZING);

            }

            // Dates go through the JsonUtils serializer instead of Gson's default format;
            // serializeNulls is not set, so null fields are left out here, unlike the item and
            // geolocation uploads.
            RequestBody rqbInteraction
                    = RequestBody.create(MediaType.parse("multipart/form-data"),
                    new GsonBuilder().registerTypeAdapter(Date.class, JsonUtils.DateSerialiaze.serializer).create().toJson(interaction));

            response = api.setInteraction(super.getHash(), rqbInteraction).execute();

            // Only the HTTP status is checked and the body is ignored; on failure the interaction
            // keeps its old status locally.
            if (response.isSuccessful()) {

                interactionModel.update(interaction);

            } else {

                success = false;

            }

        }

        //Upload de interações em sincronização
        List<InteractionEntity> interactionEntityListExecuting = interactionModel.getAccomplishedInteractionsSynchronizing();

        if (interactionEntityListExecuting.isEmpty()) {

            publishProgress(context.getString(R.string.sync_progress_upload_interaction_empty));

        }

        // The counter restarts for the second pass's own progress messages.
        i = 1;

        for (InteractionEntity interaction : interactionEntityListExecuting) {

            publishProgress(String.format(context.getString(R.string.sync_progress_upload_interaction_sending), i++, interactionEntityListExecuting.size()));

            RequestBody rqbInteraction
                    = RequestBody.create(MediaType.parse("multipart/form-data"),
                    new GsonBuilder().registerTypeAdapter(Date.class, JsonUtils.DateSerialiaze.serializer).create().toJson(interaction));

            // The same interaction is sent again; this time the body is read, because it carries
            // the remote id that ties the local rows to the server record.
            response = api.setInteraction(super.getHash(), rqbInteraction).execute();

            SetInteractionCallback setInteractionCallback;

            if (response.isSuccessful()) {

                setInteractionCallback = response.body();

                if (setInteractionCallback.isSuccessful()) {

                    if (setInteractionCallback.getData() != null) {

                        // Paused and to-start-aborted interactions get no remote id, no item
                        // upload and no status change here, and they still count as successful.
                        if (interaction.getIdInteractionStatAndroid() != InteractionTable.STAT_PAUSED
                                && interaction.getIdInteractionStatAndroid() != InteractionTable.STAT_TO_START_ABORTED) {

                            ContentValues cvInteraction = new ContentValues();

                            // dt_last_sync is stored as text in yyyy-MM-dd HH:mm:ss from
                            // DateUtils.currentDate().
                            cvInteraction.put("id_interacao_remote", setInteractionCallback.getData().getIdInteractionRemote());
                            cvInteraction.put("dt_last_sync", DateUtils.dateToString(DateUtils.currentDate(), "yyyy-MM-dd HH:mm:ss"));

                            super.update("Interaction",
                                    cvInteraction,
                                    "id_interacao_local = ?",
                                    new String[]{String.valueOf(interaction.getIdInteractionLocal())});

                            // Every item of the interaction gets the remote id before
                            // uploadInteractionItem() runs, so each item row points at the server
                            // record before it is sent.
                            ContentValues cvInteractionItem = new ContentValues();

                            cvInteractionItem.put("id_interacao_remote", setInteractionCallback.getData().getIdInteractionRemote());

                            super.update("InteractionItem", cvInteractionItem, "id_interacao_local = ?", new String[]{String.valueOf(interaction.getIdInteractionLocal())});

                            boolean successUploadInteractionItem = uploadInteractionItem(interaction.getIdInteractionLocal());

                            cvInteraction = new ContentValues();

                            if (interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_EXECUTED_AND_SYNCHRONIZING) {

                                cvInteraction.put("id_stat_interacao_android", InteractionTable.STAT_EXECUTED_AND_SYNCHRONIZED);

                            } else if (interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_RETURNED_AND_SYNCHRONIZING) {

                                cvInteraction.put("id_stat_interacao_android", InteractionTable.STAT_RETURNED_AND_SYNCHRONIZED);

                            } else if (interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_STARTED_AND_SYNCHRONIZING) {

                                cvInteraction.put("id_stat_interacao_android", InteractionTable.STAT_STARTED_AND_SYNCHRONIZED);

                            }

                            // The interaction becomes synchronized only when all of its items
                            // uploaded; otherwise it keeps its synchronizing status and the run
                            // reports failure.
                            if (successUploadInteractionItem) {

                                super.update("Interaction", cvInteraction, "id_interacao_local = ?", new String[]{String.valueOf(interaction.getIdInteractionLocal())});

                            } else {

                                success = false;

                            }

                            //Recarrega a interação do banco
                            interaction = new InteractionModelImpl(context).getInteractionById(interaction.getIdInteractionLocal().longValue());

                        }

                    } else {

                        success = false;

                    }

                } else {

                    success = false;

                }

            } else {

                success = false;

            }

            // The interaction was reloaded from the database just above, so this check sees the
            // status just written; a synchronized interaction is sent a third time so the server
            // gets the record with its final status. Skipped or failed interactions still hold
            // their in-memory synchronizing status and are not resent.
            if (interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_EXECUTED_AND_SYNCHRONIZED
                    || interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_RETURNED_AND_SYNCHRONIZED
                    || interaction.getIdInteractionStatAndroid() == InteractionTable.STAT_STARTED_AND_SYNCHRONIZED) {

                RequestBody rqbInteractionFinish
                        = RequestBody.create(MediaType.parse("multipart/form-data"),
                        new GsonBuilder().registerTypeAdapter(Date.class, JsonUtils.DateSerialiaze.serializer).create().toJson(interaction));

                response = api.setInteraction(super.getHash(), rqbInteractionFinish).execute();

                if (response.isSuccessful()) {

                    Log.e(TAG, "Finish: " + interaction.toString());

                } else {

                    success = false;

                }

            }

        }

        // The success message is posted only when the second pass had something to send.
        if (!interactionEntityListExecuting.isEmpty()) {

            publishProgress(context.getString(R.string.sync_progress_upload_interaction_success));

        }

        if (!success) {

            // Thrown only after both passes, so every interaction gets its attempt; sync() turns
            // this message into lastError.
            throw new Exception("Erro ao sincronizar uma ou mais interações. Verifique sua conexão com a internet e tente novamente. Caso o problema persista, entre em contato com o suporte da Exemplo Sistemas.");

        }

    }

    /**
     * Uploads the items that getInteractionItemsByIdInteractionToSync returns for one local
     * interaction and returns false if any question or document item failed. Question items send
     * the stored response together with the item, and document items upload the file first and
     * then its metadata. Items of any other system table are not sent and do not affect the
     * result. Each successful item stores its remote item id, the status STAT_SYNC and
     * dt_last_sync.
     */
    private boolean uploadInteractionItem(int idInteractionLocal) throws Exception {

        InteractionModel interactionModel = new InteractionModelImpl(context);
        InteractionItemModel interactionItemModel = new InteractionItemModelImpl(context);
        InteractionItemResponseModel interactionItemResponseModel = new InteractionItemResponseModelImpl(context);
        DocumentModel document = new DocumentModelImpl(context);

        publishProgress(context.getString(R.string.sync_progress_upload_interaction_item_check_interaction_to_be_sent));

        List<InteractionItemEntity> interactionItemEntityList = interactionItemModel.getInteractionItemsByIdInteractionToSync(idInteractionLocal);

        if (interactionItemEntityList.isEmpty()) {

            publishProgress(context.getString(R.string.sync_progress_upload_interaction_item_empty));

        }

        boolean success = true;

        //Upload de itens da interação
        int i = 1;

        for (InteractionItemEntity interactionItem : interactionItemEntityList) {

            // Reads back the remote id the caller has just written to Interaction, so the item
            // JSON carries it.
            interactionItem.setIdInteractionRemote(interactionModel.getIdInteractionRemoteByLocal(interactionItem.getIdInteractionLocal()));

            SetInteractionItemResponseCallback setInteractionItemResponseCallback;
            SetDocumentCallback setDocumentCallback;

            //Questionários
            if (interactionItem.getIdSystemTable() == FirebaseConsts.ID_SYSTEM_TABLE_QUESTION) {

                // The counter advances only for question and document items while the total is the
                // whole list, so with other item types the last number can stay below the total:
                // three items with one of another table give 1/3 and 2/3.
                publishProgress(String.format(context.getString(R.string.sync_progress_upload_interaction_item_question_sending), i++, interactionItemEntityList.size()));

                // serializeNulls keeps null fields in the JSON, unlike the interaction upload.
                RequestBody rqbInteractionItemResponse
                        = RequestBody.create(MediaType.parse("multipart/form-data"), new GsonBuilder().serializeNulls().create().toJson(interactionItemResponseModel.getResponseById(interactionItem.getIdRegister().intValue())));

                RequestBody rqbInteractionItem
                        = RequestBody.create(MediaType.parse("multipart/form-data"), new GsonBuilder().serializeNulls().create().toJson(interactionItem));

                // This call runs outside the try below, so a network exception here escapes to
                // uploadInteraction() and then sync(); only failures after the response arrives
                // are caught and counted.
                Response<SetInteractionItemResponseCallback> response = api.setInteractionItemResponse(super.getHash(), rqbInteractionItemResponse, rqbInteractionItem).execute();

                // Every non-success path throws into the catch below, which only marks failure and
                // posts a generic message, so the specific error text built here is not shown.
                try {

                    if (response.isSuccessful()) {

                        setInteractionItemResponseCallback = response.body();

                        if (setInteractionItemResponseCallback.isSuccessful()) {

                            if (setInteractionItemResponseCallback.getData() != null) {

                                ContentValues cvInteractionItem = new ContentValues();

                                cvInteractionItem.put("id_interacao_item_remoto", setInteractionItemResponseCallback.getData().getIdInteractionItem());
                                cvInteractionItem.put("id_stat_interacao_android", InteractionItemTable.STAT_SYNC);
                                cvInteractionItem.put("dt_last_sync", DateUtils.dateToString(DateUtils.currentDate(), "yyyy-MM-dd HH:mm:ss"));

                                super.update("InteractionItem", cvInteractionItem, "id_interacao_item_local = ?", new String[]{String.valueOf(interactionItem.getIdInteractionItemLocal())});

                            } else {

                                throw new Exception(context.getString(R.string.sync_progress_error_sync_interaction_response, interactionItem.getIdInteractionItemLocal(), getContext().getString(R.string.default_unknown_error)));

                            }

                        } else {

                            throw new Exception(context.getString(R.string.sync_progress_error_sync_interaction_response, interactionItem.getIdInteractionItemLocal(), setInteractionItemResponseCallback.getMsg()));

                        }

                    } else {

                        throw new Exception(context.getString(R.string.sync_progress_error_sync_interaction_response, interactionItem.getIdInteractionItemLocal(), response.errorBody().string()));

                    }

                } catch (Exception e) {

                    success = false;

                    publishProgress("Erro ao sincronizar pesquisa. Continuando...");

                }

            } else if (interactionItem.getIdSystemTable() == FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT) {

                //Documentos de modelo
                publishProgress(String.format(context.getString(R.string.sync_progress_upload_interaction_item_document_sending), i++, interactionItemEntityList.size()));

                try {

                    // FileUploader returns either a FileUploadedInChunks description or a Map; the
                    // type check below picks which endpoint receives the document metadata.
                    Object upload = new FileUploader(api, super.getHash()).uploadFile(document.getDocumentById(interactionItem.getIdRegister()).getFilePath());

                    Response<SetDocumentCallback> response;

                    RequestBody rqbDocument
                            = RequestBody.create(MediaType.parse("multipart/form-data"), new GsonBuilder().serializeNulls().create().toJson(document.getDocumentById(interactionItem.getIdRegister())));

                    RequestBody rqbInteractionItem
                            = RequestBody.create(MediaType.parse("multipart/form-data"), new GsonBuilder().serializeNulls().create().toJson(interactionItem));

                    // For chunked uploads the chunk description goes as JSON together with the
                    // local file path; otherwise the Map is passed straight to setDocument.
                    if (upload instanceof FileUploadedInChunks) {

                        Log.d(TAG, "Arquivo é string");

                        RequestBody rqbFileInChunks
                                = RequestBody.create(MediaType.parse("multipart/form-data"), new GsonBuilder().serializeNulls().create().toJson(upload));

                        response = api.setDocumentUploadedInChunks(super.getHash(), rqbDocument, rqbFileInChunks, document.getDocumentById(interactionItem.getIdRegister()).getFilePath(), rqbInteractionItem).execute();

                    } else {

                        Log.d(TAG, "Arquivo é fileMap");

                        response = api.setDocument(super.getHash(), rqbDocument, (Map) upload, rqbInteractionItem).execute();

                    }

                    if (response.isSuccessful()) {

                        setDocumentCallback = response.body();

                        if (setDocumentCallback.isSuccessful()) {

                            if (setDocumentCallback.getData() != null) {

                                ContentValues cvInteractionItem = new ContentValues();

                                // Same local bookkeeping as for question items.
                                cvInteractionItem.put("id_interacao_item_remoto", setDocumentCallback.getData().getIdInteractionItem());
                                cvInteractionItem.put("id_stat_interacao_android", InteractionItemTable.STAT_SYNC);
                                cvInteractionItem.put("dt_last_sync", DateUtils.dateToString(DateUtils.currentDate(), "yyyy-MM-dd HH:mm:ss"));

                                super.update("InteractionItem", cvInteractionItem, "id_interacao_item_local = ?", new String[]{String.valueOf(interactionItem.getIdInteractionItemLocal())});

                            } else {

                                throw new Exception(context.getString(R.string.sync_progress_error_sync_interaction_document, interactionItem.getIdInteractionItemLocal(), "Código do erro: 1002"));

                            }

                        } else {

                            throw new Exception(context.getString(R.string.sync_progress_error_sync_interaction_document, interactionItem.getIdInteractionItemLocal(), setDocumentCallback.getMsg()));

                        }

                    } else {

                        throw new Exception(context.getString(R.string.sync_progress_error_sync_interaction_document, interactionItem.getIdInteractionItemLocal(), "Código do erro: 1001"));

                    }

                } catch (Exception e) {

                    // Any exception in this block, including network failures during the file
                    // upload, is absorbed here, so one failed document does not stop the remaining
                    // items.
                    success = false;

                    publishProgress("Erro ao sincronizar documento. Continuando...");

                }

            }

        }

        if (!interactionItemEntityList.isEmpty()) {

            publishProgress(context.getString(R.string.sync_progress_upload_interaction_item_success));

        }

        return success;

    }

    /**
     * Sends each geolocation from getInteractionGeolocationToSync, with Dates through the
     * JsonUtils serializer and nulls kept, then stores the server's id in
     * id_interacao_geolocalizacao_remote. Unlike the interaction uploads it throws on the first
     * failure, which ends the sync before deleteOldRegisters() runs, so the points not yet sent
     * stay in the table.
     */
    private void uploadGeolocation() throws Exception {

        InteractionGeolocationModel interactionGeolocationModel = new InteractionGeolocationModelImpl(context);

        publishProgress(context.getString(R.string.sync_progress_upload_geolocation_check));

        List<InteractionGeolocationEntity> interactionGeolocationEntities = interactionGeolocationModel.getInteractionGeolocationToSync();

        if (interactionGeolocationEntities.isEmpty()) {

            publishProgress(context.getString(R.string.sync_progress_upload_geolocation_empty));

        }

        int i = 1;

        for (InteractionGeolocationEntity interactionGeolocationEntity : interactionGeolocationEntities) {

            publishProgress(String.format(context.getString(R.string.sync_progress_upload_geolocation_sending), i++, interactionGeolocationEntities.size()));

            RequestBody rqbInteractionGeolocationEntity
                    = RequestBody.create(MediaType.parse("multipart/form-data"),
                    new GsonBuilder().serializeNulls().registerTypeAdapter(Date.class, JsonUtils.DateSerialiaze.serializer).create().toJson(interactionGeolocationEntity));

            Response<SetInteractionGeolocationCallback> response = api.setInteractionGeolocation(super.getHash(), rqbInteractionGeolocationEntity).execute();

            if (response.isSuccessful()) {

                SetInteractionGeolocationCallback setInteractionGeolocationCallback = response.body();

                if (setInteractionGeolocationCallback.isSuccessful()) {

                    if (setInteractionGeolocationCallback.getData() != null) {

                        //Grava o id remoto da geolocalização
                        ContentValues cvInteractionGeolocation = new ContentValues();

                        cvInteractionGeolocation.put("id_interacao_geolocalizacao_remote", setInteractionGeolocationCallback.getData().getIdGeolocation());

                        super.update("InteractionGeoLocation",
                                cvInteractionGeolocation,
                                "id_interacao_geolocalizacao_local = ?",
                                new String[]{String.valueOf(interactionGeolocationEntity.getIdInteractionGeolocationLocal())});

                    } else {

                        throw new Exception(context.getString(R.string.sync_progress_error_sync_geolocation, interactionGeolocationEntity.getIdInteractionGeolocationLocal(), getContext().getString(R.string.default_unknown_error)));

                    }

                } else {

                    throw new Exception(context.getString(R.string.sync_progress_error_sync_geolocation, interactionGeolocationEntity.getIdInteractionGeolocationLocal(), setInteractionGeolocationCallback.getMsg()));

                }

            } else {

                throw new Exception(context.getString(R.string.sync_progress_error_sync_geolocation, interactionGeolocationEntity.getIdInteractionGeolocationLocal(), response.errorBody().string()));

            }

        }

        if (!interactionGeolocationEntities.isEmpty()) {

            publishProgress(context.getString(R.string.sync_progress_upload_geolocation_success));

        }

    }

    /**
     * Delegates to getInteractions with the session hash and the sp_sync_full flag from the
     * default shared preferences, which is false when unset.
     */
    private void downloadInteraction() throws Exception {

        publishProgress(context.getString(R.string.sync_progress_download_interaction_check));

        Log.d(TAG, "Início download interações");

        getInteractions(super.getHash(), PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("sp_sync_full", false));

    }

    /**
     * Fetches all models in one Retrofit call, then writes each model with its nested questions,
     * options, documents, option sequences and tags in one transaction opened only after the
     * response arrived, so none is held during the network wait. Children use plain inserts except
     * option sequences, which use replace; sequences and tags are given the parent model's id
     * explicitly. A null data list commits an empty transaction without error, while a
     * service-reported failure throws before the commit.
     */
    private void downloadInteractionModel() throws Exception {

        GetInteractionModelCallback getInteractionModelCallback;

        publishProgress("Baixando modelos de interação");

        Response<GetInteractionModelCallback> response = api.getInteractionModel(super.getHash()).execute();

        super.getWritable().beginTransactionNonExclusive();

        publishProgress(context.getString(R.string.sync_progress_download_interaction_model_check));

        if (response.isSuccessful()) {

            getInteractionModelCallback = response.body();

            if (getInteractionModelCallback.isSuccessful()) {

                if (getInteractionModelCallback.getData() != null) {

                    if (getInteractionModelCallback.getData().isEmpty()) {

                        publishProgress(context.getString(R.string.sync_progress_download_interaction_model_empty));

                    }

                    int i = 0;

                    for (InteractionModelEntity interactionModelEntity : getInteractionModelCallback.getData()) {

                        // Progress every 20th model: 45 models give messages at 20/45 and 40/45
                        // only.
                        if (++i % 20 == 0) {

                            publishProgress(String.format(context.getString(R.string.sync_progress_download_interaction_model_downloading), i, getInteractionModelCallback.getData().size()));

                        }

                        // The model row is inserted before its children.
                        super.insert("InteractionModel", InteractionModelEntityParser.Companion.toContentValues(interactionModelEntity));

                        if (interactionModelEntity.getInteractionModelQuestionEntity() != null) {

                            for (InteractionModelQuestionEntity interactionModelQuestionEntity : interactionModelEntity.getInteractionModelQuestionEntity()) {

                                super.insert("InteractionModelQuestion", InteractionModelQuestionEntityParser.Companion.toContentValues(interactionModelQuestionEntity));

                                if (interactionModelQuestionEntity.getInteractionModelQuestionOption() != null) {

                                    for (InteractionModelQuestionOptionEntity interactionModelQuestionOptionEntity : interactionModelQuestionEntity.getInteractionModelQuestionOption()) {

                                        super.insert("InteractionModelQuestionOption", InteractionModelQuestionOptionEntityParser.Companion.toContentValues(interactionModelQuestionOptionEntity));

                                    }

                                }

                            }

                        }

                        if (interactionModelEntity.getInteractionModelDocumentEntity() != null) {

                            for (InteractionModelDocumentEntity interactionModelDocumentEntity : interactionModelEntity.getInteractionModelDocumentEntity()) {

                                insert("InteractionModelDocument", InteractionModelDocumentEntityParser.Companion.toContentValues(interactionModelDocumentEntity));

                            }

                        }

                        if (interactionModelEntity.getInteractionModelQuestionOptionSequence() != null) {

                            for (InteractionModelQuestionOptionSequenceEntity interactionModelQuestionOptionSequenceEntity : interactionModelEntity.getInteractionModelQuestionOptionSequence()) {

                                ContentValues cv = InteractionModelQuestionOptionSequenceEntityParser.Companion.toContentValues(interactionModelQuestionOptionSequenceEntity);

                                cv.put("id_interacao_modelo", interactionModelEntity.getId());

                                super.replace("InteractionModelQuestionOptionSequence", cv);

                            }

                        }

                        if (interactionModelEntity.getTags() != null) {

                            for (TagEntity tagEntity : interactionModelEntity.getTags()) {

                                ContentValues cvTag = TagEntityParser.Companion.toContentValues(tagEntity);

                                cvTag.put("id_interacao_modelo", interactionModelEntity.getId());

                                insert("Tag", cvTag);

                            }

                        }

                    }

                    if (!getInteractionModelCallback.getData().isEmpty()) {

                        publishProgress(context.getString(R.string.sync_progress_download_interaction_model_success));

                    }

                }

            } else {

                // When this throws, sync() rolls back the transaction opened above.
                throw new Exception(getInteractionModelCallback.getMsg());

            }

        } else {

            throw new Exception(response.message());

        }

        // Reached for a successful response and for a null data list; commits every insert above.
        super.getWritable().setTransactionSuccessful();

        super.getWritable().endTransaction();

    }

    /**
     * Follows the model download's pattern, but commits in batches of about 500 rows, so a later
     * failure rolls back only the open batch and earlier batches stay in InteractionDataReference.
     */
    private void downloadInteractionDataReference() throws Exception {

        publishProgress(context.getString(R.string.sync_progress_download_interaction_data_reference_check));

        Log.d(TAG, "Iniciando download de expressões");

        Response<GetInteractionDataReferenceCallback> response = api.getInteractionDataReference(super.getHash()).execute();

        Log.d(TAG, "Fim download de expressões");

        super.getWritable().beginTransactionNonExclusive();

        if (response.isSuccessful()) {

            Log.d(TAG, "Fim download de expressões");

            GetInteractionDataReferenceCallback getInteractionDataReferenceCallback = response.body();

            if (getInteractionDataReferenceCallback.isSuccessful()) {

                if (getInteractionDataReferenceCallback.getData() != null) {

                    if (getInteractionDataReferenceCallback.getData().isEmpty()) {

                        publishProgress(context.getString(R.string.sync_progress_download_interaction_data_reference_empty));

                    }

                    int i = 0;

                    Log.d(TAG, "Início inserção de expressão");

                    for (InteractionDataReferenceEntity interactionDataReference : getInteractionDataReferenceCallback.getData()) {

                        // The commit happens before the 500th element is inserted, so 1200
                        // references are committed as 499, 500 and 201 rows, the last batch at the
                        // end of the method.
                        if (++i % 500 == 0) {

                            publishProgress("Inserindo expressão " + i + "/" + getInteractionDataReferenceCallback.getData().size());

                            super.getWritable().setTransactionSuccessful();

                            super.getWritable().endTransaction();

                            Log.d(TAG, "Persistindo lote de expressões");

                            super.getWritable().beginTransactionNonExclusive();

                        }

                        super.insert("InteractionDataReference", InteractionDataReferenceEntityParser.Companion.toContentValues(interactionDataReference));

                    }

                    Log.d(TAG, "Fim inserção de expressão");

                    if (!getInteractionDataReferenceCallback.getData().isEmpty()) {

                        publishProgress(context.getString(R.string.sync_progress_download_interaction_data_reference_success));

                    }

                }

            } else {

                throw new Exception(getInteractionDataReferenceCallback.getMsg());

            }

        } else {

            throw new Exception(response.message());

        }

        super.getWritable().setTransactionSuccessful();

        super.getWritable().endTransaction();

    }

    /**
     * Fetches the system table field definitions and inserts each one in a single transaction; a
     * null data list commits nothing, and a failure throws with the transaction still open.
     */
    private void downloadSystemTableInteractionField() throws Exception {

        publishProgress("Baixando campos de tabelas");

        Response<GetSystemTableFieldInteractionCallback> response = api.getSystemTableFieldsInteraction(super.getHash()).execute();

        super.getWritable().beginTransactionNonExclusive();

        if (response.isSuccessful()) {

            GetSystemTableFieldInteractionCallback getSystemTableFieldInteractionCallback = response.body();

            if (getSystemTableFieldInteractionCallback.isSuccessful()) {

                if (getSystemTableFieldInteractionCallback.getData() != null) {

                    for (SystemTableFieldInteractionEntity systemTableFieldInteractionEntity : getSystemTableFieldInteractionCallback.getData()) {

                        super.insert("SystemTableFieldInteraction", SystemTableFieldInteractionEntityParser.toContentValues(systemTableFieldInteractionEntity));

                    }

                }

            } else {

                throw new Exception(getSystemTableFieldInteractionCallback.getMsg());

            }

        } else {

            throw new Exception(response.message());

        }

        super.getWritable().setTransactionSuccessful();

        super.getWritable().endTransaction();

    }

    /**
     * Loads the local user whose id is stored under "idUser" in the "session" preferences and
     * checks its stored email and password against the server through UserModel.getUserRemote.
     * Only a returned user without an id counts as failure and raises the model's last error; a
     * null result lets the sync continue. If getUserByIdLocal returns null, the getEmail() call
     * throws and sync() fails with that exception.
     */
    private void getAuth() throws Exception {

        publishProgress(context.getString(R.string.sync_progress_get_auth_syncying));

        Preferences sessionPreferences = new Preferences("session", getContext());

        UserModel userModel = new UserModelImpl(context);

        UserMainDataEntity userMainDataEntity = userModel.getUserByIdLocal(sessionPreferences.getInt("idUser"));

        UserMainDataEntity userMainDataEntityRemote = userModel.getUserRemote(userMainDataEntity.getEmail(), userMainDataEntity.getPassword());

        if (userMainDataEntityRemote != null && userMainDataEntityRemote.getIdUser() == null) {

            throw new Exception(userModel.getLastError());

        }

        publishProgress(context.getString(R.string.sync_progress_get_auth_success));

    }

    /**
     * Empties the downloaded reference tables (models and their children, geolocations, data
     * references, tags and addresses), then removes interactions in four statuses: to start, to
     * start aborted, executed and synchronized, and returned and synchronized. Interactions in
     * other statuses, such as started or paused, are not passed to these calls. No transaction is
     * begun here, so a failure partway leaves the earlier tables already emptied.
     */
    private void deleteOldRegisters() {

        publishProgress(context.getString(R.string.sync_progress_removing_old_registers));

        Log.d(TAG, "Começando exclusão de registros antigos");

        super.delete("InteractionModel");
        super.delete("InteractionModelQuestion");
        super.delete("InteractionModelQuestionOption");
        super.delete("InteractionModelQuestionOptionSequence");
        super.delete("InteractionModelDocument");
        super.delete("InteractionGeoLocation");
        super.delete("InteractionDataReference");
        super.delete("Tag");
        super.delete("Address");

        Log.d(TAG, "Intermediário exclusão de registros antigos");

        InteractionModel interactionModel = new InteractionModelImpl(context);

        interactionModel.deleteInteractionsByStatAndroid(InteractionTable.STAT_TO_START);
        interactionModel.deleteInteractionsByStatAndroid(InteractionTable.STAT_TO_START_ABORTED);
        interactionModel.deleteInteractionsByStatAndroid(InteractionTable.STAT_EXECUTED_AND_SYNCHRONIZED);
        interactionModel.deleteInteractionsByStatAndroid(InteractionTable.STAT_RETURNED_AND_SYNCHRONIZED);

        Log.d(TAG, "Fim da exclusão de registros antigos");

        publishProgress(context.getString(R.string.sync_progress_removing_old_registers_success));

    }

    /**
     * Posts each message on the default EventBus from the sync thread; the thread on which
     * subscribers receive it depends on their declared thread mode.
     */
    private void publishProgress(String txtProgress) {

        EventBus.getDefault().post(new ProgressUpdateEvent(txtProgress));

    }

    /**
     * Downloads interactions with its own OkHttp client and 180-second timeouts instead of the
     * Retrofit Api, and reads the body as a stream with JsonReader, so each interaction is parsed
     * and persisted before the next is read. The body must be an object whose "total" field feeds
     * progress and whose "data" array holds the interactions; other fields, and a data value that
     * is not an array, are skipped. Inserts are committed every 500 interactions and at the end,
     * and any failure posts an error message, rolls back only the open batch and rethrows.
     */
    public void getInteractions(String hash, boolean isFullSync) throws Exception {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(180, TimeUnit.SECONDS);
        builder.readTimeout(180, TimeUnit.SECONDS);
        builder.writeTimeout(180, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        String url = "https://ws.interaction-server.example/interaction/v" + BuildConfig.GESTORFOX_WS_API_VERSION + "/";
        Preferences url_preferences = new Preferences("url", getContext());

        // The base URL stored under "gestorfox" in the "url" preferences replaces the built-in
        // default when present.
        url = url_preferences.getString("gestorfox", url);

        // A base not ending with a slash gets the API version and a slash appended; a base already
        // ending with a slash is used as it is.
        if (url.lastIndexOf("/") != url.length() - 1) {
            url += BuildConfig.GESTORFOX_WS_API_VERSION + "/";
        }

        // The hash and the full-sync flag go into the path, the flag as "true" or "false".
        Request request = new Request.Builder()
                .url(url + "getInteraction/" + hash + "/" + isFullSync)
                .build();

        try {
            okhttp3.Response response = client.newCall(request).execute();

            JsonReader jr = new JsonReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            JsonToken token = jr.peek();

            // Any body that does not start with a JSON object, whatever the HTTP status, fails
            // here with the import error.
            if (!token.equals(JsonToken.BEGIN_OBJECT)) {

                throw new Exception("Erro ao baixar interações. Dados de importação inválidos.");

            }

            jr.beginObject();

            InteractionEntity interaction;

            // The transaction begins only after the body has opened and its first token was
            // checked.
            super.getWritable().beginTransactionNonExclusive();

            // Stays 0 if "data" comes before "total", and progress then reads n/0.
            int totalLength = 0;

            while (jr.hasNext()) {

                token = jr.peek();

                if (!token.equals(JsonToken.NAME)) {

                    jr.skipValue();

                    continue;

                }

                String fieldName = jr.nextName();

                if (fieldName.equals("total")) {

                    totalLength = jr.nextInt();

                    continue;

                }

                if (fieldName.equals("data")) {

                    token = jr.peek();

                    if (token.equals(JsonToken.BEGIN_ARRAY)) {

                        jr.beginArray();

                        int l = 0;

                        while (jr.hasNext()) {

                            // Progress every 20th element; each element is persisted before the
                            // batch check, so 1200 interactions are committed as 500, 500 and 200.
                            if (++l % 20 == 0) {

                                publishProgress(String.format(context.getString(R.string.sync_progress_download_interaction_downloading), l, totalLength));

                            }

                            // Gson reads exactly one array element from the reader, parsing Date
                            // fields as yyyy-MM-dd HH:mm:ss.
                            interaction = gson.fromJson(jr, InteractionEntity.class);

                            persistInteraction(interaction);

                            if (l % 500 == 0) {

                                super.getWritable().setTransactionSuccessful();
                                super.getWritable().endTransaction();

                                Log.d(TAG, "inTransaction2.5 = " + Boolean.toString(super.getWritable().inTransaction()));

                                publishProgress("Persistindo lote de inserções");
                                Log.d(TAG, "Persistindo lote de inserções");

                                super.getWritable().beginTransactionNonExclusive();

                            }

                        }

                        jr.endArray();

                    } else {

                        jr.skipValue();

                    }

                } else {

                    jr.skipValue();

                }

            }

            // Closing the reader also closes the response body stream beneath it.
            jr.close();

            super.getWritable().setTransactionSuccessful();
            super.getWritable().endTransaction();

            publishProgress(context.getString(R.string.sync_progress_download_interaction_success));

        } catch (Exception e) {

            publishProgress("Erro ao importar interações - " + e.getMessage());

            Log.d(TAG, String.valueOf(e.getMessage()));

            // Ending without setTransactionSuccessful rolls back only the current batch; batches
            // already committed remain, and the rethrow hands the error to sync(), whose finally
            // block then finds no open transaction.
            if (super.getWritable().inTransaction()) {
                super.getWritable().endTransaction();
            }

            throw e;

        }

    }

    /**
     * Stores every downloaded interaction with status STAT_TO_START, whatever the server sent, the
     * same status deleteOldRegisters() passes to deleteInteractionsByStatAndroid on the next sync.
     * Its planned address, when present, is inserted into Address before the interaction row.
     */
    private void persistInteraction(InteractionEntity interaction) {

        interaction.setIdInteractionStatAndroid(InteractionTable.STAT_TO_START);

        if (interaction.getAddressPlanned() != null) {

            super.insert("Address", AddressEntityParser.Companion.toContentValues(interaction.getAddressPlanned()));

        }

        super.insert("Interaction", InteractionEntityParser.Companion.toContentValues(interaction));

    }

}
