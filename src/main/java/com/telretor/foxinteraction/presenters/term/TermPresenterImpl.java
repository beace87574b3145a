/*
 * Fills a term document's HTML template with the interaction's answers, dates, user, identifiers
 * and address, shows it, and records the signed document for the interaction. create() reads the
 * interaction and the template from the view's arguments, fills and displays the text, restores
 * the raw template, and looks up any document already stored. saveSignature() writes the signature
 * bitmap as a JPEG off the main thread and hands the resulting path to the view. setDocument()
 * stores a path as a new or updated document row. The html and documentEntity fields are the state
 * these calls share.
 */
package com.telretor.foxinteraction.presenters.term;

import android.graphics.Bitmap;

import com.telretor.foxinteraction.entities.system.address.AddressEntity;
import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.entities.system.questionwithresponse.QuestionWithResponseEntity;
import com.telretor.foxinteraction.models.address.AddressModel;
import com.telretor.foxinteraction.models.address.AddressModelImpl;
import com.telretor.foxinteraction.models.document.DocumentModel;
import com.telretor.foxinteraction.models.document.DocumentModelImpl;
import com.telretor.foxinteraction.models.interaction.InteractionModel;
import com.telretor.foxinteraction.models.interaction.InteractionModelImpl;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModel;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModelImpl;
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModel;
import com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceModelImpl;
import com.telretor.foxinteraction.models.user.UserModel;
import com.telretor.foxinteraction.models.user.UserModelImpl;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.util.DateUtils;
import com.telretor.foxinteraction.system.util.HashUtils;
import com.telretor.foxinteraction.system.util.RxUtils;
import com.telretor.foxinteraction.system.util.TextUtils;
import com.telretor.foxinteraction.ui.views.TermView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TermPresenterImpl implements TermPresenter {

    private final static String TAG = TermPresenterImpl.class.getSimpleName();

    private TermView view;
    private InteractionEntity interactionEntity;
    /**
     * Template entity from the view's arguments; its html is overwritten while the term is filled
     * and set back from the html field afterwards.
     */
    private InteractionModelDocumentEntity interactionModelDocumentEntity;
    /**
     * The document row already stored for this interaction and template, or null; a non-null value
     * makes setDocument() update instead of insert.
     */
    private DocumentEntity documentEntity;
    /**
     * Set and read through setFileLoaded() and fileLoaded(); this class itself never acts on it.
     */
    private boolean fileLoaded = false;

    private InteractionModel interactionModel;
    private InteractionItemModel itemModel;
    private DocumentModel documentModel;
    private AddressModel addressModel;

    /**
     * Unfilled copy of the template HTML, kept so the entity can be given its placeholders back
     * after the filled text has been shown.
     */
    private String html;

    /**
     * Every model is built from the view's context, so the view must already supply a context when
     * the presenter is constructed.
     */
    public TermPresenterImpl(TermView view) {
        this.view = view;
        interactionModel = new InteractionModelImpl(view.getContext());
        itemModel = new InteractionItemModelImpl(view.getContext());
        documentModel = new DocumentModelImpl(view.getContext());
        addressModel = new AddressModelImpl(view.getContext());
    }

    @Override
    public void create() {
        // Both entities are read from the view's arguments under their class simple names;
        // interactionEntity is used below without a null check, so the arguments must contain it.
        interactionEntity = (InteractionEntity) view.getArguments().getSerializable(InteractionEntity.class.getSimpleName());
        interactionModelDocumentEntity  = (InteractionModelDocumentEntity)view.getArguments().getSerializable(InteractionModelDocumentEntity.class.getSimpleName());

        // Keeps the raw template before setTermValues overwrites the entity's html with filled-in
        // values.
        if (interactionModelDocumentEntity != null && interactionModelDocumentEntity.getHtml() != null)
            html = interactionModelDocumentEntity.getHtml();

        // Fills the entity's html in place, using the stored answers for this interaction.
        setTermValues(interactionModel.getAllQuestionWithResponseByIdInteraction(interactionEntity.getIdInteractionLocal()));
        view.setTitle(interactionModelDocumentEntity.getDes());
        view.setObs(interactionModelDocumentEntity.getObs());
        // The view receives the filled HTML, since setTermValues has just replaced the
        // placeholders in the entity.
        view.setTerm(interactionModelDocumentEntity, interactionModelDocumentEntity.getHtml());

        // Puts the unfilled template back, so the entity passed around later holds placeholders
        // rather than this interaction's values.
        if (interactionModelDocumentEntity != null && interactionModelDocumentEntity.getHtml() != null)
            interactionModelDocumentEntity.setHtml(html);

        // Runs after the term is shown, so a previously saved document, if any, is handed to the
        // view and remembered for setDocument().
        loadDocument();
        view.textToSpeak();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setView(Object view) {

    }

    @Override
    public void saveSignature(Bitmap bitmap) {
        // A null bitmap is ignored: nothing is written and onItemSaved is not called.
        if (bitmap != null) {
            RxUtils.makeObservable(() -> {

                // The folder is specific to the interaction, and the file name is a generated hash
                // plus .jpg.
                String pathFolder = Consts.Folders.Term.FULL_PATH(interactionEntity.getIdInteractionLocal());
                String namePhoto = HashUtils.generateHash(view.getContext()) + ".jpg";

                File path = new File(pathFolder);

                // Nested if without braces: a missing folder is created; if creation fails, the
                // stored document's path is returned instead of a new one; otherwise the file name
                // is appended to the folder path.
                if (!path.exists())
                    if (path.mkdirs())
                        pathFolder += File.separator + namePhoto;
                    else
                        return documentEntity.getFilePath();
                else
                    pathFolder += File.separator + namePhoto;

                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(pathFolder);
                    // On a failed compress the new path is still returned, so the callback can
                    // receive a path with no valid image behind it. A file that cannot be opened
                    // returns null, which the view takes as a failed save.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, Consts.Settings.PHOTO_QUALITY_PERCENTAGE_DEFAULT, out))
                        return pathFolder;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The stream is closed whether compress succeeded or failed; it stays null,
                    // and is skipped, when the file could not be opened.
                    if (out != null)
                        out.close();
                }
                // On success the full path of the new JPEG is what view.onItemSaved receives.
                return pathFolder;
            }).subscribeOn(Schedulers.computation()) // running in other thread (background)
                    .observeOn(AndroidSchedulers.mainThread()) // run in UI
                    .subscribe(view::onItemSaved); // call the onItemSaved
        }
    }

    @Override
    public void setFileLoaded(boolean fileLoaded) {
        this.fileLoaded = fileLoaded;
    }

    @Override
    public InteractionModelDocumentEntity getInteractionModelDocumentEntity() {
        return interactionModelDocumentEntity;
    }

    @Override
    public boolean fileLoaded() {
        return fileLoaded;
    }

    /**
     * Takes only the first matching document for this interaction and template; with none found,
     * documentEntity keeps its value and the view is not told of any file.
     */
    public void loadDocument() {
        List<DocumentEntity> documents = documentModel.getDocumentByIdInteractionAndIdInteractionModelDocument(interactionEntity.getIdInteractionLocal(), interactionModelDocumentEntity.getIdInteractionModelDocument());
        if (documents != null && documents.size() > 0) {
            documentEntity = documents.get(0);
            view.onLoadDocument(documentEntity.getFilePath());
        }
    }

    @Override
    public boolean setDocument(String filePath) {
        // The new entity carries the template's document type and id plus the given path; its own
        // id is set below, depending on whether a row already exists.
        DocumentEntity entity = new DocumentEntity();
        entity.setIdDocumentType(interactionModelDocumentEntity.getIdDocumentType());
        entity.setIdInteractionModelDocument(interactionModelDocumentEntity.getIdInteractionModelDocument());
        entity.setFilePath(filePath);

        // Update branch: reuses the stored id, so two setDocument calls on one presenter insert
        // once and then update; success means at least one row changed.
        if (documentEntity != null) {
            entity.setIdDocument(documentEntity.getIdDocument());
            return documentModel.updDocument(entity) > 0;
        } else {
            // Insert branch: the new document is also linked to the interaction through an
            // interaction item that points at the document system table and the new id.
            int idDocument = documentModel.setDocument(entity);
            entity.setIdDocument(idDocument);

            InteractionItemEntity itemEntity = new InteractionItemEntity();
            itemEntity.setIdInteractionLocal(interactionEntity.getIdInteractionLocal());
            itemEntity.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT);
            itemEntity.setIdRegister(idDocument);
            itemEntity.setHash(HashUtils.generateHash(view.getContext()));
            long idInteractionItem = itemModel.setInteractionItem(itemEntity);
            // Remembered so the next call takes the update branch.
            documentEntity = entity;
            // True only when both inserts returned positive ids, e.g. document 12 and item 40 give
            // true, while a document id of 0 gives false.
            return idDocument > 0 && idInteractionItem > 0;
        }
    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getNextSequence() {
        InteractionModelQuestionOptionSequenceModel model = new InteractionModelQuestionOptionSequenceModelImpl(view.getContext());
        // Without a sequence flow there is no next step and null is returned.
        if (interactionModelDocumentEntity.getSequenceFlow() != null) {
            // Puts the unfilled template into the entity again before the next step is looked up.
            interactionModelDocumentEntity.setHtml(html);
            // The next step is found from the flow origin within the same interaction model.
            return model.getNextSequenceByOrigin(interactionModelDocumentEntity.getSequenceFlow(), interactionModelDocumentEntity.getIdInteractionModel());
        }
        return null;
    }

    /**
     * Replaces {{...}} placeholders in the entity's html in a fixed order: question answers first,
     * then date parts, the signature mark, the logged-in user, identifiers and the planned
     * address. Because answers go first, a question described as day would fill {{day}} before the
     * date value could.
     */
    private void setTermValues(List<QuestionWithResponseEntity> questionWithResponseEntities) {
        UserModel userModel = new UserModelImpl(view.getContext());
        Preferences preferences = new Preferences("session", view.getContext());
        // The user id comes from the session preferences; the user found for it supplies the text
        // for {{user_online}}.
        Integer idUser = preferences.getInt("idUser");
        for (QuestionWithResponseEntity entity :
                questionWithResponseEntities) {
            // Each question's description is the placeholder name; e.g. a question described as
            // color and answered blue turns {{color}} into blue.
            interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters(entity.getDesQuestion()), entity.getDesResponse()));
        }
        interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("day"), DateUtils.getDay()));
        interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("month"), DateUtils.getMonth()));
        interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("year"), DateUtils.getYear()));
        // {{date}} is built as day/month/year with the numeric month, while {{month}} above uses
        // DateUtils.getMonth().
        interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("date"), DateUtils.getDay() + "/" + DateUtils.getNumberMonth() + "/" + DateUtils.getYear()));
        // The signature placeholder is removed, leaving empty text where it stood.
        interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("signature"), ""));
        interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("user_online"), userModel.getUserByIdLocal(idUser).getDes()));
        // Identifier placeholders are filled only for non-empty values; a null or empty identifier
        // leaves its placeholder in the text.
        if (interactionEntity.getIdentifierMain() != null && !interactionEntity.getIdentifierMain().isEmpty())
            interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("main_identifier"), interactionEntity.getIdentifierMain()));
        if (interactionEntity.getIdentifier2() != null && !interactionEntity.getIdentifier2().isEmpty()) {
            interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("second_identifier"), interactionEntity.getIdentifier2()));
        }
        if (interactionEntity.getIdentifier3() != null && !interactionEntity.getIdentifier3().isEmpty()) {
            interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("third_identifier"), interactionEntity.getIdentifier3()));
            // These two placeholders take the second identifier but are filled only when the third
            // identifier is present. The braces keep them apart: {{CPF DO RECEBEDOR}} does not
            // match inside the longer placeholder.
            interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("CPF DO RECEBEDOR"), interactionEntity.getIdentifier2()));
            interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("CPF DO RECEBEDOR PARA CANCELAMENTO"), interactionEntity.getIdentifier2()));
        }
        // With no planned address id, both address placeholders stay in the text.
        if (interactionEntity.getIdAddressPlanned() != null) {
            AddressEntity entity = addressModel.getAddressById(interactionEntity.getIdAddressPlanned());
            if (entity != null && entity.getCity() != null) {
                // A found address with a city fills {{planned_address}} from toString() and
                // {{planned_city}} from getAddressFormatted().
                interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("planned_address"), entity.toString()));
                interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("planned_city"), entity.getAddressFormatted()));
            }
            else {
                // With the address or its city missing, the address placeholder is cleared and the
                // city placeholder gets a fixed city name.
                interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("planned_address"), ""));
                interactionModelDocumentEntity.setHtml(TextUtils.replaceAll(interactionModelDocumentEntity.getHtml(), includeDelimiters("planned_city"), "Cabreúva"));
            }
        }
    }

    /**
     * Wraps a name in double braces, e.g. year becomes {{year}}.
     */
    private String includeDelimiters(String valor) {
        return "{{" + valor + "}}";
    }
}
