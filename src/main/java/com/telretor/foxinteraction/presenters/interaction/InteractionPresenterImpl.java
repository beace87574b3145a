/*
 * Runs one interaction screen, from start to finish. create() starts location updates and reads
 * the "activity_origin" intent extra. It then either inserts a new paused interaction and reloads
 * it, or loads an existing one by its local id. Loading is a chain: the interaction row, then its
 * model, then one ordered list of document and question fragments, then a header, title and icon
 * for the view. Later calls from the view (finish, abort, pause, started) change the shared
 * interactionEntity, save it and answer through view callbacks on the main thread. Each async
 * chain's Subscription is kept in a field so destroy() can cancel it.
 */
package com.telretor.foxinteraction.presenters.interaction;

import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.database.tables.InteractionTable;
import com.telretor.foxinteraction.entities.system.documentandquestion.DocumentAndQuestionEntity;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.models.interaction.InteractionModel;
import com.telretor.foxinteraction.models.interaction.InteractionModelImpl;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModel;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModelImpl;
import com.telretor.foxinteraction.models.interactionmodel.InteractionModelModel;
import com.telretor.foxinteraction.models.interactionmodel.InteractionModelModelImpl;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.util.BitmapUtils;
import com.telretor.foxinteraction.system.util.DateUtils;
import com.telretor.foxinteraction.system.util.GPSUtils;
import com.telretor.foxinteraction.system.util.HashUtils;
import com.telretor.foxinteraction.system.util.RxUtils;
import com.telretor.foxinteraction.ui.activities.HomeActivity;
import com.telretor.foxinteraction.ui.activities.InteractionActivity;
import com.telretor.foxinteraction.ui.activities.InteractionModelActivity;
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction;
import com.telretor.foxinteraction.ui.fragments.interaction.AudioFragment;
import com.telretor.foxinteraction.ui.fragments.interaction.PhotoFragment;
import com.telretor.foxinteraction.ui.fragments.interaction.QuestionFragment;
import com.telretor.foxinteraction.ui.fragments.interaction.TermFragment;
import com.telretor.foxinteraction.ui.fragments.interaction.VideoFragment;
import com.telretor.foxinteraction.ui.views.InteractionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also acts as the GPSUtils listener, so location fixes pass through onLocationChanged to the
 * view.
 */
public class InteractionPresenterImpl implements InteractionPresenter, GPSUtils.Listener {

    public static final String TAG = InteractionPresenterImpl.class.getSimpleName();

    private InteractionView view = null;
    /**
     * Each field holds the latest subscription of one async chain. Running a chain again
     * overwrites its field, so destroy() only cancels the most recent one.
     */
    private Subscription deleteInteractionSubscription;
    private Subscription loadToolbarIconSubscription = null;
    private Subscription createInteractionSubscription = null;
    private Subscription selectInteractionSubscription = null;
    private Subscription updateInteractionSubscription = null;
    private Subscription selectInteractionModelSubscription = null;
    private Subscription pauseInteractionSubscription = null;
    private Subscription startedInteractionSubscription = null;

    /**
     * Item store for the interaction, used to set item statuses and to delete items on abort.
     */
    private InteractionItemModel interactionItemModel = null;

    /**
     * Store for interaction rows: insert, select, update and delete, both sync and async.
     */
    private InteractionModel interactionModel = null;
    private InteractionModelModel interactionModelModel = null;
    /**
     * The loaded interaction, shared by every later operation. It stays null until the
     * loadInteraction callback runs, and most public methods read it without a null check.
     */
    private InteractionEntity interactionEntity = null;
    /**
     * Model of the loaded interaction, set before loadFragments runs. The title, header and icon
     * builders read it.
     */
    private InteractionModelEntity interactionModelEntity = null;


    /**
     * Created in create(); getInteraction, getLocation and finishInteraction call it without a
     * null check, so create() must run first.
     */
    private GPSUtils gps = null;




    /**
     * Takes every collaborator as a parameter, so other model implementations can be passed in.
     */
    public InteractionPresenterImpl(InteractionView view, InteractionModel interactionModel, InteractionModelModel interactionModelModel, InteractionItemModel interactionItemModel) {
        this.view = view;
        this.interactionModel = interactionModel;
        this.interactionModelModel = interactionModelModel;
        this.interactionItemModel = interactionItemModel;
    }

    /**
     * Default wiring: every model is the concrete implementation built on the view's context.
     */
    public InteractionPresenterImpl(InteractionView view) {
        this(view, new InteractionModelImpl(view.getContext()), new InteractionModelModelImpl(view.getContext()), new InteractionItemModelImpl(view.getContext()));
    }

    @Override
    public void create() {
        // Location updates start before any loading, so a fix may already exist when the
        // interaction is finished.
        gps = new GPSUtils(view.getContext(), this);
        gps.start(2500L, 1.0F);

        // With no origin extra, nothing is loaded and interactionEntity stays null.
        if (getActivityOrigin() != null) {
            // Both the model-selection screen and another interaction screen lead to a new record
            // rather than reopening one.
            if (getActivityOrigin().equals(InteractionModelActivity.class.getSimpleName())
                    || getActivityOrigin().equals(InteractionActivity.class.getSimpleName())) {

                // A missing model id extra becomes -1; the identifier extras may be null.
                createInteraction(
                        view.getIntent().getIntExtra("id_interacao_modelo", -1),
                        view.getIntent().getStringExtra("identifier_main"),
                        view.getIntent().getStringExtra("identifier_2"),
                        view.getIntent().getStringExtra("identifier_3"));
            } else if (getActivityOrigin().equals(HomeActivity.class.getSimpleName())) {

                // The home screen reopens a saved interaction by its local id, or -1 if the extra
                // is missing.
                loadInteraction(
                        view.getIntent().getIntExtra("id_interacao_local", -1));
            }
        }
    }

    @Override
    public void requestProviderEnable() {
        // Only asks for the provider when location tracking exists and the provider is off.
        if (gps != null && !gps.isProviderEnabled()) {
            gps.requestProviderEnable();
        }
    }

    /**
     * Cancels every pending callback and stops the location updates so none of them reaches the
     * view after it is gone. Fields that were never assigned are still null and are skipped.
     */
    @Override
    public void destroy() {
        if (createInteractionSubscription != null && !createInteractionSubscription.isUnsubscribed()) createInteractionSubscription.unsubscribe();
        if (loadToolbarIconSubscription != null && !loadToolbarIconSubscription.isUnsubscribed()) loadToolbarIconSubscription.unsubscribe();
        if (selectInteractionModelSubscription != null && !selectInteractionModelSubscription.isUnsubscribed()) selectInteractionModelSubscription.unsubscribe();
        if (selectInteractionSubscription != null && !selectInteractionSubscription.isUnsubscribed()) selectInteractionSubscription.unsubscribe();
        if (updateInteractionSubscription != null && !updateInteractionSubscription.isUnsubscribed()) updateInteractionSubscription.unsubscribe();
        if (deleteInteractionSubscription != null && !deleteInteractionSubscription.isUnsubscribed()) deleteInteractionSubscription.unsubscribe();
        if (pauseInteractionSubscription != null && !pauseInteractionSubscription.isUnsubscribed()) pauseInteractionSubscription.unsubscribe();
        if (startedInteractionSubscription != null && !startedInteractionSubscription.isUnsubscribed()) startedInteractionSubscription.unsubscribe();
        if (gps != null) gps.stop();
    }

    @Override
    public void setView(Object view) {
        // The argument must be an InteractionView, or the cast throws ClassCastException.
        this.view = (InteractionView) view;
    }




    /**
     * Inserts the new record, then feeds the returned local id into loadInteraction, so new and
     * reopened interactions go through the same loading chain.
     */
    private void createInteraction(Integer idInteractionModel, String identifierMain, String identifier2, String identifier3) {
        InteractionEntity interactionEntity = new InteractionEntity();
        interactionEntity.setIdInteractionModel(idInteractionModel);
        interactionEntity.setIdentifierMain(identifierMain);
        interactionEntity.setIdentifier2(identifier2);
        interactionEntity.setIdentifier3(identifier3);
        interactionEntity.setDtInit(DateUtils.currentDate());
        interactionEntity.setIdExecutionUser(getIdUser());
        // A new interaction is saved as paused until the screen has loaded it.
        interactionEntity.setIdInteractionStatAndroid(InteractionTable.STAT_PAUSED);
        // The APP origin later makes abortInteraction delete the whole record instead of only its
        // items.
        interactionEntity.setOrigin(Consts.Interaction.Origin.APP);
        interactionEntity.setHash(HashUtils.generateHash(view.getContext()));

        createInteractionSubscription = interactionModel.setInteractionAsync(interactionEntity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(interactionLocal -> {
                // The id from the insert is narrowed to int before the row is read back.
                loadInteraction(interactionLocal.intValue());
            }, Throwable::printStackTrace);
    }






    /**
     * Reads the row by local id; everything after this depends on interactionEntity being set
     * here.
     */
    private void loadInteraction(Integer interactionLocal) {
        selectInteractionSubscription = interactionModel.getInteractionByIdAsync(interactionLocal.longValue())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(interaction -> {
                // The paused status is set only in memory here; initInteraction's synchronous
                // update saves it.
                interaction.setIdInteractionStatAndroid(InteractionTable.STAT_PAUSED);
                this.interactionEntity = interaction;

                loadInteractionModel(interaction.getIdInteractionModel());
            }, Throwable::printStackTrace);
    }






    private void loadInteractionModel(Integer idInteractionModel) {
        selectInteractionModelSubscription = interactionModelModel.getInteractionModelByIdAsync(idInteractionModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(interactionModel -> {
                // The lambda parameter named interactionModel is the model entity and hides the
                // field of the same name inside this block.
                this.interactionModelEntity = interactionModel;

                loadFragments(interactionModel);
            }, Throwable::printStackTrace);
    }


    /**
     * Método responsável por retornar uma lista de InteractionModelEntity, apta para o propósito de criação de nova interação.
     *
     * @return List<InteractionModelEntity>
     */
    @Override
    public List<InteractionModelEntity> getInteractionModels() {
        // Relies on interactionEntity being loaded; passes its model id and all three identifiers
        // to choose the follow-up models.
        return interactionModelModel.getInteractionModelsForNextInteraction(
            interactionEntity.getIdInteractionModel(),
            interactionEntity.getIdentifierMain(),
            interactionEntity.getIdentifier2(),
            interactionEntity.getIdentifier3());
    }

    private String getActivityOrigin() {
        // Returns null when the intent has no such extra.
        return view.getIntent().getStringExtra("activity_origin");
    }




    private Integer getIdUser() {
        // The executing user is the "idUser" int kept in the "session" preferences.
        Preferences preferences = new Preferences("session", view.getContext());
        return preferences.getInt("idUser");
    }




    /**
     * Merges the model's documents and questions into one fragment list ordered by sequenceFlow.
     * Only the head of each list is compared, so the result is ordered only if each list is
     * already ascending. Example: documents 1,3 and questions 2,4 produce doc 1, question 2, doc
     * 3, question 4. Any error ends the screen with no fragments delivered.
     */
    private void loadFragments(InteractionModelEntity interactionModel) {
        List<BaseInteraction> fragmentsList = new ArrayList<>();

        //Declaração do documents/questions temporários para inicio do ciclo.
        InteractionModelDocumentEntity document;
        InteractionModelQuestionEntity question;

        // Null lists count as zero, so the loop runs once per existing item.
        int countDocuments = 0; //0 corresponde ao número de 0 documentos na list
        int countQuestions = 0; //0 corresponde ao número de 0 questões na list

        //Aqui ele obtem, caso exista, a quantidade de documentos, e questões, após a cláusula null check.
        if (interactionModel.getInteractionModelDocumentEntity() != null) {
            countDocuments = interactionModel.getInteractionModelDocumentEntity().size();
        }

        if (interactionModel.getInteractionModelQuestionEntity() != null) {
            countQuestions = interactionModel.getInteractionModelQuestionEntity().size();
        }

        // Each index points to the next unused item of its list.
        int resultDocumentSequence, resultQuestionSequence,
            indexCountDocuments = 0, indexCountQuestions = 0;

        //O ciclo roda seu tamanho total entre documentos e questões.
        for (int i = 0; i < (countDocuments + countQuestions); i++) {
            BaseInteraction fragment;
            //Obtém o próximo documento/questão ainda não consumido, ou null caso a lista já tenha acabado.
            if (countDocuments > indexCountDocuments) {
                // Once a list is used up, its head is null and its sequence counts as 0 below.
                document = interactionModel.getInteractionModelDocumentEntity().get(indexCountDocuments);
            } else {
                document = null;
            }

            if (countQuestions > indexCountQuestions) {
                question = interactionModel.getInteractionModelQuestionEntity().get(indexCountQuestions);
            } else {
                question = null;
            }

            //Sequência do documento atual, ou 0 caso não exista documento ou sequência.
            if (document != null && document.getSequenceFlow() != null) {
                resultDocumentSequence = document.getSequenceFlow();
            } else {
                resultDocumentSequence = 0;
            }

            //Mesma lógica para a sequência da questão atual.
            if (question != null && question.getSequenceFlow() != null) {
                resultQuestionSequence = question.getSequenceFlow();
            } else {
                resultQuestionSequence = 0;
            }

            // Each fragment gets its own bundle, but all of them carry the same interactionEntity.
            Bundle bundle = new Bundle();
            bundle.putSerializable(InteractionEntity.class.getSimpleName(), interactionEntity);

            //A partir desse ponto, iremos ver nas sequências flow do document, e questions,
            //determinar qual deles irão ser inseridos primeiro na lista.
            if (resultDocumentSequence > 0 &&
                ((resultQuestionSequence != 0 && resultQuestionSequence > resultDocumentSequence) ||
                resultQuestionSequence == 0)) {
                //Preparando o bundle com o novo document entity, bem como a instancia do novo documentFragment
                //(também atuará quando houver condições para questionFragment).
                bundle.putSerializable(InteractionModelDocumentEntity.class.getSimpleName(), document);

                // A null action id falls to the default branch below.
                int idDocumentAction;
                if (document.getIdDocumentAction() != null)
                    idDocumentAction = document.getIdDocumentAction();
                else
                    idDocumentAction = 0;

                // Action ids 4, 2, 1 and 5 select the video, term, photo and audio fragments. Any
                // other id, including 0, shows an error naming the document description and
                // finishes the screen.
                switch (idDocumentAction) {
                    case 4: //vídeo
                        fragment = new VideoFragment();
                        fragment.setArguments(bundle);
                        break;
                    case 2: //termo
                        fragment = new TermFragment();
                        fragment.setArguments(bundle);
                        break;
                    case 1: //foto
                        fragment = new PhotoFragment();
                        fragment.setArguments(bundle);
                        break;
                    case 5: //áudio
                        fragment = new AudioFragment();
                        fragment.setArguments(bundle);
                        break;
                    default:
                        view.onError(view.getContext().getString(R.string.activity_interaction_create_interaction_doesnt_have_action_document, document.getDes()), () -> view.finish());
                        return;
                }

                // The item is optional only when its flag is exactly 1; null or any other value
                // makes it required.
                fragment.setOptional((document.getOptional() != null && document.getOptional() == 1));
                fragment.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT);
                fragment.setSequence(document.getSequenceFlow());

                // Only the documents index moves, so the same question is compared again on the
                // next pass.
                indexCountDocuments++;
            } else if ((resultQuestionSequence > 0 &&
                ((resultDocumentSequence != 0 && resultDocumentSequence > resultQuestionSequence) ||
                    resultDocumentSequence == 0))) {
                // Reached when the question's sequence is positive and the document's is 0 or
                // larger. Questions need no action lookup.
                bundle.putSerializable(InteractionModelQuestionEntity.class.getSimpleName(), question);
                fragment = new QuestionFragment();
                fragment.setArguments(bundle);

                fragment.setIdSystemTable((int) FirebaseConsts.ID_SYSTEM_TABLE_QUESTION);
                fragment.setOptional((question.getOptional() != null && question.getOptional() == 1));
                fragment.setSequence(question.getSequenceFlow());

                indexCountQuestions++;
            } else {
                // Reached when both sequences are 0, or both are equal, as in document 3 against
                // question 3. An item without a sequence also ends up here once the other list
                // runs out.
                view.onError(view.getContext().getString(R.string.activity_interaction_ambiguos_sequence), () -> view.finish());
                return;
            }

            // Position is the loop index, so fragments are numbered 0..n-1 in merged order.
            fragment.setPosition(i);
            fragmentsList.add(fragment);
        }
        //Setando a lista de fragmentos dentro da interface, responsável pelo view a ViewPager.
        initInteraction(fragmentsList);
    }


    /**
     * Sets the start date to the moment the screen finished loading and saves it synchronously,
     * together with the paused status. Then it fills the view.
     */
    private void initInteraction(List<BaseInteraction> fragmentsList) {
        interactionEntity.setDtInit(DateUtils.currentDate());
        interactionModel.update(interactionEntity);

        loadHeader();
        loadToolbarTitle();
        loadToolbarIcon();
        view.onLoadFragments(fragmentsList);
    }

    private void loadToolbarTitle() {
        // Shows "label: identifier" when the model has a positive main identifier field and the
        // interaction has a main identifier; otherwise it shows the model description. Example:
        // label "Client" and identifier "42" give "Client: 42".
        StringBuilder builder = new StringBuilder();
        if(interactionModelEntity.getIdSystemTableIdentifierFieldMain() != null &&
           interactionModelEntity.getIdSystemTableIdentifierFieldMain() >0 &&
            interactionEntity.getIdentifierMain() != null) {
            builder.append(interactionModelEntity.getDesSystemTableIdentifierFieldMain());
            builder.append(": ");
            builder.append(interactionEntity.getIdentifierMain());
        } else {
            builder.append(interactionModelEntity.getDes());
        }
        view.onLoadToolbarTitle(builder.toString());
    }

    private void loadHeader() {
        // Builds HTML for the header: the model description in bold, then one "label: value<br>"
        // line for each identifier field with a positive id and a non-null value, then any
        // non-empty OBS text.
        StringBuilder builder = new StringBuilder();

        if (interactionModelEntity != null && interactionModelEntity.getIdSystemTableIdentifierFieldMain() != null && interactionModelEntity.getIdSystemTableIdentifierFieldMain() > 0 &&
            interactionEntity.getIdentifierMain() != null) {
            builder.append("<b>").append(interactionModelEntity.getDes()).append("</b>").append("<br>");
        }

        if (interactionEntity != null) {
            if (interactionModelEntity.getIdSystemTableIdentifierFieldMain() != null && interactionModelEntity.getIdSystemTableIdentifierFieldMain() > 0 &&
                interactionEntity.getIdentifierMain() != null) {
                builder.append(interactionModelEntity.getDesSystemTableIdentifierFieldMain())
                    .append(": ")
                    .append(interactionEntity.getIdentifierMain())
                    .append("<br>");
            }

            if (interactionModelEntity.getIdSystemTableIdentifierField2() != null && interactionModelEntity.getIdSystemTableIdentifierField2() > 0 && interactionEntity.getIdentifier2() != null) {
                builder.append(interactionModelEntity.getDesSystemTableIdentifierField2())
                    .append(": ")
                    .append(interactionEntity.getIdentifier2())
                    .append("<br>");
            }

            if (interactionModelEntity.getIdSystemTableIdentifierField3() != null && interactionModelEntity.getIdSystemTableIdentifierField3() > 0 && interactionEntity.getIdentifier3() != null) {
                builder.append(interactionModelEntity.getDesSystemTableIdentifierField3())
                    .append(": ")
                    .append(interactionEntity.getIdentifier3())
                    .append("<br>");
            }

            if (interactionEntity.getObs() != null && !interactionEntity.getObs().isEmpty()) {
                builder.append("<b>OBS:</b><br>").append(interactionEntity.getObs())
                    .append("<br>");
            }
        }
        view.onLoadHeader(builder.toString());
    }

    private void loadToolbarIcon() {
        // Gets the drawable on a new thread and delivers it on the main thread. An empty or null
        // icon path gives a null drawable, which still reaches the view together with the path.
        loadToolbarIconSubscription = RxUtils.makeObservable(() ->
            !TextUtils.isEmpty(interactionModelEntity.getIconFilepath()) ?
                BitmapUtils.getDrawableFromUrl(interactionModelEntity.getIconFilepath()) : null)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(drawable -> {
                view.onLoadToolbarIcon(drawable, interactionModelEntity.getIconFilepath());
            }, Throwable::printStackTrace);
    }





    /**
     * Marks the interaction executed with the current user and end date and adds the last
     * location. It decides whether to suggest a further interaction, saves asynchronously, and
     * only then notifies the view and sets the items' status.
     */
    @Override
    public void finishInteraction() {
        interactionEntity.setIdExecutionUser(getIdUser());
        interactionEntity.setDtFinal(DateUtils.currentDate());
        interactionEntity.setIdInteractionStatAndroid(InteractionTable.STAT_EXECUTED);

        // Without a fix, the coordinates already on the entity are kept.
        if (gps.getLocation() != null) {
            interactionEntity.setLatitude(gps.getLocation().getLatitude());
            interactionEntity.setLongitude(gps.getLocation().getLongitude());
            interactionEntity.setAccuracity((double) gps.getLocation().getAccuracy());
        }

        //obtem o idSystemTableIdentifierFieldMain do modelo da interação
        String idSystemTableInteractionModel = Objects.toString(
                interactionModelModel.getInteractionModelById(interactionEntity.getIdInteractionModel())
                                     .getIdSystemTableIdentifierFieldMain(), "0");

        // The model lookup above runs synchronously; a null main identifier field becomes "0",
        // which the suggestion check reads as no main identifier.
        Log.d(TAG, "getIdSystemTableIdentifierFieldMain = " + idSystemTableInteractionModel);

        //obtem o valor das sharedPrefrence
        boolean hasSugesst =
            PreferenceManager.getDefaultSharedPreferences(view.getContext())
                             .getBoolean("sp_suggest_additional_interaction", false);

        // If never set, the sync-now preference counts as on, while the additional-interaction
        // preference counts as off.
        boolean suggestSync =
            PreferenceManager.getDefaultSharedPreferences(view.getContext())
                .getBoolean("sp_suggest_sync_now", true);
        // A suggestion is made only when the model has a main identifier field and the user
        // enabled suggestions. Example: field id "7" with the preference on gives true.
        boolean sugest = false;

        //verifica se possui sugestão
        if (!idSystemTableInteractionModel.equals("0") &&
                        !TextUtils.isEmpty(idSystemTableInteractionModel) &&
                            hasSugesst) {
            sugest = true;
        }

        // A final copy, because the lambda below cannot capture the reassigned local.
        boolean finalSugest = sugest;
        updateInteractionSubscription = interactionModel.updateAsync(interactionEntity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                //método que emite uma flag (existeSugestão, SugestãoSincronizar)
                view.onFinishInteraction(finalSugest, suggestSync);
                // Item status 1 is the same value startedInteraction writes.
                interactionItemModel.updateStatusByIdInteraction(interactionEntity.getIdInteractionLocal(), 1);
            }, Throwable::printStackTrace);
    }

    @Override
    public void abortInteraction() {
        // The aborted status is saved synchronously before any deletion starts.
        interactionEntity.setIdInteractionStatAndroid(InteractionTable.STAT_TO_START_ABORTED);
        interactionModel.update(interactionEntity);

        // Interactions created in this app are deleted entirely. Others keep their row and lose
        // only their items. The view is told once the deletion completes.
        if (Consts.Interaction.Origin.APP.equals(interactionEntity.getOrigin())) {
            deleteInteractionSubscription = interactionModel
                .deleteAsync(interactionEntity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> view.onAbortInteraction());
        } else {
            deleteInteractionSubscription = interactionItemModel
                .delAllInteractionItemByIdInteractionAsync(interactionEntity.getIdInteractionLocal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> view.onAbortInteraction());
        }
    }

    @Override
    public void pauseInteraction() {
        // The paused status is saved asynchronously; the view hears about it only after the update
        // emits.
        interactionEntity.setIdInteractionStatAndroid(InteractionTable.STAT_PAUSED);

        pauseInteractionSubscription =
            interactionModel.updateAsync(interactionEntity)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> view.onPauseInteraction(), Throwable::printStackTrace);
    }

    @Override
    public void startedInteraction() {
        // Items are marked 1 only when the interaction already has a local id.
        if (interactionEntity.getIdInteractionLocal() != null) {
            interactionItemModel.updateStatusByIdInteraction(interactionEntity.getIdInteractionLocal(), 1);
        }

        // Saves the entity with whatever status it has at that moment, which is paused right after
        // loading.
        startedInteractionSubscription = interactionModel.updateAsync(interactionEntity)
                                                         .observeOn(AndroidSchedulers.mainThread())
                                                         .subscribe(result -> {
                                                             view.onStartedInteraction();
                                                         }, Throwable::printStackTrace);
    }

    @Override
    public InteractionEntity getInteraction() {
        // Before returning, copies the latest fix onto the entity. The result is null if no
        // interaction has been loaded.
        if (gps.getLocation() != null && interactionEntity != null) {
            interactionEntity.setLatitude(gps.getLocation().getLatitude());
            interactionEntity.setLongitude(gps.getLocation().getLongitude());
            interactionEntity.setAccuracity((double) gps.getLocation().getAccuracy());
        }

        return interactionEntity;
    }

    @Override
    public List<DocumentAndQuestionEntity> getDocumentAndQuestion() {
        // Queries through a new InteractionItemModelImpl on the view's context, not through the
        // interactionItemModel field.
        return new InteractionItemModelImpl(view.getContext()).getDocumentAndQuestionByIdInteraction(interactionEntity.getIdInteractionLocal());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location callbacks go straight to the view without changing the entity; coordinates are
        // copied only in getInteraction and finishInteraction.
        view.onLocationChanged(location);
    }

    @Override
    public Location getLocation() {
        // Returns the tracker's latest fix, or null when there is none yet.
        return gps.getLocation() != null ? gps.getLocation() : null;
    }
}
