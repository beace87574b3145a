package com.telretor.foxinteraction.service.firebase;

import com.telretor.foxinteraction.database.tables.InteractionItemResponseTable;

/**
 * Server system-table ids stored in InteractionItem.id_tabela_sistema, and the purge delay.
 * Primitive long, so Java may cast them with (int).
 */
public final class FirebaseConsts {

    /** Document items. No table of this app declares 2, so it can't clash with the answer table. */
    public static final long ID_SYSTEM_TABLE_DOCUMENT = 2;

    /** Answer (question) items: the same id as InteractionItemResponseTable.ID_SYSTEM_TABLE. */
    public static final long ID_SYSTEM_TABLE_QUESTION = InteractionItemResponseTable.ID_SYSTEM_TABLE;

    /** Days after dt_final at which finished interactions (status 11 or 7) are deleted. */
    public static final int DAYS_DELETE = 30;

    /**
     * Holds constants only; the private constructor prevents instances, and the class is final, so
     * nobody can subclass it.
     */
    private FirebaseConsts() {
    }
}
