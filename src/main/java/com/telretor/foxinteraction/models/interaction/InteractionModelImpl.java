/*
 * Reads, writes and deletes rows of the local SQLite "Interaction" table through the query,
 * insert, update and delete helpers inherited from ModelAbstract. The read methods run a query and
 * map each cursor row through a parser into entities, and every ...Async variant wraps its
 * synchronous call with RxUtils.makeObservable and subscribes on a new thread. The two "available
 * to interact" queries build a WHERE clause from fixed status codes, date windows and two settings
 * flags, then share one joined query that also attaches planned addresses loaded through
 * AddressModelImpl. Every deletion goes through one helper: it collects the matching local IDs,
 * removes their items through InteractionItemModelImpl in transaction batches, then removes the
 * interactions, posting progress messages on the EventBus along the way.
 */
package com.telretor.foxinteraction.models.interaction;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telretor.foxinteraction.database.tables.InteractionTable;
import com.telretor.foxinteraction.entities.events.ProgressUpdateEvent;
import com.telretor.foxinteraction.entities.system.address.AddressEntity;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntityParser;
import com.telretor.foxinteraction.entities.system.interactionwithmodel.InteractionWithModelEntity;
import com.telretor.foxinteraction.entities.system.interactionwithmodel.InteractionWithModelEntityParser;
import com.telretor.foxinteraction.entities.system.questionwithresponse.QuestionWithResponseEntity;
import com.telretor.foxinteraction.entities.system.questionwithresponse.QuestionWithResponseEntityParser;
import com.telretor.foxinteraction.models.address.AddressModel;
import com.telretor.foxinteraction.models.address.AddressModelImpl;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModel;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModelImpl;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.schedulers.Schedulers;

public class InteractionModelImpl extends ModelAbstract implements InteractionModel {

    private static final String TAG = InteractionModelImpl.class.getSimpleName();
    /**
     * Preference store named "settings"; only the filter_user and filter_date flags are read from
     * it.
     */
    private Preferences settingsPreferences;
    /**
     * Kept for opening preferences and for building the AddressModelImpl and
     * InteractionItemModelImpl helpers on each call that needs them.
     */
    private Context context;

    /**
     * Opens the "settings" store once here, while the "session" store is opened on each call that
     * filters by user.
     */
    public InteractionModelImpl(Context context) {
        this.context = context;
        this.settingsPreferences = new Preferences("settings", context);
    }

    /**
     * lastError and lastException are fields inherited from ModelAbstract; these getters only
     * expose them.
     */
    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public Exception getLastException() {
        return lastException;
    }

    /**
     * Also used by the user filter to open the "session" preferences.
     */
    @Override
    protected Context getContext() {
        return this.context;
    }
    /**
     * Maps a local interaction ID to its remote ID by reading the first matching row. Returns -1
     * when the cursor is null or no row matches.
     */
    @Override
    public Integer getIdInteractionRemoteByLocal(final int idInteractionLocal) {

        Cursor cursor = super.query(
                "Interaction",
                new String[]{"id_interacao_remote"},
                "id_interacao_local = ?",
                new String[]{String.valueOf(idInteractionLocal)}
        );
        int idInteractionRemote = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                idInteractionRemote = cursor.getInt(cursor.getColumnIndex("id_interacao_remote"));
            }
        }

        // Runs after both checks, so the cursor is released whether or not a row was found.
        if(cursor != null) cursor.close();

        return idInteractionRemote;
    }

    @Override
    public Observable<Integer> getIdInteractionRemoteByLocalAsync(final int idInteractionLocal) {
        // Defers the lookup until subscription and runs it on a new thread, so callers can avoid
        // blocking the UI thread.
        return RxUtils.makeObservable(() -> getIdInteractionRemoteByLocal(idInteractionLocal))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Returns every row whose Android status is 5 or 9, reading the columns listed in
     * InteractionTable.COLUMNS. Yields an empty list when nothing matches or the cursor is null.
     */
    @Override
    public List<InteractionEntity> getAccomplishedInteractions() {
        List<InteractionEntity> results = new ArrayList<>();
        Cursor cursor = super.query(
                "Interaction",
                InteractionTable.COLUMNS,
                "id_stat_interacao_android = ? OR id_stat_interacao_android = ?",
                new String[]{
                        String.valueOf(5),
                        String.valueOf(9)}
        );
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                // moveToFirst followed by isAfterLast/moveToNext visits each row exactly once. The
                // cursor is closed afterwards even when it held no rows.
                while (!cursor.isAfterLast()) {
                    results.add(InteractionEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Selects rows with status 12, 6 or 10, or status 8 only when origem_interacao matches the WEB
     * origin. For example, a status-8 row from another origin is excluded, while a status-8 WEB
     * row is included.
     */
    @Override
    public List<InteractionEntity> getAccomplishedInteractionsSynchronizing() {

        List<InteractionEntity> results = new ArrayList<>();
        Cursor cursor = super.query(
                "Interaction",
                InteractionTable.COLUMNS,
                "id_stat_interacao_android = ? OR id_stat_interacao_android = ? OR " +
                        "id_stat_interacao_android = ?" + " OR (" + "id_stat_interacao_android" +
                        " = ? AND " + "origem_interacao" + " = ?)",
                new String[]{
                        String.valueOf(12),
                        String.valueOf(6),
                        String.valueOf(10),
                        String.valueOf(8),
                        String.valueOf(Consts.Interaction.Origin.WEB)}
        );

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    results.add(InteractionEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return results;
    }

    @Override
    public Observable<List<InteractionEntity>> getAccomplishedInteractionsAsync() {
        return RxUtils.makeObservable(this::getAccomplishedInteractions)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Returns a freshly constructed empty InteractionEntity, never null, when no row matches.
     * Callers must inspect its fields to tell a miss from a hit.
     */
    @Override
    public InteractionEntity getInteractionById(Long idInteractionLocal){
        InteractionEntity interactionEntity = new InteractionEntity();

        final String[] whereArgs = {String.valueOf(idInteractionLocal)};

        Cursor cursor = super.query(
                "Interaction",
                new String[]{"*"},
                "id_interacao_local = ?",
                whereArgs
        );
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                // Only the first matching row is parsed; any further rows with the same local ID
                // are ignored.
                interactionEntity = InteractionEntityParser.Companion.fromCursor(cursor);
            }
            cursor.close();
        }

        return interactionEntity;
    }

    /**
     * Unfiltered read of every Interaction row with all columns.
     */
    @Override
    public List<InteractionEntity> getInteractions() {

        List<InteractionEntity> results = new ArrayList<InteractionEntity>();
        Cursor cursor = super.query(
                "Interaction",
                new String[]{"*"}
        );
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    results.add(InteractionEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Shared query behind both "available to interact" lists. Each selected column is aliased to a
     * name from InteractionWithModelEntity, so InteractionWithModelEntityParser can read it by
     * that name. The caller's whereClause may refer to the Interaction and InteractionModel
     * tables, and whereArgs must line up with its placeholders in order.
     */
    private List<InteractionWithModelEntity> getInteractionsWithModel(String whereClause, String[] whereArgs) {
        String[] columns = new String[]{
                "InteractionModel.icone" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_THUMBNAIL(),
                "InteractionModel.id_tabela_sistema_campo_identificador_principal" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_MAIN(),
                "InteractionModel.id_tabela_sistema_campo_identificador_2" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_2(),
                "InteractionModel.id_tabela_sistema_campo_identificador_3" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_3(),
                "InteractionModel.cor" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_COLOR(),
                "InteractionModel.des" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_DES(),
                "InteractionModel.niv_1" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_1(),
                "InteractionModel.niv_2" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_2(),
                "InteractionModel.niv_3" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_3(),
                "InteractionModel.niv_4" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_4(),
                "InteractionModel.niv_5" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_5(),
                "Interaction.id_endereco_previsto" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_ID_ADDRESS_PLANNED(),
                "Interaction.id_interacao_local" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_ID_INTERACTION_LOCAL(),
                "Interaction.prioridade" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_PRIORITY(),
                "Interaction.usuario_solicitante" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_USER_REQUESTER(),
                "Interaction.des_usuario_execucao_previsto" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_USER_EXECUTION_PLANNED(),
                "Interaction.id_usuario_execucao_previsto" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_ID_USER_EXECUTION_PLANNED(),
                "Interaction.identificador_principal" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_MAIN(),
                "Interaction.identificador_2" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_2(),
                "Interaction.identificador_3" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_3(),
                "Interaction.obs" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_OBS(),
                "Interaction.dt_prevista" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_DT_PLANNED(),
                "Interaction.dt_nao_realizar_apos" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_DT_NOT_EXECUTE_AFTER(),
                "Interaction.id_stat_interacao_android" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_ID_INTERACTION_STAT_ANDROID(),
                "Interaction.origem_interacao" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_ORIGIN(),
                "st1.id_tabela_sistema_campo_identificador" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID(),
                "st2.id_tabela_sistema_campo_identificador" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID_2(),
                "st3.id_tabela_sistema_campo_identificador" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID_3(),
                "st1.des" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES(),
                "st2.des" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES_2(),
                "st3.des" +
                        " AS " + InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES_3(),
        };
        // The INNER JOIN drops interactions whose model row is absent. The three LEFT JOINs to
        // SystemTableFieldInteraction (st1, st2, st3) resolve the main, second and third
        // identifier fields, so a missing field definition leaves those columns NULL instead of
        // dropping the row.
        final String table = "Interaction " +
                " INNER JOIN InteractionModel ON  (InteractionModel.id_interacao_modelo  = Interaction.id_interacao_modelo ) " +
                " LEFT JOIN SystemTableFieldInteraction st1 ON  (st1.id_tabela_sistema_campo_identificador  = InteractionModel.id_tabela_sistema_campo_identificador_principal ) " +
                " LEFT JOIN SystemTableFieldInteraction st2 ON  (st2.id_tabela_sistema_campo_identificador  = InteractionModel.id_tabela_sistema_campo_identificador_2 ) " +
                " LEFT JOIN SystemTableFieldInteraction st3 ON  (st3.id_tabela_sistema_campo_identificador  = InteractionModel.id_tabela_sistema_campo_identificador_3 ) ";

        List<InteractionWithModelEntity> results = new ArrayList<>();
        // Planned address IDs are gathered while scanning, so all addresses load in one
        // getAddressByIdList call after the cursor is consumed rather than once per row.
        List<Integer> idAddressList = new ArrayList<>();

        AddressModel addressModelImpl = new AddressModelImpl(this.context);

        // Besides the join, the columns and the filter, this passes id_interacao_local and the
        // sp_max_items_home value from the default shared preferences to ModelAbstract.query. That
        // value is a string and falls back to "100" when unset.
        Cursor cursor = super.query(
                table,
                columns,
                whereClause,
                whereArgs,
                "id_interacao_local",
                null,
                null,
                PreferenceManager.getDefaultSharedPreferences(this.context).getString("sp_max_items_home", "100")
        );

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    InteractionWithModelEntity interactionWithModelEntity = InteractionWithModelEntityParser.fromCursor(cursor);
                    // Both null and 0 mean no planned address, so neither is added to the lookup
                    // list.
                    if((interactionWithModelEntity.getInteractionIdAddressPlanned() != null)
                            && (interactionWithModelEntity.getInteractionIdAddressPlanned() != 0)){
                        idAddressList.add(interactionWithModelEntity.getInteractionIdAddressPlanned());
                    }
                    results.add(interactionWithModelEntity);
                    cursor.moveToNext();
                }
                // Closed before the address lookup, so only one cursor from this method is open at
                // a time.
                cursor.close();

                // Called even when idAddressList is empty, which happens when no returned
                // interaction has a planned address.
                final List<AddressEntity> addressEntityList = addressModelImpl.getAddressByIdList(idAddressList);

                // Nested scan over interactions times addresses. equals compares the boxed Integer
                // by value, not by identity. For example, an interaction with planned address 42
                // receives the AddressEntity whose getIdAddress() equals 42, and one with a null
                // address keeps none.
                for (InteractionWithModelEntity interactionWithModelEntity : results) {
                    for(AddressEntity addressEntity : addressEntityList) {
                        if(interactionWithModelEntity.getInteractionIdAddressPlanned() != null
                                && interactionWithModelEntity.getInteractionIdAddressPlanned().equals(addressEntity.getIdAddress())) {
                            interactionWithModelEntity.setAddressPlanned(addressEntity);
                        }
                    }
                }

            }else if (cursor != null){
                cursor.close();
            }
        }

        return results;
    }

    /**
     * Lists question text with the recorded answer for one local interaction, keeping only items
     * whose system table is FirebaseConsts.ID_SYSTEM_TABLE_QUESTION. The CASE column prefers the
     * free-text answer and falls back to the chosen option's description when no free text was
     * stored.
     */
    @Override
    public List<QuestionWithResponseEntity> getAllQuestionWithResponseByIdInteraction(int idInteraction) {
        String[] columns = new String[] {
                "InteractionModelQuestion.des" +
                        " AS " + QuestionWithResponseEntity.Companion.getCOLUMN_DES_QUESTION(),
                "CASE WHEN InteractionItemResponse.resposta_livre IS NOT NULL" + " THEN " +
                        "InteractionItemResponse.resposta_livre" + " ELSE " +
                        "InteractionModelQuestionOption.des" + " END  AS " + QuestionWithResponseEntity.Companion.getCOLUMN_DES_RESPONSE()
        };

        final String whereArgs[] = {String.valueOf(idInteraction), String.valueOf(FirebaseConsts.ID_SYSTEM_TABLE_QUESTION)};
        final String WHERE = "Interaction.id_interacao_local = ? AND InteractionItem.id_tabela_sistema = ?";

        // Because InteractionItemResponse and InteractionModelQuestion are INNER JOINs, only
        // question items that have responses produce rows. An interaction with no answers yields
        // an empty list.
        final String table = "Interaction " +
                " LEFT JOIN InteractionItem ON  (InteractionItem.id_interacao_local  = Interaction.id_interacao_local ) " +
                " INNER JOIN InteractionItemResponse ON  (InteractionItemResponse.id_interacao_item_pesquisa  = InteractionItem.id_registro ) " +
                " INNER JOIN InteractionModelQuestion ON  (InteractionModelQuestion.id_interacao_modelo_pesquisa  = InteractionItemResponse.id_interacao_modelo_pesquisa ) " +
                " LEFT JOIN InteractionModelQuestionOption ON  (InteractionModelQuestionOption.id_interacao_modelo_pesquisa_item  = InteractionItemResponse.id_interacao_modelo_pesquisa_item ) ";

        final Cursor cursor = super.query(table, columns, WHERE, whereArgs);
        List<QuestionWithResponseEntity> results = new ArrayList<>();

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    results.add(QuestionWithResponseEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Collapses several rows for the same question, such as multiple chosen options, into one
        // entry. For example, rows (Q1,"A"), (Q1,"B"), (Q2,"C") become Q1 -> "A, B" and Q2 -> "C".
        // Because a HashMap is used, the output order does not follow the query order.
        List<QuestionWithResponseEntity> resultsFinal = new ArrayList<>();
        Map<String, String> resultsGrouped = new HashMap<>();

        for (QuestionWithResponseEntity questionWithResponseEntity : results) {
            if (resultsGrouped.containsKey(questionWithResponseEntity.getDesQuestion()))
                resultsGrouped.put(questionWithResponseEntity.getDesQuestion(), resultsGrouped.get(questionWithResponseEntity.getDesQuestion()) + ", " + questionWithResponseEntity.getDesResponse());
            else
                resultsGrouped.put(questionWithResponseEntity.getDesQuestion(), questionWithResponseEntity.getDesResponse());
        }

        for (Map.Entry<String, String> resultGrouped : resultsGrouped.entrySet()) {
            resultsFinal.add(new QuestionWithResponseEntity(resultGrouped.getKey(),resultGrouped.getValue()));
        }

        return resultsFinal;
    }

    /**
     * Lists interactions whose Android status is 1, 12, 8 or 2 and whose date window includes
     * today. Each CASE applies a bound only when that date column is set. Otherwise it falls back
     * to id_interacao_local > 0, which lets rows with a positive local ID through. SQLite's date()
     * with no arguments is the current UTC date.
     */
    @Override
    public List<InteractionWithModelEntity> getInteractionsWithModelAvailableToInteract() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(")");
        whereClause.append(" AND CASE WHEN Interaction.dt_nao_realizar_antes IS NOT NULL" + " THEN " +
                "date()" + " >= " + "date(Interaction.dt_nao_realizar_antes)" + " ELSE " + "Interaction.id_interacao_local > 0 END");
        whereClause.append(" AND CASE WHEN Interaction.dt_nao_realizar_apos IS NOT NULL" + " THEN " +
                "date()" + " <= " + "date(Interaction.dt_nao_realizar_apos)" + " ELSE " + "Interaction.id_interacao_local > 0 END ");

        // Arguments are collected as one comma-joined string and split on "," before the query.
        // This works because every value bound here is a decimal integer. For example,
        // "1,12,8,2,37" becomes ["1","12","8","2","37"] when the user filter adds user 37.
        StringBuilder whereArgs = new StringBuilder();
        whereArgs.append(String.valueOf(1));
        whereArgs.append(",");
        whereArgs.append(String.valueOf(12));
        whereArgs.append(",");
        whereArgs.append(String.valueOf(8));
        whereArgs.append(",");
        whereArgs.append(String.valueOf(2));

        // The user filter is on unless disabled, and the date filter is off unless enabled.
        boolean filterUser = (this.settingsPreferences.getBool("filter_user", true));
        boolean filterDate = (this.settingsPreferences.getBool("filter_date", false));

        if(filterUser){
            final Preferences sessionPreferences = new Preferences("session", getContext());
            // Falls back to -1 when the session holds no idUser, and that value is then bound as
            // the user to match.
            int idUserExecutionPlanned = sessionPreferences.getInt("idUser", -1);

            // The clause and its argument are appended together, so the user ID lands last and
            // lines up with this last placeholder.
            whereClause.append(" AND ");
            whereClause.append("Interaction.id_usuario_execucao_previsto = ?");

            whereArgs.append(",");
            whereArgs.append(String.valueOf(idUserExecutionPlanned));
        }

        // Adds no placeholder, so the argument list is unchanged. It limits results to
        // interactions planned for today's date.
        if(filterDate){
            whereClause.append(" AND date(")
                    .append("Interaction.dt_prevista")
                    .append(") = date()");
        }

        return getInteractionsWithModel(whereClause.toString(), whereArgs.toString().split(","));
    }

    /**
     * Applies the same status and date filter as the method above, then requires the search text
     * to appear in at least one of seven columns. SQLite LIKE matches ASCII letters without regard
     * to case.
     */
    @Override
    public List<InteractionWithModelEntity> getInteractionsWithModelAvailableToInteractBySearch(String textToSearch) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.id_stat_interacao_android = ?");
        whereClause.append(")");
        whereClause.append(" AND CASE WHEN Interaction.dt_nao_realizar_antes IS NOT NULL" + " THEN " +
                "date()" + " >= " + "date(Interaction.dt_nao_realizar_antes)" + " ELSE " + "Interaction.id_interacao_local > 0 END");
        whereClause.append(" AND CASE WHEN Interaction.dt_nao_realizar_apos IS NOT NULL" + " THEN " +
                "date()" + " <= " + "date(Interaction.dt_nao_realizar_apos)" + " ELSE " + "Interaction.id_interacao_local > 0 END");
        whereClause.append(" AND (");
        whereClause.append("InteractionModel.des LIKE ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.des_usuario_execucao_previsto LIKE ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.obs LIKE ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.prioridade LIKE ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.identificador_principal LIKE ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.identificador_2 LIKE ?");
        whereClause.append(" OR ");
        whereClause.append("Interaction.identificador_3 LIKE ?");
        whereClause.append(")");

        // A list is used here because the search text may contain commas, which the split-on-comma
        // approach used above would break apart. Order follows the placeholders: four statuses,
        // then seven patterns.
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(String.valueOf(1));
        whereArgs.add(String.valueOf(12));
        whereArgs.add(String.valueOf(8));
        whereArgs.add(String.valueOf(2));
        // Wrapping the text in % lets it match anywhere in the column. For example, "abc" becomes
        // "%abc%".
        whereArgs.add("%" + textToSearch + "%");
        whereArgs.add("%" + textToSearch + "%");
        whereArgs.add("%" + textToSearch + "%");
        whereArgs.add("%" + textToSearch + "%");
        whereArgs.add("%" + textToSearch + "%");
        whereArgs.add("%" + textToSearch + "%");
        whereArgs.add("%" + textToSearch + "%");

        boolean filterUser = (this.settingsPreferences.getBool("filter_user", true));
        boolean filterDate = (this.settingsPreferences.getBool("filter_date", false));

        if(filterUser){
            final Preferences sessionPreferences = new Preferences("session", getContext());
            int idUserExecutionPlanned = sessionPreferences.getInt("idUser", -1);

            whereClause.append(" AND ");
            whereClause.append("Interaction.id_usuario_execucao_previsto = ?");

            // Appended after the seven patterns to match the placeholder added to the clause at
            // this point.
            whereArgs.add(String.valueOf(idUserExecutionPlanned));
        }

        if(filterDate){
            whereClause.append(" AND date(")
                    .append("Interaction.dt_prevista")
                    .append(") = date()");
        }

        return getInteractionsWithModel(whereClause.toString(), whereArgs.toArray(new String[0]));
    }

    /**
     * Returns interactions whose main identifier equals the given value exactly, excluding those
     * with Android status 1.
     */
    @Override
    public List<InteractionEntity> getInteractionsByMainIndentifierValue(String indentifierValue) {
        List<InteractionEntity> results = new ArrayList<InteractionEntity>();
        Cursor cursor = super.query(
                "Interaction",
                new String[]{"Interaction" + "." + "*"},
                "Interaction.identificador_principal = ? AND Interaction.id_stat_interacao_android <> ?",
                new String[]{indentifierValue, String.valueOf(1)}
        );

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    results.add(InteractionEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return results;
    }

    @Override
    public Observable<List<InteractionEntity>> getInteractionsByMainIndentifierValueAsync(String indentifierValue) {
        return RxUtils.makeObservable(() -> getInteractionsByMainIndentifierValue(indentifierValue))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Long setInteraction(InteractionEntity interactionEntity) {
        // Converts the entity with InteractionEntityParser.toContentValues and inserts it as a new
        // row, returning the Long result of ModelAbstract.insert.
        return super.insert("Interaction", InteractionEntityParser.Companion.toContentValues(interactionEntity));
    }

    @Override
    public Observable<InteractionEntity> getInteractionByIdAsync(Long idInteractionLocal) {
        return RxUtils.makeObservable(() -> getInteractionById(idInteractionLocal))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<List<InteractionEntity>> getInteractionsAsync() {
        return RxUtils.makeObservable(this::getInteractions)
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<List<InteractionWithModelEntity>> getInteractionsWithModelAvailableToInteractAsync() {
        return RxUtils.makeObservable(this::getInteractionsWithModelAvailableToInteract)
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<List<InteractionWithModelEntity>> getInteractionsWithModelAvailableToInteractBySearchAsync(String textToSearch) {
        // asObservable only hides the source observable's identity; what subscribers receive is
        // unchanged.
        return RxUtils.makeObservable(() -> getInteractionsWithModelAvailableToInteractBySearch(textToSearch))
                .asObservable()
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<Long> setInteractionAsync(InteractionEntity interactionEntity) {
        return RxUtils.makeObservable(() -> setInteraction(interactionEntity))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<List<QuestionWithResponseEntity>> getAllQuestionWithResponseByIdInteractionAsync(int idInteractionLocal) {
        return RxUtils.makeObservable(() -> getAllQuestionWithResponseByIdInteraction(idInteractionLocal))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Overwrites the row matching the entity's local ID with all of the entity's converted values,
     * returning the Integer result of ModelAbstract.update.
     */
    @Override
    public Integer update(InteractionEntity interactionEntity) {
        return super.update("Interaction",
                InteractionEntityParser.Companion.toContentValues(interactionEntity),
                "id_interacao_local = ?",
                new String[]{String.valueOf(interactionEntity.getIdInteractionLocal())});
    }

    @Override
    public Observable<Integer> updateAsync(InteractionEntity interactionEntity) {
        return RxUtils.makeObservable(() -> update(interactionEntity))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Unboxes the local ID with intValue(), so an entity whose local ID is null raises a
     * NullPointerException here.
     */
    @Override
    public Integer delete(InteractionEntity interactionEntity) {
        return delete(interactionEntity.getIdInteractionLocal().intValue());
    }

    @Override
    public Observable<Integer> deleteAsync(InteractionEntity interactionEntity) {
        return RxUtils.makeObservable(() -> delete(interactionEntity))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Routed through delInteractions so the interaction's items are removed along with it.
     */
    @Override
    public Integer delete(int idInteractionLocal) {
        return delInteractions("id_interacao_local = ?",
                new String[]{String.valueOf(idInteractionLocal)});
    }

    @Override
    public Observable<Integer> deleteAsync(int idInteractionLocal) {
        return RxUtils.makeObservable(() -> delete(idInteractionLocal))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Binds the enum constant's name() as the origin value to match.
     */
    @Override
    public Integer deleteInteractionsOriginWeb() {
        return delInteractions("origem_interacao = ?",
                new String[]{Consts.Interaction.Origin.WEB.name()});
    }

    @Override
    public Observable<Integer> deleteInteractionsOriginWebAsync() {
        return RxUtils.makeObservable(this::deleteInteractionsOriginWeb)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Deletes rows with status 11 or 7 once dt_final plus FirebaseConsts.DAYS_DELETE days falls on
     * or before today. For example, with a window of N days, a status-7 row whose dt_final is N or
     * more days ago is removed.
     */
    @Override
    public Integer deleteOldInteractions() {
        return delInteractions("date(dt_final, '+" + FirebaseConsts.DAYS_DELETE + " day') <= date() " +
                        "AND (id_stat_interacao_android = ? OR id_stat_interacao_android = ?)",
                new String[]{String.valueOf(11), String.valueOf(7)});
    }

    @Override
    public Observable<Integer> deleteOldInteractionsAsync() {
        return RxUtils.makeObservable(this::deleteOldInteractions)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Deletes every interaction with the given Android status, together with its items.
     */
    @Override
    public Integer deleteInteractionsByStatAndroid(int interactionStatAndroid) {
        return delInteractions("id_stat_interacao_android = ?",
                new String[]{String.valueOf(interactionStatAndroid)});
    }

    @Override
    public Observable<Integer> deleteInteractionsByStatAndroidAsync(int interactionStatAndroid) {
        return RxUtils.makeObservable(() -> deleteInteractionsByStatAndroid(interactionStatAndroid))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Runs in three phases. First it collects the local IDs matching the filter. Then it deletes
     * their items in batches, committing and reopening a transaction after each batch. Finally it
     * deletes the leftover items and the Interaction rows in the last open transaction. It returns
     * the number of Interaction rows deleted.
     */
    private Integer delInteractions(String whereClause, String[] whereArgs) {
        final InteractionItemModel interactionItemModelImpl = new InteractionItemModelImpl(this.context);

        //obtem interações por where
        Cursor cr = super.query(
                "Interaction",
                new String[]{"id_interacao_local"},
                whereClause,
                whereArgs
        );
        int count = 0;
        int deleted = 0;
        final List<Integer> idInteractionList = new ArrayList<>();
        final List<Integer> idInteractionBatch = new ArrayList<>();
        // Column 0 is id_interacao_local, the only column selected.
        while (cr.moveToNext()) {

            count++;
            int idInteraction = cr.getInt(0);

            idInteractionList.add(idInteraction);

            // Posts a message at every 500th row counted. For example, with 1200 matches it posts
            // 500/1200 and 1000/1200.
            if (count % 500 == 0) {
                publishProgress("Preparando remoção de registro antigo "
                                + count
                                + "/"
                                + cr.getCount()
                );
            }

        }

        cr.close();

        //apagar por lote
        super.getWritable().beginTransactionNonExclusive();

        //separa os IDs em lotes de 500 registros
        for (int i = 0; i < idInteractionList.size(); i++) {
            idInteractionBatch.add(idInteractionList.get(i));
            if (i % 500 == 0) {
                //deleta os itens
                interactionItemModelImpl.delAllInteractionItemByIdInteraction(idInteractionBatch);
                idInteractionBatch.clear();
                // Commits the items deleted so far and immediately opens a new transaction, so
                // each transaction stays bounded and completed batches are kept.
                super.getWritable().setTransactionSuccessful();
                super.getWritable().endTransaction();
                publishProgress(
                        "Removendo registro antigo "
                                + i
                                + "/"
                                + idInteractionList.size()
                );
                super.getWritable().beginTransactionNonExclusive();
            }
        }

        //deleta os itens do último lote incompleto
        if (!idInteractionBatch.isEmpty()) {
            interactionItemModelImpl.delAllInteractionItemByIdInteraction(idInteractionBatch);
            idInteractionBatch.clear();
        }

        //deletando interaction
        deleted += super.delete("Interaction",
                "id_interacao_local IN (" + concatenateIds(idInteractionList) + ")",
                new String[]{});
        // This commit covers both the last item batch and the removal of the Interaction rows.
        super.getWritable().setTransactionSuccessful();
        super.getWritable().endTransaction();

        return deleted;
    }

    /**
     * Posts a ProgressUpdateEvent to the default EventBus, where any registered subscriber can
     * show the message.
     */
    private void publishProgress(String message) {
        EventBus.getDefault().post(new ProgressUpdateEvent(message));
    }

    /**
     * Quotes each ID and joins them with ", ". For example, [3, 17] becomes "'3', '17'", which
     * fills the IN (...) list of the final delete.
     */
    private String concatenateIds(List<Integer> idInteractionList) {
        List<String> valueList = new ArrayList<>();
        String value;
        for (Integer idInteraction : idInteractionList) {
            value = "'" + Integer.toString(idInteraction) + "'";
            valueList.add(value);
        }
        String query = TextUtils.join(", ", valueList);
        return query;
    }
}
