/*
 * Callback that reports, as one flag, whether a save request completed successfully.
 */
package com.telretor.foxinteraction.entities.callbacks;

public interface SaveItemCallback {
    void onRequestCompleted(boolean success);
}
