/*
 * Keeps one video document for each pair of interaction and model document, and keeps the screen
 * in step with it. create() reads the interaction and model-document entities from the view's
 * arguments, fills in the title and observation, and calls loadDocument(), which caches the first
 * stored match in documentEntity. That cached field decides what setDocument() does: when it is
 * absent, setDocument() inserts a document plus an interaction item that points at it; when it is
 * present, it updates the row under the same id. deleteDocument() removes both and clears the
 * cache, so the next save inserts again. create() must run first, because createPath,
 * loadDocument, setDocument and getNextSequence read the entities it sets.
 */
package com.telretor.foxinteraction.presenters.video;

import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.models.document.DocumentModel;
import com.telretor.foxinteraction.models.document.DocumentModelImpl;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModel;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModelImpl;
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModel;
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModelImpl;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.util.HashUtils;
import com.telretor.foxinteraction.ui.views.VideoView;

import java.io.File;
import java.util.List;

import rx.Subscription;

public class VideoPresenterImpl implements VideoPresenter {

    private DocumentModel documentModel;
    private InteractionItemModel itemModel;

    private VideoView view;
    private InteractionModelDocumentEntity interactionModelDocumentEntity;
    private InteractionEntity interactionEntity;
    /**
     * Document cached by loadDocument or setDocument. A null value means nothing is stored yet,
     * which makes setDocument insert instead of update.
     */
    private DocumentEntity documentEntity;
    /**
     * Only written and read through setFileLoaded and fileLoaded; nothing else in this class reads
     * it.
     */
    private boolean fileLoaded = false;

    public VideoPresenterImpl(VideoView view) {
        this.view = view;
        this.itemModel = new InteractionItemModelImpl(view.getContext());
        this.documentModel = new DocumentModelImpl(view.getContext());
    }

    /**
     * Resize Bitmap RxJava
     */
    private Subscription resizeBitmapSubscription;

    /**
     * Define name indicated in entity
     */
    @Override
    public void create() {
        // Arguments are keyed by each entity's simple class name. A missing model-document entry
        // leaves the field null, and the setTitle line below then throws.
        this.interactionEntity = (InteractionEntity) view.getArguments().getSerializable(InteractionEntity.class.getSimpleName());
        this.interactionModelDocumentEntity = (InteractionModelDocumentEntity) view.getArguments().getSerializable(InteractionModelDocumentEntity.class.getSimpleName());
        view.setTitle(interactionModelDocumentEntity.getDes());
        view.setObs(interactionModelDocumentEntity.getObs());

        view.textToSpeak();
        // Runs last because the lookup needs both entities read above.
        loadDocument();
    }

    @Override
    public void destroy() {

    }


    public void compressVideo(File input) {

    }


    @Override
    public String createPath() {
        // One folder for each local interaction id. mkdirs also creates missing parent folders,
        // and an existing folder is reused as it is.
        File file = new File(Consts.Folders.Video.FULL_PATH(interactionEntity.getIdInteractionLocal()));
        if (!file.exists())
            file.mkdirs();
        return file.getPath();
    }

    @Override
    public boolean deleteDocument() {
        // Without a cached document nothing is deleted, so a second call does nothing, and the
        // method reports true either way.
        if (documentEntity != null) {
            // The interaction items tied to the document are removed first, then the document row
            // itself.
            itemModel.deleteInteractionItemByDocument(documentEntity);
            documentModel.deleteDocument(documentEntity);

            // Clearing the cache makes the next setDocument insert a new document rather than
            // update the deleted one.
            documentEntity = null;
        }
        return true;
    }

    @Override
    public void setFileLoaded(boolean fileLoaded) {
        this.fileLoaded = fileLoaded;
    }

    @Override
    public boolean fileLoaded() {
        return fileLoaded;
    }

    @Override
    public void loadDocument() {
        List<DocumentEntity> documents = documentModel.getDocumentByIdInteractionAndIdInteractionModelDocument(
                interactionEntity.getIdInteractionLocal(),
                interactionModelDocumentEntity.getIdInteractionModelDocument());
        // A null or empty result leaves documentEntity as it was and the view is not notified.
        // With several matches only the first is used.
        if (documents != null && documents.size() > 0) {
            documentEntity = documents.get(0);
            view.onLoadDocument(documentEntity);
        }
    }


    @Override
    public void setView(VideoView view) {
        this.view = view;
    }

    @Override
    public boolean setDocument(String obsInput, File input) {
        // A fresh entity is built on every call from the model document, the file path and the
        // observation text. Only its id depends on the branch below.
        DocumentEntity documentEntity = new DocumentEntity();
        documentEntity.setIdDocumentType(interactionModelDocumentEntity.getIdDocumentType());
        documentEntity.setIdInteractionModelDocument(interactionModelDocumentEntity.getIdInteractionModelDocument());
        documentEntity.setFilePath(input.getPath());
        documentEntity.setObs(obsInput);

        int responseDocument;
        long responseInteractionItem;
        // Update branch: the new entity takes the cached id, so the stored row is overwritten and
        // no extra interaction item is created. Success means updDocument returned a positive
        // count.
        if (this.documentEntity != null) {
            documentEntity.setIdDocument(this.documentEntity.getIdDocument());
            responseDocument = documentModel.updDocument(documentEntity);
            if (responseDocument > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // Insert branch: the value returned by setDocument becomes both the document id and
            // the item's register id; for example, a return of 42 links the item to document 42.
            responseDocument = documentModel.setDocument(documentEntity);
            documentEntity.setIdDocument(responseDocument);

            InteractionItemEntity interactionItemEntity = new InteractionItemEntity();
            interactionItemEntity.setIdInteractionLocal(interactionEntity.getIdInteractionLocal());
            // Marks the item as belonging to the document table, narrowing the constant to int.
            interactionItemEntity.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT);
            interactionItemEntity.setIdRegister(responseDocument);
            interactionItemEntity.setHash(HashUtils.generateHash(view.getContext()));
            responseInteractionItem = itemModel.setInteractionItem(interactionItemEntity);

            // Cached before the result is checked, so later calls update this entity and
            // deleteDocument can remove it.
            this.documentEntity = documentEntity;

            // True only when the document insert and the item insert both returned positive
            // values.
            if (responseDocument > 0 && responseInteractionItem > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getNextSequence() {
        InteractionModelQuestionOptionSequenceModel model = new InteractionModelQuestionOptionSequenceModelImpl(view.getContext());
        // A model document with no sequence flow has no follow-up step, so null is returned.
        if (interactionModelDocumentEntity.getSequenceFlow() != null) {
            return model.getNextSequenceByOrigin(
                    interactionModelDocumentEntity.getSequenceFlow(),
                    interactionModelDocumentEntity.getIdInteractionModel());
        }
        return null;
    }

    @Override
    public void setView(Object o) {

    }

}
