/*
 * Presenter for the home screen: it loads the interactions available to work on, orders them into
 * a nearest-next route from the last GPS fix, and shows them with the session user's name on the
 * HomeView. Loads run as Rx subscriptions whose results arrive on the main thread. The interaction
 * and user subscriptions are kept in fields so destroy can cancel them. The last list and user are
 * cached, so create can redraw without reloading. Session state lives in two preference stores:
 * "system" holds the activeSession flag and "session" holds idUser.
 */
package com.telretor.foxinteraction.presenters.home;

import android.location.Location;

import com.telretor.foxinteraction.database.tables.InteractionTable;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionwithmodel.InteractionWithModelEntity;
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity;
import com.telretor.foxinteraction.models.interaction.InteractionModel;
import com.telretor.foxinteraction.models.interaction.InteractionModelImpl;
import com.telretor.foxinteraction.models.user.UserModel;
import com.telretor.foxinteraction.models.user.UserModelImpl;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.util.DateUtils;
import com.telretor.foxinteraction.system.util.GPSUtils;
import com.telretor.foxinteraction.system.util.RxUtils;
import com.telretor.foxinteraction.ui.views.HomeView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomePresenterImpl implements HomePresenter, GPSUtils.Listener {

    private static final String TAG = HomePresenterImpl.class.getSimpleName();
    private HomeView view;
    private InteractionModel interactionModel;
    private UserModel userModel;
    /**
     * Last list handed to the view, from either the ordered load or a search; create reuses it
     * only while userMainDataEntity is also set.
     */
    private List<InteractionWithModelEntity> interactionWithModelEntities;
    private InteractionWithModelEntity interactionWithModelEntity;
    /**
     * Cleared in destroy, so a create that follows destroy takes the reload branch.
     */
    private UserMainDataEntity userMainDataEntity;
    private Subscription interactionSubscription;
    private Subscription userSubscription;
    /**
     * Null until create runs; requestProviderEnable and destroy both check for that.
     */
    private GPSUtils gpsUtils = null;
    /**
     * Latest fix from onLocationChanged; while it is null, ordering is skipped and the list is
     * shown as the model returned it.
     */
    private Location location = null;

    public HomePresenterImpl(HomeView view, InteractionModel interactionModel, UserModel userModel) {
        this.view = view;
        this.interactionModel = interactionModel;
        this.userModel = userModel;
    }

    /**
     * Builds the default models from the view's context, so the view must already be able to
     * supply one.
     */
    public HomePresenterImpl(HomeView view) {
        this(view, new InteractionModelImpl(view.getContext()), new UserModelImpl(view.getContext()));
    }

    @Override
    public void create() {

        // The session is marked active on every create, before anything else runs.
        activeSession();

        // Passing this presenter as the listener routes each fix to onLocationChanged.
        gpsUtils = new GPSUtils(view.getContext(), this);
        gpsUtils.start(0, 0);

        // Redraws from cache only when a non-empty list and the user are both held; otherwise this
        // path requests only the user name, not the interaction list.
        if (this.interactionWithModelEntities != null && !this.interactionWithModelEntities.isEmpty() && this.userMainDataEntity != null) {
            view.onLoadInteractionsWithModel(this.interactionWithModelEntities);
            view.onLoadUserName(this.userMainDataEntity.getDes());
        }else{
            loadUserName(getIdUserSession());
        }
    }

    @Override
    public void requestProviderEnable() {
        // Does nothing before create or when the provider is already on.
        if(this.gpsUtils != null && !this.gpsUtils.isProviderEnabled())
            this.gpsUtils.requestProviderEnable();
    }

    @Override
    public void activeSession() {
        Preferences preferences = new Preferences("system", view.getContext());
        preferences.putBool("activeSession", true);
    }

    @Override
    public void disableSession() {
        Preferences preferences = new Preferences("system", view.getContext());
        preferences.putBool("activeSession", false);
        // Clearing the whole session store also drops idUser, which getIdUserSession reads.
        preferences = new Preferences("session", view.getContext());
        preferences.clear();
    }

    @Override
    public void destroy() {
        // Each field holds only the latest subscription of its kind, since every load overwrites
        // it.
        if (interactionSubscription != null && !interactionSubscription.isUnsubscribed()) {
            interactionSubscription.unsubscribe();
        }
        if (userSubscription != null && !userSubscription.isUnsubscribed()) {
            userSubscription.unsubscribe();
        }
        if (gpsUtils != null) {
            gpsUtils.stop();
        }

        // The interaction list stays cached, but clearing the user forces create's reload branch
        // next time.
        this.userMainDataEntity = null;
    }

    @Override
    public void setView(Object view) {
        // The cast throws ClassCastException if the object is not a HomeView.
        this.view = (HomeView) view;
    }

    @Override
    public void loadInteractions() {
        // The raw list is not shown directly: it goes through orderInteractionWithModelByLocation,
        // which stores and shows the result. Errors are only printed.
        interactionSubscription = interactionModel.getInteractionsWithModelAvailableToInteractAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interactionWithModelEntities -> HomePresenterImpl.this.orderInteractionWithModelByLocation(interactionWithModelEntities)
                , error -> error.printStackTrace());
    }

    // Ordena pelo vizinho mais próximo a partir da localização atual; itens sem endereço ficam no final
    private void orderInteractionWithModelByLocation(List<InteractionWithModelEntity> interactionWithModelEntities) {
        // The ordering job is subscribed on the computation scheduler and its result is observed
        // on the main thread, where it is cached and shown.
        RxUtils.makeObservable(() -> {
            // Reads the latest fix at the moment the job runs.
            if (this.location != null) {
                List<InteractionWithModelEntity> deliveryWithAddressList = new ArrayList<>();
                List<InteractionWithModelEntity> deliveryWithoutAddressList = new ArrayList<>();
                List<InteractionWithModelEntity> deliveryOrderedByLocationList = new ArrayList<>();

                // Entries without a planned address keep their original order and are appended
                // after the ordered ones.
                for (int i = 0; i < interactionWithModelEntities.size(); i++) {
                    if (interactionWithModelEntities.get(i).getAddressPlanned() != null) {
                        deliveryWithAddressList.add(interactionWithModelEntities.get(i));
                    } else {
                        deliveryWithoutAddressList.add(interactionWithModelEntities.get(i));
                    }
                }

                // Greedy nearest-neighbour pass: position i receives whichever remaining entry,
                // from i onward, is closest to the stop before it, or to the current fix when i is
                // 0. Example: with fix L and entries A, B, C where B is nearest L, B is swapped to
                // 0. From B, C is nearer than A, so C goes to 1 and A stays at 2, giving B, C, A,
                // then the entries without an address.
                for (int i = 0; i < deliveryWithAddressList.size(); i++) {
                    Location fromLocation;
                    if (i == 0) {
                        fromLocation = this.location;
                    } else {
                        // A missing, empty or non-numeric latitude or longitude leaves that
                        // coordinate at 0, so such entries still take part and are measured as if
                        // at 0.
                        fromLocation = new Location("");
                        // Position i-1 was filled in the previous step, so the distance is
                        // measured from the last chosen stop.
                        if (deliveryWithAddressList.get(i - 1).getAddressPlanned().getLatitude() != null)
                            fromLocation.setLatitude(coordinate(deliveryWithAddressList.get(i - 1).getAddressPlanned().getLatitude()));
                        if (deliveryWithAddressList.get(i - 1).getAddressPlanned().getLongitude() != null)
                            fromLocation.setLongitude(coordinate(deliveryWithAddressList.get(i - 1).getAddressPlanned().getLongitude()));
                    }
                    int iLowerFor = -1;
                    // -1 marks that no candidate has been seen yet. Real distances are never
                    // negative, so the first j always wins, and because j starts at i < size,
                    // iLowerFor is never left at -1.
                    float distanceLower = -1;

                    for (int j = i; j < deliveryWithAddressList.size(); j++) {
                        Location toLocation = new Location("");
                        if (deliveryWithAddressList.get(j).getAddressPlanned().getLatitude() != null)
                            toLocation.setLatitude(coordinate(deliveryWithAddressList.get(j).getAddressPlanned().getLatitude()));
                        if (deliveryWithAddressList.get(j).getAddressPlanned().getLongitude() != null)
                            toLocation.setLongitude(coordinate(deliveryWithAddressList.get(j).getAddressPlanned().getLongitude()));
                        // Strict less-than keeps the earlier entry when distances tie.
                        if ((fromLocation.distanceTo(toLocation) < distanceLower) || distanceLower == -1) {
                            distanceLower = fromLocation.distanceTo(toLocation);
                            iLowerFor = j;
                        }

                    }
                    InteractionWithModelEntity nearest = deliveryWithAddressList.get(iLowerFor);
                    // Swapping rather than removing keeps every unplaced entry in positions i+1
                    // onward for the next step.
                    deliveryWithAddressList.set(iLowerFor, deliveryWithAddressList.get(i));
                    deliveryWithAddressList.set(i, nearest);
                }

                deliveryOrderedByLocationList.addAll(deliveryWithAddressList);
                deliveryOrderedByLocationList.addAll(deliveryWithoutAddressList);
                return deliveryOrderedByLocationList;
            }
            // Without a fix, the list is returned unchanged, with entries that lack an address
            // left where they were.
            return interactionWithModelEntities;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(orderedEntities -> {
                    HomePresenterImpl.this.interactionWithModelEntities = orderedEntities;
                    view.onLoadInteractionsWithModel(HomePresenterImpl.this.interactionWithModelEntities);
                });
    }

    // An empty or non-numeric coordinate counts as missing, like a null one.
    private static double coordinate(String value) {
        try {
            // Example: "12,5", written with a comma as the decimal mark, throws here and yields 0.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Obter Usuario
    @Override
    public void loadUserName(Integer idUser) {
        // Stored so destroy can cancel it; on success the entity is cached for create's redraw.
        userSubscription = userModel.getUserByIdLocalAsync(idUser)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userMainDataEntity -> {
                    this.userMainDataEntity = userMainDataEntity;
                    view.onLoadUserName(userMainDataEntity.getDes());
                }, error -> error.printStackTrace());

    }

    // Set Devolução em Entrega
    @Override
    public void setDevolution(Integer idInter) {
        // The (long) cast unboxes idInter, so a null id throws NullPointerException. The lookup
        // and the update run on the calling thread.
        InteractionEntity interactionEntity = interactionModel.getInteractionById((long) idInter);
        interactionEntity.setIdInteractionStatAndroid(InteractionTable.STAT_RETURNED);
        // Start and end both take the current date.
        interactionEntity.setDtInit(DateUtils.currentDate());
        interactionEntity.setDtFinal(DateUtils.currentDate());
        // The session user is recorded as the executor.
        interactionEntity.setIdExecutionUser(getIdUserSession());
        interactionModel.update(interactionEntity);
        // Reloads and reorders the list afterwards so the view shows the updated data.
        loadInteractions();
    }

    @Override
    public void loadInteractionsBySearch(String query) {
        // Search results replace the stored subscription and the cached list, and are shown in the
        // order the model returns them, with no location ordering.
        interactionSubscription = interactionModel.getInteractionsWithModelAvailableToInteractBySearchAsync(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchResult -> {
                    HomePresenterImpl.this.interactionWithModelEntities = searchResult;
                    view.onLoadInteractionsWithModel(HomePresenterImpl.this.interactionWithModelEntities);
                }, error -> error.printStackTrace());
    }

    @Override
    public void loadInteractionById(Long interId) {

    }

    // Retornar Id do Usuario na Sessão
    @Override
    public Integer getIdUserSession() {
        Preferences preferences = new Preferences("session", view.getContext());
        // Comes from the "session" store, which disableSession clears.
        return preferences.getInt("idUser");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stored here; the list already shown is not reordered, and the next ordering pass
        // uses this fix.
        this.location = location;
    }
}
