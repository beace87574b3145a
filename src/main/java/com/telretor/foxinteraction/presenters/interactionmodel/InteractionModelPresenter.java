package com.telretor.foxinteraction.presenters.interactionmodel;

import com.telretor.foxinteraction.system.mvp.Presenter;

public interface InteractionModelPresenter extends Presenter
{
    /**
     * Carga la lista de interactionmodels
     */
    void loadInteractionModels();

    /**
     * Carga la lista de interactionmodels filtrando por tags
     */
    void loadInteractionModelsByTags(String searchTags);

    /**
     * Carga la lista de interactionmodels filtrando por tags y forzando a ejecutar la tarea
     */
    void loadInteractionModelsByTags(String searchTags, boolean force);

    /**
     * Checks whether a stored interaction of the given model already uses this main identifier.
     */
    boolean existsInteractionByMainIdentifier(int idInteractionModel, String idIdentifier);

    boolean existsInteractionBySecondIdentifier(int idInteractionModel, String idIdentifier);

    boolean existsInteractionByThirdIdentifier(int idInteractionModel, String idIdentifier);

    /**
     * Asks for duplicates across the three identifiers; the answer comes back through the view
     * callbacks, not as a return value.
     */
    void checkDynamicDuplicity(int idFunctionCheckDuplicity, String mainIdentifier, String secondIdentifier, String thirdIdentifier);
}
