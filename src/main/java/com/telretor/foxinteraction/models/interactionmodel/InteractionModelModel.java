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
     * @param idInteractionModelSearch ID do modelo de pesquisa ("entidade")
     * @param nameColumn Nome da coluna
     * @param value Valor a ser consultado
     * @param nameTable Nome da tabela a ser consultada
     * @return Se for duplicado true como resultado
     */
    Observable<Boolean> checkDynamicDuplicity(int idInteractionModelSearch, String nameColumn, String value, String nameTable);

    /**
     * Looks up interaction models by the given tag string.
     */
    List<InteractionModelEntity> getInteractionModelsByTags(String tag);

    Observable<List<InteractionModelEntity>> getInteractionModelsByTagsAsync(String tag);

    /**
     * Finds the models usable for the next interaction from the given model, the expected entity
     * document and a column and value pair.
     */
    List<InteractionModelEntity> getInteractionModelsForNextInteraction(Integer idInteractionModelSearch, String entityDocumentExpected,
        String nameColumn, String value);

    Observable<List<InteractionModelEntity>> getInteractionModelsForNextInteractionAsync(Integer idInteractionModelSearch,
        String entityDocumentExpected, String nameColumn, String value);
}
