/*
 * Defines a table whose rows hold a key, a required id_interacao_modelo_pesquisa, an optional
 * id_interacao_modelo_pesquisa_item and optional resposta_livre text, with no upgrade queries.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionItemResponseTable implements SQLiteTable {

    public static final String TABLE                                = "InteractionItemResponse";
    public static final String COLUMN_ID_INTERACTION_ITEM_RESPONSE  = "id_interacao_item_pesquisa";
    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION = "id_interacao_modelo_pesquisa";
    public static final String COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION = "id_interacao_modelo_pesquisa_item";
    public static final String COLUMN_FREE_ANSWER                   = "resposta_livre";

    public static final Integer ID_SYSTEM_TABLE = 3;


    public static final String[] COLUMNS = new String[]{
            COLUMN_ID_INTERACTION_ITEM_RESPONSE,
            COLUMN_ID_INTERACTION_MODEL_QUESTION,
            COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION,
            COLUMN_FREE_ANSWER
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        // Empty: upgrades leave this table as created.
        return new ArrayList<>();
    }

    @Override
    public String getCreateStatement() {
        // Only the key and id_interacao_modelo_pesquisa are NOT NULL, so a row may carry an option
        // id, a free-text value, both or neither.
        return "CREATE TABLE `" + TABLE+ "` (" +
                "  `" + COLUMN_ID_INTERACTION_ITEM_RESPONSE + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL_QUESTION_OPTION + "` INTEGER  NULL," +
                "  `" + COLUMN_FREE_ANSWER + "` TEXT NULL);";
    }
}
