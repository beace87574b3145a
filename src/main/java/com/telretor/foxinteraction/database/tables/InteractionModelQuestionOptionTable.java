/*
 * Defines the SQLite schema of the question option table as public name constants, a column-name
 * array and a create statement. Other database code is expected to use these constants instead of
 * literal names, so a column is renamed in one place. No upgrade steps exist for this table; it is
 * only ever built by its create statement.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionModelQuestionOptionTable implements SQLiteTable {
    public static final String TABLE = "InteractionModelQuestionOption";

    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION = "id_interacao_modelo_pesquisa_item";
    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION = "id_interacao_modelo_pesquisa";
    public static final String COLUMN_VISIBLE = "visivel";
    public static final String COLUMN_SEQUENCE = "ordem";
    public static final String COLUMN_WEIGHT_SEQUENCE = "peso_sequencia";
    public static final String COLUMN_SCORE = "pontuacao";
    public static final String COLUMN_DES = "des";
    public static final String COLUMN_COLOR = "cor";

    /**
     * Lists the names in the same order as the create statement, so an index into this array
     * matches the table's column position.
     */
    public static final String[] COLUMNS = {
            COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION,
            COLUMN_ID_INTERACTION_MODEL_QUESTION,
            COLUMN_VISIBLE,
            COLUMN_SEQUENCE,
            COLUMN_WEIGHT_SEQUENCE,
            COLUMN_SCORE,
            COLUMN_DES,
            COLUMN_COLOR
    };

    /**
     * Returns a new empty list for every version pair, so an upgrade never alters this table.
     */
    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        return new ArrayList<>();
    }

    /**
     * Only the option id, the parent question id and the description are NOT NULL, so an insert
     * that leaves any of them out fails. The score is DECIMAL(20,2) while the weight sequence is
     * TEXT. The leading space of the built string is removed by trim().
     */
    @Override
    public String getCreateStatement() {
        return (" CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION + "` INTEGER NOT NULL," +
                "  `" + COLUMN_VISIBLE + "` INTEGER NULL," +
                "  `" + COLUMN_SEQUENCE + "` INTEGER NULL," +
                "  `" + COLUMN_WEIGHT_SEQUENCE + "` TEXT NULL," +
                "  `" + COLUMN_SCORE + "` DECIMAL(20,2) NULL," +
                "  `" + COLUMN_DES + "` TEXT NOT NULL," +
                "  `" + COLUMN_COLOR + "` TEXT NULL" +
                ");")
                .trim();
    }
}
