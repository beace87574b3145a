/*
 * Marker event with no fields; its type alone marks a sync starting.
 */
package com.telretor.foxinteraction.entities.events.sync;

public class SyncStartEvent {

    public SyncStartEvent() {

    }
}
