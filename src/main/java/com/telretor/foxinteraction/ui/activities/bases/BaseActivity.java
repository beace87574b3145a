/*
 * Base screen class that, before anything else, wraps the context with the language LocaleHelper
 * returns, then in onCreate sets the layout a subclass gives. It keeps at most one progress dialog
 * in loadingDialog. showLoadingDialog closes any open one before opening a new one, and onDestroy
 * closes it so the dialog does not outlive the window.
 */
package com.telretor.foxinteraction.ui.activities.bases;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.system.util.LocaleHelper;

/**
 * Base of every screen: sets the layout the subclass names and offers the simple dialogs.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The one progress dialog this screen shows; null when none is open or after
     * hideLoadingDialog.
     */
    private ProgressDialog loadingDialog;

    /** Layout set as content view in onCreate; null sets none. */
    protected abstract Integer getLayout();

    /** Each screen shows the language chosen in the settings, as the Application does. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, LocaleHelper.getLanguage(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer layout = getLayout();
        if (layout != null) setContentView(layout);
    }

    public Context getContext() {
        return this;
    }

    public void showSimpleAlert(String message) {
        showSimpleAlert(null, message);
    }

    public void showSimpleAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.view_default_ok), null).show();
    }

    public void showLoadingDialog(String title, String message, boolean indeterminate) {
        showLoadingDialog(title, message, indeterminate, false);
    }

    public void showLoadingDialog(String title, String message, boolean indeterminate, boolean cancelable) {
        // Closing first means a second call replaces the dialog instead of leaving the earlier one
        // on screen with no reference left to dismiss it.
        hideLoadingDialog();
        loadingDialog = ProgressDialog.show(this, title, message, indeterminate, cancelable);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        // Cleared even when the dialog was already gone, so the next show starts from no dialog.
        loadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
