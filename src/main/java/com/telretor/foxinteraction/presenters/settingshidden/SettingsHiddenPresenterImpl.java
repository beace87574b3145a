/*
 * Backs a hidden settings screen. create registers a local broadcast receiver for the
 * "receiverMail" action that turns the boolean "result" extra into a success or error message on
 * the view, and destroy unregisters that same receiver, so create must run first. sendEmail
 * exports the database and then starts an email task with the users' names. The other methods wrap
 * permission checks and a URL kept in the "url" shared preferences under the "gestorfox" key, with
 * a constant as the fallback when nothing is stored.
 */
package com.telretor.foxinteraction.presenters.settingshidden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity;
import com.telretor.foxinteraction.models.user.UserModelImpl;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.mail.EmailTask;
import com.telretor.foxinteraction.system.util.DatabaseUtils;
import com.telretor.foxinteraction.system.util.PermissionUtils;
import com.telretor.foxinteraction.ui.views.SettingsHiddenView;

import java.util.ArrayList;
import java.util.List;

public class SettingsHiddenPresenterImpl implements SettingsHiddenPresenter {

    private SettingsHiddenView view;
    private Context context;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    public SettingsHiddenPresenterImpl(SettingsHiddenView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void create() {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as false, so a broadcast without it is reported as an
                // error.
                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    // The strings come from the context passed to onReceive, which shadows the
                    // presenter's field.
                    view.onStateFinished(context.getString(R.string.activity_settings_message_send_email_sucess));
                } else {
                    view.onStateFinished(context.getString(R.string.activity_settings_message_send_email_error));
                }
            }
        };
        // Only intents with this action reach the receiver.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("receiverMail"));
    }

    @Override
    public void destroy() {
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void setView(Object view) {
        this.view = (SettingsHiddenView) view;
    }

    public void sendEmail(String dbName) {
        try {
            // Always exports the file "interaction.sqlite"; the dbName argument is passed only to
            // the email task.
            DatabaseUtils databaseUtils = new DatabaseUtils(context, "interaction.sqlite");
            if (!databaseUtils.exportDatabase()) {
                view.onStateFinished(context.getString(R.string.activity_settings_database_export_error));
                return;
            }
        } catch (Exception e) {
            // An exception during export ends the call with the error text, then " | " and the
            // exception's message.
            view.onStateFinished(context.getString(R.string.activity_settings_error_send_email) + " | " + e.getMessage());
            return;
        }
        // Reached only after a successful export; getNames runs here, before execute is called.
        new EmailTask(context, dbName, getNames()).execute();
    }

    @Override
    public String getNames() {
        // Reads the users through the view's context, not the presenter's field.
        List<UserMainDataEntity> userMainDataEntityList = new UserModelImpl(view.getContext()).getUsersLocal();

        String names = "";
        for (UserMainDataEntity userMainDataEntity : userMainDataEntityList) {
            // Every name ends with a newline, so users "A" and "B" give "A\nB\n".
            names += userMainDataEntity.getDes() + "\n";
        }
        return names;
    }

    @Override
    public void requestPermission(ArrayList<String> permissions, int requestCode) {
        PermissionUtils permissionUtils = new PermissionUtils(context);
        // Only the permissions that PermissionUtils reports as needed from the list are requested.
        String[] permissionsArray = permissionUtils.getPermissionsNeeded(permissions);
        permissionUtils.requestPermission(permissionsArray, requestCode);
    }

    @Override
    public boolean isPermissionGranted(ArrayList<String> permissions) {
        PermissionUtils permissionUtils = new PermissionUtils(context);
        // Returns false at the first permission not granted; an empty list gives true.
        for (String permission : permissions) {
            if (!permissionUtils.isPermissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasChanges(String gestorfoxUrl) {
        SharedPreferences prefs = context.getSharedPreferences("url", Context.MODE_PRIVATE);
        // Compares against the stored URL, or the default constant when none is stored, so on a
        // fresh install entering the default reports no change; a null argument throws
        // NullPointerException.
        return !gestorfoxUrl.equals(prefs.getString("gestorfox", Consts.URL.GESTORFOX_DEFAULT));
    }

    @Override
    public boolean setChanges(String gestorfoxUrl) {
        boolean result;
        SharedPreferences.Editor editorUrl = context.getSharedPreferences("url", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor editorSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editorUrl.putString("gestorfox", gestorfoxUrl);
        // True only if both commits succeed; because && short-circuits, the url editor is
        // committed only when the settings commit returns true.
        result = editorSettings.commit() && editorUrl.commit();
        return result;
    }

    @Override
    public String getGestorfoxUrl() {
        SharedPreferences prefs = context.getSharedPreferences("url", Context.MODE_PRIVATE);
        // Uses the same file, key and default as hasChanges, so the two always agree.
        return prefs.getString("gestorfox", Consts.URL.GESTORFOX_DEFAULT);
    }

}
