/*
 * Drives the login screen. On create it shows the build version, fills in the e-mail of the first
 * locally stored user, and jumps straight to Home when a session is still active. login chooses
 * the remote or local user lookup from current connectivity and shows a loading dialog. On the
 * main thread it then either stores the user id in the "session" preferences and reports success,
 * or reports an error. The single subscription in loginSubscription stops a second login from
 * starting while one runs, and destroy drops it.
 */
package com.telretor.foxinteraction.presenters.login;

import android.content.Context;

import com.telretor.foxinteraction.BuildConfig;
import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity;
import com.telretor.foxinteraction.models.user.UserModel;
import com.telretor.foxinteraction.models.user.UserModelImpl;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.util.DeviceUtils;
import com.telretor.foxinteraction.ui.views.LoginView;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LoginPresenterImpl implements LoginPresenter {

    /**
     * Callbacks read this field only when they run, so once setView swaps the view they report to
     * the new one.
     */
    private LoginView view;
    private Subscription loginSubscription;

    public LoginPresenterImpl(LoginView view) {
        this.view = view;
    }

    @Override
    public void create() {
        Context context = view.getContext();
        view.onLoadVersion(BuildConfig.VERSION_NAME);

        List<UserMainDataEntity> users = new UserModelImpl(context).getUsersLocal();
        if (!users.isEmpty()) {
            view.onLoadUser(users.get(0).getEmail());
        }

        // HomePresenterImpl marks the session active and its logout clears it (and the "session"
        // store with idUser), so an active session with a user goes straight on to Home.
        Boolean activeSession = new Preferences("system", context).getBool("activeSession", false);
        // Null and -1 both count as no stored user, so either one keeps the login screen open.
        Integer idUser = new Preferences("session", context).getInt("idUser");
        if (Boolean.TRUE.equals(activeSession) && idUser != null && idUser != -1) {
            view.onLoginSuccess();
        }
    }

    @Override
    public void login(String email, String password) {
        final Context context = view.getContext();
        final String userEmail = email == null ? "" : email.trim();

        // No user can match an empty e-mail or password, so neither the service nor the table is
        // asked.
        if (userEmail.isEmpty() || password == null || password.isEmpty()) {
            view.onError(context.getString(R.string.default_user_not_found));
            return;
        }

        // A login still running keeps its loading dialog; a second one is ignored rather than
        // cancelling the first, whose dialog would then never be hidden.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            return;
        }

        final UserModel userModel = new UserModelImpl(context);
        // Connectivity is checked once, and the same flag later picks the offline error message,
        // so that message always matches the lookup that was actually used.
        final boolean online = DeviceUtils.isConnected(context);
        Observable<UserMainDataEntity> request = online
                ? userModel.getUserRemoteAsync(userEmail, password)
                : userModel.getUserLocalAsync(userEmail, password);

        view.showLoadingDialog(context.getString(R.string.app_name), context.getString(R.string.default_wait));

        // observeOn moves both callbacks to the main thread because they touch the view. The
        // lookup itself runs on whatever scheduler the model's Observable uses.
        loginSubscription = request
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    view.hideLoadingDialog();
                    // A null emission, or a user whose id is null, counts as not found and never
                    // writes the session.
                    if (user != null && user.getIdUser() != null) {
                        new Preferences("session", view.getContext()).putInt("idUser", user.getIdUser());
                        view.onLoginSuccess();
                    } else if (!online && userModel.getUsersLocal().isEmpty()) {
                        // Offline with no user ever stored: only an online login can help.
                        view.onError(context.getString(R.string.default_no_internet));
                    } else {
                        String error = userModel.getLastError();
                        // The generic not-found text is used whenever the model leaves no last
                        // error.
                        view.onError(error != null ? error : context.getString(R.string.default_user_not_found));
                    }
                }, error -> {
                    view.hideLoadingDialog();
                    // A throwable with no message, such as a bare NullPointerException, falls back
                    // to the unknown-error text.
                    view.onError(error.getMessage() != null ? error.getMessage() : context.getString(R.string.default_unknown_error));
                });
    }

    @Override
    public void verifySettingsPermission(String password) {
        // equals is called on the constant, so a null password is a plain mismatch and does not
        // throw.
        if (Consts.Settings.ADMIN_PASSWORD.equals(password)) {
            view.onOpenHiddenMenuSuccess();
        } else {
            view.onError(view.getContext().getString(R.string.activity_login_error_admin_password));
        }
    }

    @Override
    public void destroy() {
        unsubscribe();
    }

    @Override
    public void setView(Object view) {
        this.view = (LoginView) view;
    }

    /**
     * The field keeps its reference after unsubscribing, and login's guard treats that as finished
     * because isUnsubscribed then returns true.
     */
    private void unsubscribe() {
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
    }
}
