/*
 * Describes the SQLite schema of the question table that belongs to an interaction model. It holds
 * the table and column name constants, an array of those names, and two groups of integer codes,
 * for the classification mode and for the response field type. Upgrades add nothing, so the create
 * statement is the only source of this table's layout. Each question row carries the id of its
 * model and a flow order, which the create statement both require.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionModelQuestionTable implements SQLiteTable {
    public static final String TABLE = "InteractionModelQuestion";

    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION = "id_interacao_modelo_pesquisa";
    public static final String COLUMN_ID_INTERACTION_MODEL = "id_interacao_modelo";
    public static final String COLUMN_SEQUENCE_FLOW = "ordem_fluxo";
    public static final String COLUMN_DES = "des";
    public static final String COLUMN_OPTIONAL = "opcional";
    public static final String COLUMN_ID_MODE_CLASSIFICATION = "id_modo_classificacao";
    public static final String COLUMN_ID_TYPE_FIELD_RESPONSE = "id_tipo_campo_resposta";
    public static final String COLUMN_OBS = "obs";
    public static final String COLUMN_ID_DYNAMIC_CONTENT = "id_conteudo_dinamico";
    public static final String COLUMN_VALIDATE_RESPONSE = "validar_resposta";
    public static final String COLUMN_MAX_SCORE = "pontuacao_maxima";

    /**
     * Same order as the columns in the create statement; reordering one without the other breaks
     * code that pairs them by position.
     */
    public static final String[] COLUMNS = {
            COLUMN_ID_INTERACTION_MODEL_QUESTION,
            COLUMN_ID_INTERACTION_MODEL,
            COLUMN_SEQUENCE_FLOW,
            COLUMN_DES,
            COLUMN_OPTIONAL,
            COLUMN_ID_MODE_CLASSIFICATION,
            COLUMN_ID_TYPE_FIELD_RESPONSE,
            COLUMN_OBS,
            COLUMN_ID_DYNAMIC_CONTENT,
            COLUMN_VALIDATE_RESPONSE,
            COLUMN_MAX_SCORE
    };

    /**
     * Three classification mode codes, 1 to 3. This class never reads them; they are plain ints
     * for callers to compare against.
     */
    public static final int MODE_MANUAL = 1;
    public static final int MODE_SELECTION = 2;
    public static final int MODE_MULTISELECTION = 3;

    /**
     * Seventeen response field type codes numbered 1 to 17 with no gaps. A new type should take
     * the next free number, because stored rows keep these values.
     */
    public static final int FIELD_TYPE_TEXT = 1;
    public static final int FIELD_TYPE_NUMBER = 2;
    public static final int FIELD_TYPE_DATE = 3;
    public static final int FIELD_TYPE_DATE_MAJOR = 4;
    public static final int FIELD_TYPE_CEP = 5;
    public static final int FIELD_TYPE_TELEPHONE = 6;
    public static final int FIELD_TYPE_CELPHONE = 7;
    public static final int FIELD_TYPE_EMAIL = 8;
    public static final int FIELD_TYPE_CPF = 9;
    public static final int FIELD_TYPE_MONEY = 10;
    public static final int FIELD_TYPE_DECIMAL_1 = 11;
    public static final int FIELD_TYPE_DECIMAL_2 = 12;
    public static final int FIELD_TYPE_DECIMAL_3 = 13;
    public static final int FIELD_TYPE_PERCENTUAL = 14;
    public static final int FIELD_TYPE_TEXT_UPPERCASE = 15;
    public static final int FIELD_TYPE_CODE = 16;
    public static final int FIELD_TYPE_DATETIME = 17;

    /**
     * No migration exists for this table at any version; both arguments are ignored.
     */
    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        return new ArrayList<>();
    }

    /**
     * The NOT NULL columns are the question id, the model id, the flow order, the description and
     * the classification mode; every other column accepts NULL. The maximum score is an INTEGER
     * column, unlike the option table's DECIMAL score. trim() removes only the leading space of
     * the string.
     */
    @Override
    public String getCreateStatement() {
        return (" CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL + "` INTEGER NOT NULL," +
                "  `" + COLUMN_SEQUENCE_FLOW + "` INTEGER NOT NULL," +
                "  `" + COLUMN_DES + "` TEXT NOT NULL," +
                "  `" + COLUMN_OPTIONAL + "` INTEGER NULL," +
                "  `" + COLUMN_ID_MODE_CLASSIFICATION + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_TYPE_FIELD_RESPONSE + "` INTEGER NULL," +
                "  `" + COLUMN_OBS + "` TEXT NULL," +
                "  `" + COLUMN_ID_DYNAMIC_CONTENT + "` INTEGER NULL," +
                "  `" + COLUMN_VALIDATE_RESPONSE + "` INTEGER NULL," +
                "  `" + COLUMN_MAX_SCORE + "` INTEGER NULL" +
                ");")
                .trim();
    }
}
