package com.telretor.foxinteraction.models.interactionitemquestion;

import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

/**
 * Data access for interaction items and their responses; every operation has a blocking form and
 * an Observable form that runs the same work.
 */
public interface InteractionItemResponseModel extends Model {

    /**
     * Solicita a resposta pertencente ao item informado.
     *
     * @param id Id do item
     * @return Resultado contendo a resposta pertencente ao item solicitado
     */
    InteractionItemResponseEntity getResponseById(int id);

    /**
     * Solicita a resposta pertencente ao item informado.
     *
     * @param id Id do item
     * @return Resultado contendo a resposta pertencente ao item solicitado
     */
    Observable<InteractionItemResponseEntity> getResponseByIdAsync(int id);
    /**
     * Solicita a(s) resposta(s) pertencentes aos itens informados.
     *
     * @param items Lista de itens ao qual existe as respostas
     * @return Resultado contendo as respostas pertencentes aos itens solicitados
     */
    List<InteractionItemResponseEntity> getResponsesById(List<InteractionItemEntity> items);

    /**
     * Solicita a(s) resposta(s) pertencentes aos itens informados.
     *
     * @param items Lista de itens ao qual existe as respostas
     * @return Resultado contendo as respostas pertencentes aos itens solicitados
     */
    Observable<List<InteractionItemResponseEntity>> getResponsesByIdAsync(List<InteractionItemEntity> items);

    /**
     * Obtém as respostas de uma determinada interacão e modelo de pesquisa.
     *
     * @param idInteraction ID da interação
     * @param idModel ID do modelo de pesquisa
     * @return Retorna a lista de respostas encontradas
     */
    List<InteractionItemResponseEntity> getInteractionItemResponsesByIdInteractionAndQuestion(int idInteraction, int idModel);

    /**
     * Obtém as respostas de uma determinada interacão e modelo de pesquisa.
     *
     * @param idInteraction ID da interação
     * @param idModel ID do modelo de pesquisa
     * @return Retorna a lista de respostas encontradas
     */
    Observable<List<InteractionItemResponseEntity>> getInteractionItemResponsesByIdInteractionAndQuestionAsync(int idInteraction, int idModel);

    /**
     * Obtém os itens respondidos de uma determinada interacão e modelo de pesquisa.
     *
     * @param idInteraction ID da interação
     * @param idModel ID do modelo de pesquisa
     * @return Retorna a lista de itens encontrados
     */
    List<InteractionItemEntity> getInteractionItemByIdInteractionAndQuestion(int idInteraction, int idModel);

    /**
     * Obtém os itens respondidos de uma determinada interacão e modelo de pesquisa.
     *
     * @param idInteraction ID da interação
     * @param idModel ID do modelo de pesquisa
     * @return Retorna a lista de itens encontrados
     */
    Observable<List<InteractionItemEntity>> getInteractionItemByIdInteractionAndQuestionAsync(int idInteraction, int idModel);

    /**
     * Remover de forma permanente o item de interação informado.
     *
     * @param idInteractionItemLocal parâmetro para identificar o item a ser deletado
     * @return Resultado da remoção
     */
    Integer delInteractionItem(int idInteractionItemLocal);

    /**
     * Remover de forma permanente o item de interação informado.
     *
     * @param idInteractionItemLocal parâmetro para identificar o item a ser deletado
     * @return Resultado da remoção
     */
    Observable<Integer> delInteractionItemAsync(int idInteractionItemLocal);

    /**
     * Remover de forma permanente a resposta do item informado.
     *
     * @param idInteractionItemLocal parâmetro para identificar o item cuja resposta será deletada
     * @return Resultado da remoção
     */
    Integer delInteractionItemResponse(int idInteractionItemLocal);

    /**
     * Remover de forma permanente a resposta do item informado.
     *
     * @param idInteractionItemLocal parâmetro para identificar o item cuja resposta será deletada
     * @return Resultado da remoção
     */
    Observable<Integer> delInteractionItemResponseAsync(int idInteractionItemLocal);

    /**
     * Salva a resposta passada por parâmetro (Item/Question).
     *
     * @param entity Entidade de resposta a ser salva.
     * @return Resultado da inserção
     */
    Integer setInteractionItemResponse(InteractionItemResponseEntity entity);

    /**
     * Salva a resposta passada por parâmetro (Item/Question).
     *
     * @param entity Entidade de resposta a ser salva.
     * @return Resultado da inserção
     */
    Observable<Integer> setInteractionItemResponseAsync(InteractionItemResponseEntity entity);

    /**
     * Salva item a ser respondido
     *
     * @param entity Entidade do item a ser salvo.
     * @return Resultado
     */
    Integer setInteractionItem(InteractionItemEntity entity);

    /**
     * Salva item a ser respondido
     *
     * @param entity Entidade do item a ser salvo.
     * @return Resultado
     */
    Observable<Integer> setInteractionItemAsync(InteractionItemEntity entity);

    /**
     * Remover de forma permanente a resposta do item informado.
     *
     * @param idInteractionItem parâmetro para identificar o item cuja resposta será deletada
     * @return Resultado da remoção
     */
    Integer delete(int idInteractionItem);

    /**
     * Remover de forma permanente a resposta do item informado.
     *
     * @param idInteractionItem parâmetro para identificar o item cuja resposta será deletada
     * @return Resultado da remoção
     */
    Observable<Integer> deleteAsync(int idInteractionItem);
}
