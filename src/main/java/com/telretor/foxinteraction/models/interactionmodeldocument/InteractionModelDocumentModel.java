package com.telretor.foxinteraction.models.interactionmodeldocument;

import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

/**
 * Access to the document models attached to an interaction model.
 */
public interface InteractionModelDocumentModel extends Model {

    /**
     * Solicita os modelos de documento de um modelo de interação.
     *
     * @param idInteractionModel Id do modelo de interação
     * @return Resultado contendo os dados de modelos de documento de interação
     */
    List<InteractionModelDocumentEntity> getInteractionModelDocumentByIdInteractionModel(Integer idInteractionModel);

    /**
     * Solicita os modelos de documento de um modelo de interação.
     *
     * @param idInteractionModel Id do modelo de interação
     * @return Resultado contendo os dados de modelos de documento de interação
     */
    Observable<List<InteractionModelDocumentEntity>> getInteractionModelDocumentByIdInteractionModelAsync(Integer idInteractionModel);

    /**
     * Solicita um modelo de documento de interação.
     *
     * @param idInteractionModelDocument Id do modelo de documento de interação
     * @return Resultado contendo os dados do modelo de documento de interação
     */
    InteractionModelDocumentEntity getInteractionModelDocumentById(Integer idInteractionModelDocument);

    /**
     * Solicita um modelo de documento de interação.
     *
     * @param idInteractionModelDocument Id do modelo de documento de interação
     * @return Resultado contendo os dados do modelo de documento de interação
     */
    Observable<InteractionModelDocumentEntity> getInteractionModelDocumentByIdAsync(Integer idInteractionModelDocument);
}
