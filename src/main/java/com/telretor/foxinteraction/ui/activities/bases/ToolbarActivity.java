/*
 * Builds on BaseActivity: the content layout a subclass names becomes the layout BaseActivity
 * sets, the title it names is set after the base onCreate, and an optional menu resource fills the
 * window's action bar. It also offers alert dialogs made by one shared builder, a toast for short
 * messages and orientation locking. Fragments such as BaseInteraction reach these helpers by
 * casting their host activity to this class.
 */
package com.telretor.foxinteraction.ui.activities.bases;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Screen with the window's action bar: the title, an optional menu and the content layout the
 * subclass names.
 */
public abstract class ToolbarActivity extends BaseActivity {

    /** Log levels passed to Crashlytics.log. */
    public static final int MEDIUM_PRIORITY = Log.INFO;
    public static final int HIGH_PRIORITY = Log.WARN;

    /** Content of the screen; null shows nothing. */
    protected abstract Integer getContentLayout();

    public abstract String getToolbarTitle();

    /** Menu inflated into the action bar; null for none. */
    protected Integer getMenuLayout() {
        return null;
    }

    @Override
    protected Integer getLayout() {
        // BaseActivity.onCreate calls getLayout, so the content layout is set there; null here
        // leaves the window without a content view.
        return getContentLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the title is set once the content view is in place.
        setTitle(getToolbarTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Integer menuLayout = getMenuLayout();
        if (menuLayout != null) getMenuInflater().inflate(menuLayout, menu);
        // Returns true even with no menu resource, so the menu is still created, just empty.
        return true;
    }

    public void setLayoutManager(RecyclerView recyclerView) {
        // A RecyclerView with no layout manager lays out no rows; LinearLayoutManager's default is
        // a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public AlertDialog showAlert(String title, String message, String positive, String negative,
                                 DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // The builder's setters return the builder, so the message is added to the shared title
        // and buttons, and show() both creates and displays the dialog.
        return alert(title, positive, negative, onPositive, onNegative).setMessage(message).show();
    }

    public AlertDialog showAlert(View view, String title, String positive, String negative,
                                 DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        return alert(title, positive, negative, onPositive, onNegative).setView(view).show();
    }

    /** As showAlert with a view, and opens the keyboard for the view's field. */
    public AlertDialog showAlertKeyBoarShow(View view, String title, String positive, String negative,
                                            DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        AlertDialog dialog = alert(title, positive, negative, onPositive, onNegative).setView(view).create();
        // The builder only creates the dialog here, so its window can get the soft-input mode
        // before it appears; ALWAYS_VISIBLE asks for the keyboard whenever the window takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        return dialog;
    }

    private AlertDialog.Builder alert(String title, String positive, String negative,
                                      DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // A null listener still gives a button that just closes the dialog; a null or empty label
        // leaves that button out.
        return new AlertDialog.Builder(this).setTitle(title)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative);
    }

    /** Short message for the user; the anchor view is not needed by a toast. */
    public void showSnackBar(String message, View view) {
        // LENGTH_LONG keeps the message up for the longer of the two standard durations.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void lockOrientation() {
        // SCREEN_ORIENTATION_LOCKED keeps the orientation the screen has now, so turning the
        // device does not rotate it until unlockOrientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void unlockOrientation() {
        // UNSPECIFIED hands the choice of orientation back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
