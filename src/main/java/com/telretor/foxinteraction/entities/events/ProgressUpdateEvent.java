package com.telretor.foxinteraction.entities.events;

/**
 * Immutable progress text, posted from worker threads while a sync or download runs.
 */
public class ProgressUpdateEvent {

    /**
     * Holds display text only; with no setter, an event never changes after it is posted.
     */
    private final String progress;

    public ProgressUpdateEvent(String progress) {
        this.progress = progress;
    }

    public String getProgress() {
        return progress;
    }
}
