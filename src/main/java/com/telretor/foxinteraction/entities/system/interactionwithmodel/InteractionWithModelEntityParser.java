/*
 * Builds an InteractionWithModelEntity from the current row of a database Cursor, copying each
 * column by name into the matching setter. The column names come from the entity's companion
 * constants, so a query feeding fromCursor must return columns with exactly those names, in any
 * order. Text columns are read as strings and identifier and level columns as ints. The two date
 * columns are parsed from text through DateUtils with one fixed pattern.
 */
package com.telretor.foxinteraction.entities.system.interactionwithmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.telretor.foxinteraction.system.util.DateUtils;

public class InteractionWithModelEntityParser {

    /**
     * Reads only the row the cursor is already on and never moves or closes it, so the caller
     * positions it (for example with moveToNext) and closes it afterwards. Each call returns a
     * fresh entity.
     */
    public static InteractionWithModelEntity fromCursor(Cursor cursor) {
        InteractionWithModelEntity item = new InteractionWithModelEntity();

        // getColumnIndex returns -1 for a name absent from the result set, so the query must
        // select every name looked up here.
        item.setThumbnail(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_THUMBNAIL())));
        item.setColor(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_COLOR())));
        item.setInteractionIdentifierMain(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_MAIN())));
        item.setInteractionIdentifier2(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_2())));
        item.setInteractionIdentifier3(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_IDENTIFIER_3())));
        item.setInteractionModelDescription(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_DES())));
        item.setInteractionObs(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_OBS())));
        item.setInteractionPriority(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_PRIORITY())));
        // The address, field-id, user, local-id, status and level columns use getInt, so their
        // stored values must fit in a Java int.
        item.setInteractionIdAddressPlanned(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_ID_ADDRESS_PLANNED())));
        item.setInteractionUserRequester(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_USER_REQUESTER())));
        item.setSystemTableFieldInteractionDescription(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES())));
        item.setSystemTableFieldInteractionDescription2(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES_2())));
        item.setSystemTableFieldInteractionDescription3(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_DES_3())));
        item.setSystemTableFieldInteractionId(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID())));
        item.setSystemTableFieldInteractionId2(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID_2())));
        item.setSystemTableFieldInteractionId3(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_SYSTEM_TABLE_FIELD_INTERACTION_ID_3())));
        // Both date columns must hold text in the pattern yyyy-MM-dd HH:mm:ss: a four-digit year,
        // two-digit month and day, then a 24-hour hour, minute and second, separated by dashes, a
        // space and colons. The string and pattern go to DateUtils.stringToDate, and its result is
        // stored as is.
        item.setInteractionPlannedDtExecute(DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_DT_PLANNED())), "yyyy-MM-dd HH:mm:ss"));
        item.setInteractionDtNotExecuteAfter(DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_DT_NOT_EXECUTE_AFTER())), "yyyy-MM-dd HH:mm:ss"));
        item.setIdUserExecutionPlanned(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_ID_USER_EXECUTION_PLANNED())));
        item.setUserExecutionPlanned(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_USER_EXECUTION_PLANNED())));
        item.setIdInteractionLocal(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_ID_INTERACTION_LOCAL())));
        item.setIdInteractionStatAndroid(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_ID_INTERACTION_STAT_ANDROID())));
        item.setNiv1(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_1())));
        item.setNiv2(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_2())));
        item.setNiv3(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_3())));
        item.setNiv4(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_4())));
        item.setNiv5(cursor.getInt(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_INTERACTION_MODEL_NIV_5())));
        // Origin is the last field copied. A column newly added to the entity needs its own line
        // here, or this parser leaves that field unset.
        item.setOrigin(cursor.getString(cursor.getColumnIndex(InteractionWithModelEntity.Companion.getCOLUMN_ORIGIN())));

        return item;
    }

    public static ContentValues toContentValues(InteractionWithModelEntity item) {
        return new ContentValues();
    }
}
