/*
 * Answers the three identifier-existence checks against the InteractionDataReference table through
 * the query helper inherited from ModelAbstract. Each public check builds a where clause that
 * pairs id_interacao_modelo with one identifier column and binds both values as strings. It then
 * hands them to getInteractionDataReference, which parses every matching row into an entity. The
 * check is true when that list is non-empty. The checks share no state beyond the Context given to
 * the constructor.
 */
package com.telretor.foxinteraction.models.interactiondatareference;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.entities.system.interactiondatareference.InteractionDataReferenceEntity;
import com.telretor.foxinteraction.entities.system.interactiondatareference.InteractionDataReferenceEntityParser;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;

import java.util.ArrayList;
import java.util.List;

public class InteractionDataReferenceModelImpl extends ModelAbstract implements InteractionDataReferenceModel {

    private Context context;

    public InteractionDataReferenceModelImpl(Context context) {
        this.context = context;
    }

    public String getLastError() {
        return lastError;
    }

    public Exception getLastException() {
        return lastException;
    }

    /**
     * Supplies the stored Context to ModelAbstract, which declares this method.
     */
    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public boolean mainIdentifierExists(int idInteractionModel, String mainIdentifier) {
        // Both values go in as bound ? placeholders, so for model 7 and identifier "A1" the args
        // are {"7", "A1"} and the identifier text is never spliced into the SQL.
        String where = "id_interacao_modelo = ? " +
                " AND " + "identificador_principal" + " = ?";

        String[] whereArgs = new String[] {
                String.valueOf(idInteractionModel),
                mainIdentifier
        };

        // Every matching row is loaded and parsed only to be counted; a null cursor or no rows
        // gives an empty list and so false.
        return getInteractionDataReference(where, whereArgs).size() > 0;
    }

    @Override
    public boolean secondIdentifierExists(int idInteractionModel, String secondIdentifier) {
        String where = "id_interacao_modelo = ? " +
                " AND " + "identificador_2" + " = ?";

        String[] whereArgs = new String[] {
                String.valueOf(idInteractionModel),
                secondIdentifier
        };

        return getInteractionDataReference(where, whereArgs).size() > 0;
    }

    @Override
    public boolean thirdIdentifierExists(int idInteractionModel, String thirdIdentifier) {
        String where = "id_interacao_modelo = ? " +
                " AND " + "identificador_3" + " = ?";

        String[] whereArgs = new String[] {
                String.valueOf(idInteractionModel),
                thirdIdentifier
        };

        return getInteractionDataReference(where, whereArgs).size() > 0;
    }

    /**
     * Shared by the three checks: selects all columns, walks the cursor from first to last row
     * turning each into an entity, and closes the cursor whether or not it had rows.
     */
    private List<InteractionDataReferenceEntity> getInteractionDataReference(String where, String[] whereArgs) {
        List<InteractionDataReferenceEntity> list = new ArrayList<>();
        String[] columns = {"*"};

        Cursor cursor = super.query("InteractionDataReference", columns, where, whereArgs);

        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                InteractionDataReferenceEntity entity = InteractionDataReferenceEntityParser.Companion.fromCursor(cursor);

                list.add(entity);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return list;
    }
}
