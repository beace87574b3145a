/*
 * Callback with no arguments, invoked when some operation has finished.
 */
package com.telretor.foxinteraction.entities.callbacks;

public interface OnDoneListener {
    void onDone();
}
