/*
 * Links an AudioView to the document stored for one interaction and one interaction model
 * document. create reads both entities from the view's arguments and must run before createPath,
 * loadDocument, setDocument or getNextSequence, which all dereference them. The presenter caches
 * at most one DocumentEntity: loadDocument fills it, setDocument inserts or updates it and
 * deleteDocument clears it, and that cache decides whether the next setDocument inserts or
 * updates. Document rows go through DocumentModel, and each new document is linked to the
 * interaction by an InteractionItemEntity written through InteractionItemModel.
 */
package com.telretor.foxinteraction.presenters.audio;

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
import com.telretor.foxinteraction.ui.views.AudioView;

import java.io.File;
import java.util.List;

public class AudioPresenterImpl implements AudioPresenter {

    private AudioView view;
    private InteractionEntity interactionEntity;
    private InteractionModelDocumentEntity interactionModelDocumentEntity;
    private DocumentEntity documentEntity;
    /**
     * Only stored and read through setFileLoaded and fileLoaded; nothing else in the presenter
     * changes it.
     */
    private boolean fileLoaded = false;

    private InteractionItemModel itemModel;
    private DocumentModel documentModel;

    public AudioPresenterImpl(AudioView view) {
        this.view = view;
        // Both models are built from the view's Context, so the view must already have one when
        // the presenter is constructed.
        itemModel = new InteractionItemModelImpl(view.getContext());
        documentModel = new DocumentModelImpl(view.getContext());
    }

    @Override
    public void create() {
        // Arguments are looked up by each class's simple name; a missing
        // InteractionModelDocumentEntity makes the next line throw NullPointerException.
        interactionEntity = (InteractionEntity) view.getArguments().getSerializable(InteractionEntity.class.getSimpleName());
        interactionModelDocumentEntity = (InteractionModelDocumentEntity) view.getArguments().getSerializable(InteractionModelDocumentEntity.class.getSimpleName());
        view.setTitle(interactionModelDocumentEntity.getDes());
        view.setObs(interactionModelDocumentEntity.getObs());
        view.textToSpeak();
        loadDocument();
    }

    @Override
    public String createPath() {
        // Builds the audio folder for the interaction's local id and creates any missing parent
        // folders; the path is returned whether or not mkdirs succeeded.
        File file = new File(Consts.Folders.Audio.FULL_PATH(interactionEntity.getIdInteractionLocal()));

        if ( !file.exists() )
            file.mkdirs();

        return file.getPath();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setView(Object o) {

    }

    @Override
    public boolean deleteDocument() {
        if (documentEntity != null) {
            // The linking interaction item is removed before the document row; the method returns
            // true whether or not a document was cached.
            itemModel.deleteInteractionItemByDocument(documentEntity);
            documentModel.deleteDocument(documentEntity);
            documentEntity = null;
        }
        return true;
    }

    @Override
    public void setFileLoaded(boolean loaded) {
        this.fileLoaded = loaded;
    }

    @Override
    public boolean fileLoaded() {
        return fileLoaded;
    }

    @Override
    public void loadDocument() {
        List<DocumentEntity> documentEntities = documentModel.getDocumentByIdInteractionAndIdInteractionModelDocument(
                interactionEntity.getIdInteractionLocal(),
                interactionModelDocumentEntity.getIdInteractionModelDocument()
        );

        // Only the first document found is kept; a null or empty result leaves documentEntity and
        // the view unchanged.
        if (documentEntities != null && documentEntities.size() > 0) {
            documentEntity = documentEntities.get(0);
            view.onLoadDocument(documentEntity);
        }
    }

    @Override
    public void setView(AudioView audioView) {
        this.view = audioView;
    }

    @Override
    public boolean setDocument(String observation, File document) {
        DocumentEntity entity = new DocumentEntity();

        entity.setIdDocumentType(interactionModelDocumentEntity.getIdDocumentType());
        entity.setIdInteractionModelDocument(interactionModelDocumentEntity.getIdInteractionModelDocument());
        entity.setFilePath(document.getPath());
        entity.setObs(observation);

        // With a cached document the new values overwrite it under the same id and no new
        // interaction item is written; success means updDocument reported at least one row.
        if (documentEntity != null) {
            entity.setIdDocument(documentEntity.getIdDocument());
            return documentModel.updDocument(entity) > 0;
        }

        int id = documentModel.setDocument(entity);
        entity.setIdDocument(id);

        InteractionItemEntity itemEntity = new InteractionItemEntity();
        itemEntity.setIdInteractionLocal(interactionEntity.getIdInteractionLocal());
        // The item points at the document through the document system table id and the new
        // document id.
        itemEntity.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT);
        itemEntity.setIdRegister(id);
        itemEntity.setHash(HashUtils.generateHash(view.getContext()));
        long genId = itemModel.setInteractionItem(itemEntity);

        // Cached before the result check, so any later setDocument call takes the update branch.
        documentEntity = entity;

        // True only if both ids are positive, e.g. document id 12 with item id 0 gives false.
        return id > 0 && genId > 0;
    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getNextSequence() {
        InteractionModelQuestionOptionSequenceModel sequenceModel = new InteractionModelQuestionOptionSequenceModelImpl(view.getContext());

        // Without a sequence flow null is returned; otherwise the next sequence is looked up from
        // that flow within the same interaction model.
        if (interactionModelDocumentEntity.getSequenceFlow() != null)
            return sequenceModel.getNextSequenceByOrigin(interactionModelDocumentEntity.getSequenceFlow(), interactionModelDocumentEntity.getIdInteractionModel());

        return null;
    }

    @Override
    public void compressAudio(final File file) {

    }
}
