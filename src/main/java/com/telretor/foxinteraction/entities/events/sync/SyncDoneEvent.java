/*
 * Mutable event holding a sync's success flag, an error text, and its start and end times, from
 * which it derives the duration in whole seconds.
 */
package com.telretor.foxinteraction.entities.events.sync;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SyncDoneEvent {

    private boolean result;
    private String errorResult;
    private Date syncStarted;
    private Date syncEnded;

    public SyncDoneEvent(boolean result, String errorResult, Date syncStarted, Date syncEnded) {
        this.result = result;
        this.errorResult = errorResult;
        this.syncStarted = syncStarted;
        this.syncEnded = syncEnded;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorResult() {
        return errorResult;
    }

    public void setErrorResult(String errorResult) {
        this.errorResult = errorResult;
    }

    public Date getSyncStarted() {
        return syncStarted;
    }

    public void setSyncStarted(Date syncStarted) {
        this.syncStarted = syncStarted;
    }

    public Date getSyncEnded() {
        return syncEnded;
    }

    public void setSyncEnded(Date syncEnded) {
        this.syncEnded = syncEnded;
    }

    /**
     * Subtracts start from end in milliseconds and truncates toward zero, so 2900 ms gives 2 and
     * -1500 ms gives -1. Throws NullPointerException if either date is null.
     */
    public long getSyncTime() {
        return TimeUnit.MILLISECONDS.toSeconds(getSyncEnded().getTime() - getSyncStarted().getTime());
    }
}
