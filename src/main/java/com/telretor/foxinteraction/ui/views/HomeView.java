/*
 * Callbacks for the home screen, which receives the user's name and either a list of interactions
 * with models or a single one.
 */
package com.telretor.foxinteraction.ui.views;

import com.telretor.foxinteraction.entities.system.interactionwithmodel.InteractionWithModelEntity;
import com.telretor.foxinteraction.system.mvp.View;

import java.util.List;

public interface HomeView extends View {
    void onLoadUserName(String name);
    void onLoadInteractionsWithModel(List<InteractionWithModelEntity> interactionWithModelEntities);
    void onLoadInteractionWithModel(InteractionWithModelEntity interactionWithModelEntity);
}
