package com.telretor.foxinteraction.models.interactionmodel;

import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

/**
 * Access to interaction models, including duplicity checks and the lookup of models for a
 * following interaction.
 */
public interface InteractionModelModel extends Model {

    List<InteractionModelEntity> getInteractionModels();

    Observable<List<InteractionModelEntity>> getInteractionModelsAsync();

    /**
     * Solicita por ID os dados de um modelo de interação.
     *
     * @param idInteractionSearch Id do modelo de interação
     * @return Resultado contendo os dados de um modelo de interação
     */
    InteractionModelEntity getInteractionModelById(Integer idInteractionSearch);

    /**
     * Solicita por ID os dados de um modelo de interação.
     *
     * @param idInteractionSearch Id do modelo de interação
     * @return Resultado contendo os dados de um modelo de interação
     */
    Observable<InteractionModelEntity> getInteractionModelByIdAsync(Integer idInteractionSearch);

    /**
     * Verifica se existe algum item duplicado.
     *
     * @param idFunctionCheckDuplicity ID da função de verificação de duplicidade
     * @param identifier Identificador principal
     * @param identifier2 Segundo identificador
     * @param identifier3 Terceiro identificador
     * @return true se a combinação for permitida, isto é, não duplicada
     */
    Observable<Boolean> checkDynamicDuplicity(int idFunctionCheckDuplicity, String identifier, String identifier2, String identifier3);

    /**
     * Looks up interaction models by the given tag string.
     */
    List<InteractionModelEntity> getInteractionModelsByTags(String tag);

    Observable<List<InteractionModelEntity>> getInteractionModelsByTagsAsync(String tag);

    /**
     * Finds the models usable for the next interaction from the given model and the three
     * identifier values of the interaction.
     */
    List<InteractionModelEntity> getInteractionModelsForNextInteraction(Integer idInteractionModel, String identifierValueMain,
        String identifierValue2, String identifierValue3);

    Observable<List<InteractionModelEntity>> getInteractionModelsForNextInteractionAsync(Integer idInteractionModel,
        String identifierValueMain, String identifierValue2, String identifierValue3);
}
