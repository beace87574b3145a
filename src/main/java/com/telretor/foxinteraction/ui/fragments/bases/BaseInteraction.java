/*
 * Abstract base for each step fragment: subclasses implement saveItem, getNextSequence and create,
 * while the host reads and sets the step's state through plain accessors. The dialog, toast and
 * loading helpers pass straight to the host activity cast to ToolbarActivity, and goNext forwards
 * to InteractionActivity when that is the host. A TextToSpeech engine is held per fragment: it is
 * replaced on each initTTS, stopped when the fragment is hidden and shut down in onDestroy.
 */
package com.telretor.foxinteraction.ui.fragments.bases;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.telretor.foxinteraction.entities.callbacks.SaveItemCallback;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.ui.activities.InteractionActivity;
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity;

/**
 * One step of an interaction (a document or a question), shown by InteractionActivity.
 */
public abstract class BaseInteraction extends Fragment {

    /**
     * The runtime subclass's simple name, used as the utterance id, so each kind of step labels
     * its own speech.
     */
    protected final String TAG = getClass().getSimpleName();

    private boolean done = false;
    private boolean optional = false;
    private String error;
    private int idSystemTable;
    /**
     * Integer, unlike position, so a step can have no sequence at all (null).
     */
    private Integer sequence;
    private int position;
    private TextToSpeech tts;

    /** Saves the answer and reports once whether it worked; backPressed skips confirmations. */
    public abstract void saveItem(boolean backPressed, SaveItemCallback callback);

    /** The flow step chosen by the answer, or null to go on in order. */
    public abstract InteractionModelQuestionOptionSequenceEntity getNextSequence();

    public abstract void create();

    public boolean isDone() { return done; }

    public void setDone(boolean done) { this.done = done; }

    public boolean isOptional() { return optional; }

    public void setOptional(boolean optional) { this.optional = optional; }

    public String getError() { return error; }

    public void setError(String error) { this.error = error; }

    public int getIdSystemTable() { return idSystemTable; }

    public void setIdSystemTable(int idSystemTable) { this.idSystemTable = idSystemTable; }

    public Integer getSequence() { return sequence; }

    public void setSequence(Integer sequence) { this.sequence = sequence; }

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }

    /** Reads the text aloud; steps are created when shown, so this speaks for the visible one. */
    public void initTTS(final String text) {
        if (text == null || getActivity() == null) return;
        // The earlier engine is released before a new one is made, so the fragment never holds
        // more than one.
        if (tts != null) tts.shutdown();
        tts = new TextToSpeech(getActivity(), status -> {
            // The null check covers onDestroy clearing the field before the engine reports ready;
            // QUEUE_FLUSH replaces anything still being spoken with this text.
            if (status == TextToSpeech.SUCCESS && tts != null) tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, TAG);
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only stopped, not released: a hidden step may be shown again and speak with the same
        // engine.
        if (hidden && tts != null) tts.stop();
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, and the field cleared so a late ready callback finds
        // null and does not speak.
        if (tts != null) tts.shutdown();
        tts = null;
        super.onDestroy();
    }

    /** Fragment.getContext() only exists from API 23. */
    @Override
    public Context getContext() {
        // Null once the fragment is detached, as getActivity is.
        return getActivity();
    }

    /** Same as the activity's Next control. */
    public void goNext() {
        // The instanceof check makes this do nothing when the fragment is detached (getActivity
        // null) or hosted by another activity.
        if (getActivity() instanceof InteractionActivity) ((InteractionActivity) getActivity()).goNext();
    }

    public void showConfirmationDialog(String title, String message, String positive, String negative,
                                       DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        host().showAlert(title, message, positive, negative, onPositive, onNegative);
    }

    public AlertDialog showAlertKeyBoarShow(View view, String title, String positive, String negative,
                                            DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        return host().showAlertKeyBoarShow(view, title, positive, negative, onPositive, onNegative);
    }

    public void showSnackBar(String message, View view) {
        host().showSnackBar(message, view);
    }

    public void showLoadingDialog(String title, String message, boolean indeterminate, boolean cancelable) {
        host().showLoadingDialog(title, message, indeterminate, cancelable);
    }

    public void hideLoadingDialog() {
        // Unlike the other helpers, this one checks for a detached fragment, so it can run from
        // callbacks that arrive after the activity is gone.
        if (getActivity() != null) host().hideLoadingDialog();
    }

    private ToolbarActivity host() {
        // The host must extend ToolbarActivity; any other host makes this cast throw
        // ClassCastException.
        return (ToolbarActivity) getActivity();
    }
}
