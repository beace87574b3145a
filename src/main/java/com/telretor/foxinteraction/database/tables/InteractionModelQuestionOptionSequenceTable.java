/*
 * Defines the InteractionModelQuestionOptionSequence table and the migrations that bring old
 * databases to its current shape. A fresh database gets getCreateStatement. On upgrade, a database
 * at version 1 first gains finalizar_interacao, and one at version 2 or below is then rebuilt: its
 * rows are copied aside, the table is dropped and recreated, and the rows are copied back. Newer
 * databases get no queries.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionModelQuestionOptionSequenceTable implements SQLiteTable {

    public static final String TABLE = "InteractionModelQuestionOptionSequence";

    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION_SEQUENCE = "id_interacao_modelo_pesquisa_item_sequencia";
    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION = "id_interacao_modelo_pesquisa_item";
    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION = "id_interacao_modelo_pesquisa";
    public static final String COLUMN_ID_INTERACTION_MODEL = "id_interacao_modelo";
    public static final String COLUMN_PROBABILITY = "probabilidade";
    public static final String COLUMN_SEQUENCE_FLOW_ORIGIN = "ordem_fluxo_origem";
    public static final String COLUMN_SEQUENCE_FLOW_DESTINY = "ordem_fluxo";
    public static final String COLUMN_SUM_WEIGHT_SEQUENCE = "soma_peso_sequencia";
    public static final String COLUMN_FINISH_INTERACTION = "finalizar_interacao";

    /**
     * Same order as the create statement, with ordem_fluxo before ordem_fluxo_origem.
     */
    public static final String[] COLUMNS = new String[]{
            COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION_SEQUENCE,
            COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION,
            COLUMN_ID_INTERACTION_MODEL_QUESTION,
            COLUMN_ID_INTERACTION_MODEL,
            COLUMN_PROBABILITY,
            COLUMN_SEQUENCE_FLOW_DESTINY,
            COLUMN_SEQUENCE_FLOW_ORIGIN,
            COLUMN_SUM_WEIGHT_SEQUENCE,
            COLUMN_FINISH_INTERACTION
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        List<String> sqls = new ArrayList<>();
        // The added column gives existing rows 0. This step must come before the rebuild: from
        // version 1 both blocks run, and the later INSERT selects finalizar_interacao from the
        // copy, which fails with no such column unless the ALTER ran first.
        if (start <= 1) {
            sqls.add("ALTER TABLE InteractionModelQuestionOptionSequence ADD COLUMN finalizar_interacao INTEGER DEFAULT 0");
        }
        // From version 2 only this block runs, so the table must already have finalizar_interacao
        // for the copy-back INSERT to succeed.
        if (start <= 2) {
            // Rebuild the table through a temporary copy
            sqls.add("PRAGMA foreign_keys = 0;");
            // CREATE TABLE AS SELECT copies rows and column names but not the primary key or NOT
            // NULL constraints, so the copy serves only as a holding area.
            sqls.add("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM InteractionModelQuestionOptionSequence;");
            // This drop must follow the copy, because the new definition cannot be created under
            // the same name while the old table exists.
            sqls.add("DROP TABLE InteractionModelQuestionOptionSequence;");
            // Matches getCreateStatement column for column, so created and upgraded databases end
            // up alike. It has no DEFAULT 0, so after the rebuild, inserts that omit
            // finalizar_interacao store NULL.
            sqls.add("CREATE TABLE InteractionModelQuestionOptionSequence (id_interacao_modelo_pesquisa_item_sequencia INTEGER         PRIMARY KEY NOT NULL,id_interacao_modelo_pesquisa_item           INTEGER,id_interacao_modelo_pesquisa                INTEGER,id_interacao_modelo                         INTEGER,probabilidade                               DECIMAL (20, 2),ordem_fluxo                                 INTEGER,ordem_fluxo_origem                          INTEGER,soma_peso_sequencia                         TEXT,finalizar_interacao                         INTEGER);");
            // The old ordem_fluxo values stay in ordem_fluxo, the destination column the code
            // reads. The columns id_interacao_modelo and ordem_fluxo_origem are not copied, so
            // migrated rows have NULL in both.
            sqls.add(" INSERT INTO InteractionModelQuestionOptionSequence (   id_interacao_modelo_pesquisa_item_sequencia,   id_interacao_modelo_pesquisa_item,   id_interacao_modelo_pesquisa,   probabilidade,   ordem_fluxo,   soma_peso_sequencia,   finalizar_interacao) SELECT id_interacao_modelo_pesquisa_item_sequencia,    id_interacao_modelo_pesquisa_item,    id_interacao_modelo_pesquisa,    probabilidade,    ordem_fluxo,    soma_peso_sequencia,    finalizar_interacao  FROM sqlitestudio_temp_table;");
            // The copy is removed only after the rows are copied back. Since execSQL throws on
            // failure, a failing earlier step leaves this and later statements unrun.
            sqls.add("DROP TABLE sqlitestudio_temp_table;");
            sqls.add("PRAGMA foreign_keys = 1;");
        }
        return sqls;
    }

    @Override
    public String getCreateStatement() {
        return "CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION_SEQUENCE + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION + "` INTEGER NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION + "` INTEGER NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL + "` INTEGER NULL," +
                "  `" + COLUMN_PROBABILITY + "` DECIMAL(20,2) NULL," +
                "  `" + COLUMN_SEQUENCE_FLOW_DESTINY + "` INTEGER NULL," +
                "  `" + COLUMN_SEQUENCE_FLOW_ORIGIN + "` INTEGER NULL," +
                "  `" + COLUMN_SUM_WEIGHT_SEQUENCE + "` TEXT NULL," +
                "  `" + COLUMN_FINISH_INTERACTION + "` INTEGER NULL);";
    }
}
