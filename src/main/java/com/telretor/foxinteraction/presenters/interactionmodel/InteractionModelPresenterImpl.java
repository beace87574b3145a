/*
 * Presenter that fetches interaction models from an InteractionModelModel and hands them to an
 * InteractionModelView, and also answers identifier existence and duplicity checks. On create it
 * shows the cached list or, if there is none, forces a full load. Every load, filtered or not,
 * goes through loadInteractionModelsByTags(String, boolean), which picks the query, delivers on
 * the main thread, caches the list and notifies the view. The duplicity check is asynchronous and
 * runs only when online, while the three existence checks answer synchronously.
 */
package com.telretor.foxinteraction.presenters.interactionmodel;

import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity;
import com.telretor.foxinteraction.models.interactiondatareference.InteractionDataReferenceModelImpl;
import com.telretor.foxinteraction.models.interactionmodel.InteractionModelModel;
import com.telretor.foxinteraction.models.interactionmodel.InteractionModelModelImpl;
import com.telretor.foxinteraction.system.util.DeviceUtils;
import com.telretor.foxinteraction.ui.views.InteractionModelView;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class InteractionModelPresenterImpl implements InteractionModelPresenter
{
    private static final String TAG = InteractionModelPresenterImpl.class.getSimpleName();
    /**
     * Static, so every instance of this presenter shares this flag. A search started by one
     * instance blocks non-forced searches in the others until it delivers a result or fails.
     */
    private static boolean isSearching = false;

    /**
     * Most methods use the view, so it must be set through a constructor or setView before create
     * or any check runs.
     */
    private InteractionModelView view = null;
    private InteractionModelModel interactionModelModel = null;
    /**
     * Holds the latest load stream so destroy can unsubscribe it; each new load replaces the
     * reference.
     */
    private Subscription subscription = null;
    private Subscription checkDynamicDuplicitySubscription = null;
    /**
     * Last delivered list, reused by create; null until the first load succeeds.
     */
    private List<InteractionModelEntity> interactionModelEntities = null;

    public InteractionModelPresenterImpl(InteractionModelView view, InteractionModelModel interactionModelModel)
    {
        this.view = view;
        this.interactionModelModel = interactionModelModel;
    }

    public InteractionModelPresenterImpl(InteractionModelView view)
    {
        // Builds the default model from the view's context, so the view must not be null here.
        this(view, new InteractionModelModelImpl(view.getContext()));
    }

    @Override
    public void setView(Object view)
    {
        // Casts to InteractionModelView, so any other type throws ClassCastException.
        this.view = (InteractionModelView) view;
    }

    @Override
    public void create()
    {
        // A non-empty cache is shown without querying again. A null or empty one triggers a forced
        // full reload, and destroy leaves it empty.
        if(interactionModelEntities != null && !interactionModelEntities.isEmpty())
        {
            view.onLoadInteractionModels(interactionModelEntities);
        }
        else
        {
            loadInteractionModels();
        }
    }

    @Override
    public void destroy()
    {
        if (subscription != null && !subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
        }
        if (checkDynamicDuplicitySubscription != null && !checkDynamicDuplicitySubscription.isUnsubscribed())
        {
            checkDynamicDuplicitySubscription.unsubscribe();
        }
        if(interactionModelEntities != null)
        {
            interactionModelEntities.clear();
        }
    }

    @Override
    public void loadInteractionModels()
    {
        // Forced, so a full reload runs even while another search holds isSearching.
        this.loadInteractionModelsByTags(null, true);
    }

    @Override
    public void loadInteractionModelsByTags(String searchTags)
    {
        // Not forced, so this call does nothing while another search is pending. For example, a
        // second tag search issued before the first delivers is dropped.
        this.loadInteractionModelsByTags(searchTags, false);
    }

    @Override
    public void loadInteractionModelsByTags(final String searchTags, boolean force)
    {
        if (force || !isSearching)
        {
            // Set before subscribing, so a non-forced call that arrives while this query runs is
            // skipped.
            isSearching = true;

            Observable<List<InteractionModelEntity>> observable;

            // A null tag string selects the unfiltered query; any other value goes to the tag
            // query as given.
            if (searchTags == null)
            {
                observable = interactionModelModel.getInteractionModelsAsync();
            }
            else
            {
                observable = interactionModelModel.getInteractionModelsByTagsAsync(searchTags);
            }

            // Results arrive on the Android main thread, so the callbacks can update the view
            // directly.
            subscription = observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(interactionModelEntitiesParam -> {
                        this.interactionModelEntities = interactionModelEntitiesParam;
                        view.onLoadInteractionModels(interactionModelEntitiesParam);
                        // The flag is cleared once a result has reached the view, or on an error.
                        isSearching = false;
                    }, error -> {
                        isSearching = false;
                        error.printStackTrace();
                    });
        }
    }

    @Override
    public boolean existsInteractionByMainIdentifier(int interactionModelId, String mainIdentifier)
    {
        // Each existence check builds its own data reference model from the view's context and
        // blocks until the boolean is returned.
        InteractionDataReferenceModelImpl interactionDataReferenceModel = new InteractionDataReferenceModelImpl(view.getContext());
        return interactionDataReferenceModel.mainIdentifierExists(interactionModelId, mainIdentifier);
    }

    @Override
    public boolean existsInteractionBySecondIdentifier(int interactionModelId, String secondIdentifier)
    {
        InteractionDataReferenceModelImpl interactionDataReferenceModel = new InteractionDataReferenceModelImpl(view.getContext());
        return interactionDataReferenceModel.secondIdentifierExists(interactionModelId, secondIdentifier);
    }

    @Override
    public boolean existsInteractionByThirdIdentifier(int interactionModelId, String thirdIdentifier)
    {
        InteractionDataReferenceModelImpl interactionDataReferenceModel = new InteractionDataReferenceModelImpl(view.getContext());
        return interactionDataReferenceModel.thirdIdentifierExists(interactionModelId, thirdIdentifier);
    }

    @Override
    public void checkDynamicDuplicity(int idFunctionCheckDuplicity, String mainIdentifier, String secondIdentifier, String thirdIdentifier)
    {

        // With no connection nothing is queried, and the view gets the default no-internet text
        // through the same error callback used for failures.
        if (DeviceUtils.isConnected(view.getContext()))
        {
            checkDynamicDuplicitySubscription = interactionModelModel.checkDynamicDuplicity(idFunctionCheckDuplicity, mainIdentifier, secondIdentifier, thirdIdentifier)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(view::onCheckDynamicDuplicitySuccess, exception -> {
                        // Throwable.getMessage can return null, and the view then receives null.
                        view.onCheckDynamicDuplicityError(exception.getMessage());
                    });
        }
        else
        {
            view.onCheckDynamicDuplicityError(view.getContext().getString(R.string.default_no_internet));
        }
    }

}
