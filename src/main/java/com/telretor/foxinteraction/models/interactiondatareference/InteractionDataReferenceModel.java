/*
 * Contract for checking whether a stored reference row for one interaction model already uses a
 * given main, second or third identifier.
 */
package com.telretor.foxinteraction.models.interactiondatareference;

import com.telretor.foxinteraction.system.mvp.Model;

public interface InteractionDataReferenceModel extends Model {

    boolean mainIdentifierExists(int idInteractionModel, String mainIdentifier);
    boolean secondIdentifierExists(int idInteractionModel, String secondIdentifier);
    boolean thirdIdentifierExists(int idInteractionModel, String thirdIdentifier);

}
