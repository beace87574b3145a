/*
 * Drives a question screen. On create it reads the interaction and question from the view's
 * arguments, then asynchronously loads the items already saved for that pair and, if there are
 * any, their responses, handing the question and then any saved answers to the view on the main
 * thread. Saving an answer first deletes the pair's existing items and responses, then writes each
 * response plus an item that points to it. The items found while loading are cached in a field so
 * the delete can skip a query. create must run before saving, deleting or the weight and origin
 * lookups, since those read the fields it fills.
 */
package com.telretor.foxinteraction.presenters.question;

import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModel;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModelImpl;
import com.telretor.foxinteraction.models.interactionmodelquestion.InteractionModelQuestionModel;
import com.telretor.foxinteraction.models.interactionmodelquestion.InteractionModelQuestionModelImpl;
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModel;
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModelImpl;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.util.HashUtils;
import com.telretor.foxinteraction.ui.views.QuestionView;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class QuestionPresenterImpl implements QuestionPresenter {

    private static final String TAG = QuestionPresenterImpl.class.getSimpleName();

    /**
     * Handles of the async loads, kept so destroy can cancel them.
     */
    private Subscription loadQuestionSubscription = null,
            loadResponseSubscription = null,
            loadInteractionItemSubscription = null;

    private QuestionView view;

    private InteractionModelQuestionModel interactionModelQuestionModel = null;
    private InteractionModelQuestionOptionSequenceModel interactionModelQuestionOptionSequenceModel = null;
    private InteractionItemResponseModel interactionItemResponseModel = null;

    /**
     * Filled by create from the view's arguments; the save, delete and weight and origin lookups
     * read its ids.
     */
    private InteractionModelQuestionEntity interactionModelQuestionEntity = null;
    /**
     * Set only when the response load finds at least one response.
     */
    private List<InteractionItemResponseEntity> interactionItemResponseEntities = null;
    /**
     * Items saved for this interaction and question, cached by the load or by delResponses' own
     * query, and set back to null after every delete.
     */
    private List<InteractionItemEntity> interactionItemEntities = null;

    private InteractionEntity interactionEntity = null;

    /**
     * Each model is built with the context of the view given here; setView later replaces only the
     * view, not the models' context.
     */
    public QuestionPresenterImpl(QuestionView view) {
        this.view = view;
        interactionItemResponseModel = new InteractionItemResponseModelImpl(view.getContext());
        interactionModelQuestionModel = new InteractionModelQuestionModelImpl(view.getContext());
        interactionModelQuestionOptionSequenceModel = new InteractionModelQuestionOptionSequenceModelImpl(view.getContext());
    }

    @Override
    public void create() {
        // Both must be set before loadInteractionItem, which passes their ids to the query.
        interactionEntity = getInteractionEntity();
        interactionModelQuestionEntity = getInteractionModelQuestionEntity();

        loadInteractionItem();
    }

    @Override
    public void destroy() {
        // Cancelling stops a pending load from calling back into a view that is being destroyed.
        if (loadQuestionSubscription != null && !loadQuestionSubscription.isUnsubscribed()) {
            loadQuestionSubscription.unsubscribe();
        }

        if (loadResponseSubscription != null && !loadResponseSubscription.isUnsubscribed()) {
            loadResponseSubscription.unsubscribe();
        }

        if (loadInteractionItemSubscription != null && !loadInteractionItemSubscription.isUnsubscribed()) {
            loadInteractionItemSubscription.unsubscribe();
        }

    }

    @Override
    public void setView(Object view) {
        // Passing anything other than a QuestionView throws ClassCastException.
        this.view = (QuestionView) view;
    }

    @Override
    public InteractionEntity getInteractionEntity() {
        // The key is the class's simple name, so whoever builds the arguments must use the same
        // key; if the key is absent the bundle yields null.
        return (InteractionEntity) view.getArguments().getSerializable(InteractionEntity.class.getSimpleName());
    }

    @Override
    public boolean setResponse(List<InteractionItemResponseEntity> interactionItemResponseEntityList) {
        // Replaces rather than adds: the pair's previous items and responses are deleted first, so
        // an empty list just clears the saved answer.
        delResponses(interactionItemEntities);
        for (InteractionItemResponseEntity interactionItemResponseEntity : interactionItemResponseEntityList) {
            // Stamps each response with the current question so it is stored under it.
            interactionItemResponseEntity.setIdInteractionModelQuestion(interactionModelQuestionEntity.getIdInteractionModelQuestion());

            InteractionItemEntity interactionItemEntity = new InteractionItemEntity();
            // Each item gets its own generated hash and points to the interaction being filled.
            interactionItemEntity.setHash(HashUtils.generateHash(view.getContext()));
            interactionItemEntity.setIdInteractionLocal(interactionEntity.getIdInteractionLocal());
            // The id returned by saving the response becomes the item's register id, which
            // delResponses later uses to delete that response.
            interactionItemEntity.setIdRegister(interactionItemResponseModel.setInteractionItemResponse(interactionItemResponseEntity));
            // Marks the item as referring to the question table, narrowing the constant to int.
            interactionItemEntity.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_QUESTION);
            interactionItemResponseModel.setInteractionItem(interactionItemEntity);
        }
        // Returns true on every path that does not throw.
        return true;
    }

    @Override
    public boolean setResponse(InteractionItemResponseEntity interactionItemResponseEntity) {
        delResponses(interactionItemEntities);
        // The same save as the list overload, done for a single response.
        interactionItemResponseEntity.setIdInteractionModelQuestion(interactionModelQuestionEntity.getIdInteractionModelQuestion());

        InteractionItemEntity interactionItemEntity = new InteractionItemEntity();
        interactionItemEntity.setHash(HashUtils.generateHash(view.getContext()));
        interactionItemEntity.setIdInteractionLocal(interactionEntity.getIdInteractionLocal());
        interactionItemEntity.setIdRegister(interactionItemResponseModel.setInteractionItemResponse(interactionItemResponseEntity));
        interactionItemEntity.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_QUESTION);
        interactionItemResponseModel.setInteractionItem(interactionItemEntity);
        return true;
    }

    public InteractionModelQuestionOptionSequenceEntity getSequenceByQuestionOption(int idQuestionOption) {
        // Needs only the option id and the model built in the constructor, so it does not depend
        // on create.
        return interactionModelQuestionOptionSequenceModel.getNextSequenceByOption(idQuestionOption);
    }

    public InteractionModelQuestionOptionSequenceEntity getSequenceBySumWeight(int weight) {
        // Scoped to the current question's id.
        return interactionModelQuestionOptionSequenceModel
                .getNextSequenceBySumWeightSequence(
                        weight, interactionModelQuestionEntity.getIdInteractionModelQuestion());
    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getSequenceByOrigin(int idOriginSequence) {
        // Scoped by the question's interaction model id, not by the question id as the weight
        // lookup is.
        return interactionModelQuestionOptionSequenceModel
                .getNextSequenceByOrigin(
                        idOriginSequence, interactionModelQuestionEntity.getIdInteractionModel());
    }

    @Override
    public InteractionModelQuestionEntity getInteractionModelQuestionEntity() {
        // Read with the same simple-name key convention as getInteractionEntity.
        return (InteractionModelQuestionEntity)
                view.getArguments().getSerializable(InteractionModelQuestionEntity.class.getSimpleName());

    }

    /**
     * The view is told the question is loaded only after the saved items are known or their query
     * fails. Items are cached so a later delete can reuse them without querying again.
     */
    private void loadInteractionItem() {
        loadInteractionItemSubscription = interactionItemResponseModel
                .getInteractionItemByIdInteractionAndQuestionAsync(
                        interactionEntity.getIdInteractionLocal(),
                        interactionModelQuestionEntity.getIdInteractionModelQuestion())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interactionItemEntities -> {
                    // No saved items means nothing to restore, so only the question is shown and
                    // the response query is skipped.
                    if (interactionItemEntities.isEmpty()) {
                        view.onQuestionLoaded(getInteractionModelQuestionEntity());
                    } else {
                        // Cached for delResponses before the responses are loaded.
                        this.interactionItemEntities = interactionItemEntities;
                        loadInteractionItemResponse(
                                interactionEntity.getIdInteractionLocal(),
                                interactionModelQuestionEntity.getIdInteractionModelQuestion());
                    }
                }, error -> {
                    // Without the saved items the question is still shown, without answers.
                    error.printStackTrace();
                    view.onQuestionLoaded(getInteractionModelQuestionEntity());
                });
    }

    /**
     * Second loading step: fetches the responses saved for the pair and, on the main thread, shows
     * the question followed by them.
     */
    private void loadInteractionItemResponse(int idInteractionLocal, int idInteractionModelQuestion) {
        loadResponseSubscription = interactionItemResponseModel
                .getInteractionItemResponsesByIdInteractionAndQuestionAsync(idInteractionLocal, idInteractionModelQuestion)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interactionItemResponseEntities -> {
                    // Items without any responses still show the question alone.
                    if (interactionItemResponseEntities.isEmpty()) {
                        view.onQuestionLoaded(getInteractionModelQuestionEntity());
                    } else {
                        this.interactionItemResponseEntities = interactionItemResponseEntities;
                        // The question is delivered before the answers, the same first call as in
                        // the empty case.
                        view.onQuestionLoaded(getInteractionModelQuestionEntity());
                        view.onResponseLoaded(interactionItemResponseEntities);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void delResponses() {
        // Uses the cache from loading, or queries the items if the cache is empty.
        delResponses(interactionItemEntities);
    }

    /**
     * If nothing is cached, for example when the async load has not finished yet, the items are
     * queried synchronously and deleted. The cache is then dropped, since those rows are gone, so
     * the next delete queries the items saved since.
     */
    private void delResponses(List<InteractionItemEntity> interactionItemEntities) {
        // Also taken when the cached list is empty, so an empty cache triggers the same query as a
        // null one.
        if (interactionItemEntities == null || interactionItemEntities.isEmpty()) {
            // A blocking query that runs on the calling thread.
            this.interactionItemEntities = interactionItemResponseModel.getInteractionItemByIdInteractionAndQuestion(
                    interactionEntity.getIdInteractionLocal(),
                    interactionModelQuestionEntity.getIdInteractionModelQuestion());
            if (this.interactionItemEntities != null && !this.interactionItemEntities.isEmpty()) {
                for (InteractionItemEntity interactionItemEntity : this.interactionItemEntities) {
                    // Each item's row is removed by its local id, and the response it points to by
                    // its register id.
                    interactionItemResponseModel.delInteractionItem(interactionItemEntity.getIdInteractionItemLocal());
                    interactionItemResponseModel.delInteractionItemResponse(interactionItemEntity.getIdRegister());
                }
            }
        } else {
            for (InteractionItemEntity interactionItemEntity : interactionItemEntities) {
                interactionItemResponseModel.delInteractionItem(interactionItemEntity.getIdInteractionItemLocal());
                interactionItemResponseModel.delInteractionItemResponse(interactionItemEntity.getIdRegister());
            }
        }
        this.interactionItemEntities = null;
    }
}
