/*
 * Callbacks for a screen listing interaction models, which also hears the outcome of a dynamic
 * duplicity check.
 */
package com.telretor.foxinteraction.ui.views;

import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity;
import com.telretor.foxinteraction.system.mvp.View;

import java.util.List;

public interface InteractionModelView extends View {
    void onLoadInteractionModels(List<InteractionModelEntity> interactionModelEntities);
    /**
     * The flag carries the check's verdict, and failures arrive through the error callback
     * instead.
     */
    void onCheckDynamicDuplicitySuccess(boolean allowed);
    void onCheckDynamicDuplicityError(String msg);
}
