/*
 * Marker event with no fields; its type alone identifies an unavailable connection.
 */
package com.telretor.foxinteraction.entities.events.sync;

public class InternetUnavailableEvent {

    public InternetUnavailableEvent() {

    }
}
