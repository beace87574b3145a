/*
 * Presenter for a screen that captures one photo document for an interaction. create reads the
 * interaction and document-model entities from the view's arguments, fills the title and
 * observations, then loads any stored document. setDocument either inserts a document plus an
 * interaction item that links it to the interaction, or updates the stored one, and deleteDocument
 * removes both. compressImage recompresses the picture file in the background.
 */
package com.telretor.foxinteraction.presenters.photo;

import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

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
import com.telretor.foxinteraction.system.util.BitmapUtils;
import com.telretor.foxinteraction.system.util.HashUtils;
import com.telretor.foxinteraction.system.util.RxUtils;
import com.telretor.foxinteraction.ui.views.PhotoView;

import java.io.File;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoPresenterImpl implements PhotoPresenter
{
    public static String TAG = PhotoPresenterImpl.class.getSimpleName();

    private PhotoView view;
    private DocumentModel documentModel;
    private InteractionEntity interactionEntity;
    private InteractionModelDocumentEntity interactionModelDocumentEntity;
    /**
     * Stored document for this interaction and document model; null makes setDocument insert,
     * non-null makes it update.
     */
    private DocumentEntity documentEntity;
    private InteractionItemModel itemModel;
    private Subscription resizeBitmapSubscription;
    /**
     * Changed only through setFileLoaded; no other method here reads or writes it.
     */
    private boolean fileLoaded = false;

    public PhotoPresenterImpl(PhotoView photoView)
    {
        this.view = photoView;
        this.itemModel = new InteractionItemModelImpl(photoView.getContext());
        this.documentModel = new DocumentModelImpl(photoView.getContext());
    }

    @Override
    public void setView(Object view)
    {

    }

    @Override
    public void create()
    {
        // Both entities are read under their simple class names, and later methods dereference
        // them, so create must run first.
        this.interactionEntity = (InteractionEntity) view.getArguments().getSerializable(InteractionEntity.class.getSimpleName());
        this.interactionModelDocumentEntity = (InteractionModelDocumentEntity) view.getArguments().getSerializable(InteractionModelDocumentEntity.class.getSimpleName());
        view.setTitle(this.interactionModelDocumentEntity.getDes());
        view.setObs(this.interactionModelDocumentEntity.getObs());
        view.textToSpeak();
        loadDocument();
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public String createPath()
    {
        // One folder per local interaction id; mkdirs also creates missing parent folders.
        File file = new File(Consts.Folders.Photo.FULL_PATH(interactionEntity.getIdInteractionLocal()));

        if (!file.exists())
        {
            file.mkdirs();
        }
        return file.getPath();
    }

    @Override
    public boolean deleteDocument()
    {
        if (this.documentEntity != null)
        {
            // Items that point at the document are removed before the document itself. The field
            // is then cleared so a later setDocument inserts again. With nothing loaded, the
            // method does nothing and still returns true.
            itemModel.deleteInteractionItemByDocument(documentEntity);
            documentModel.deleteDocument(documentEntity);
            this.documentEntity = null;
        }

        return true;
    }

    @Override
    public void setFileLoaded(boolean fileLoaded)
    {
        this.fileLoaded = fileLoaded;
    }

    @Override
    public boolean fileLoaded()
    {
        return fileLoaded;
    }

    @Override
    public InteractionModelDocumentEntity getInteractionModelDocumentEntity()
    {
        return interactionModelDocumentEntity;
    }

    @Override
    public void loadDocument()
    {
        List<DocumentEntity> documentEntities = documentModel.getDocumentByIdInteractionAndIdInteractionModelDocument(interactionEntity.getIdInteractionLocal(), interactionModelDocumentEntity.getIdInteractionModelDocument());

        // Only the first match is used; with none, the view is not notified and documentEntity
        // keeps its previous value.
        if (documentEntities != null && documentEntities.size() > 0)
        {
            this.documentEntity = documentEntities.get(0);
            view.onLoadDocument(documentEntity);
        }
    }

    @Override
    public void setView(PhotoView photoView)
    {
        this.view = photoView;
    }

    @Override
    public void compressImage(File file)
    {
        // Unsubscribing the previous run stops its result from being delivered, so only the latest
        // compression reports.
        if (resizeBitmapSubscription != null && !resizeBitmapSubscription.isUnsubscribed())
        {
            resizeBitmapSubscription.unsubscribe();
        }
        // Quality is 80 plus the stored "sb_quality_image" preference, or plus the default
        // constant if it is unset; for example, a stored 15 gives 95. The bitmap is decoded from
        // the file path and passed along with the same file.
        resizeBitmapSubscription = RxUtils.makeObservable(() -> BitmapUtils.compressImage(new BitmapDrawable(view.getContext().getResources(), file.getAbsolutePath()).getBitmap(), file, 80 + PreferenceManager.getDefaultSharedPreferences(view.getContext()).getInt("sb_quality_image", Consts.Settings.PHOTO_QUALITY_PERCENTAGE_DEFAULT)))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(System.out::print, Throwable::printStackTrace);
    }

    @Override
    public boolean setDocument(String obs, File file)
    {
        DocumentEntity documentEntity = new DocumentEntity();
        documentEntity.setIdDocumentType(interactionModelDocumentEntity.getIdDocumentType());
        documentEntity.setIdInteractionModelDocument(interactionModelDocumentEntity.getIdInteractionModelDocument());
        documentEntity.setFilePath(file.getPath());
        documentEntity.setObs(obs);

        // A loaded document keeps its id and is updated, which counts as success when at least one
        // row changed.
        if (this.documentEntity != null)
        {
            documentEntity.setIdDocument(this.documentEntity.getIdDocument());
            return documentModel.updDocument(documentEntity) > 0;
        }
        else
        {
            // The generated document id is stored on the entity and becomes the register id of a
            // new interaction item, tagged with the document system table and a fresh hash.
            int idDocument = documentModel.setDocument(documentEntity);
            documentEntity.setIdDocument(idDocument);

            InteractionItemEntity itemEntity = new InteractionItemEntity();
            itemEntity.setIdInteractionLocal(interactionEntity.getIdInteractionLocal());
            itemEntity.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT);
            itemEntity.setIdRegister(idDocument);
            itemEntity.setHash(HashUtils.generateHash(view.getContext()));
            long idItem = itemModel.setInteractionItem(itemEntity);
            this.documentEntity = documentEntity;
            // Success needs both ids to be positive; for example, document 12 with item 0 returns
            // false.
            return idDocument > 0 && idItem > 0;
        }
    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getNextSequence()
    {
        InteractionModelQuestionOptionSequenceModel interactionModelQuestionOptionSequenceModel = new InteractionModelQuestionOptionSequenceModelImpl(view.getContext());

        // Without a sequence flow, null is returned; otherwise the next sequence is looked up by
        // that origin within the interaction model.
        if (interactionModelDocumentEntity.getSequenceFlow() != null)
        {
            return interactionModelQuestionOptionSequenceModel.getNextSequenceByOrigin(interactionModelDocumentEntity.getSequenceFlow(), interactionModelDocumentEntity.getIdInteractionModel());
        }

        return null;
    }

}
