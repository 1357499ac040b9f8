package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.TaskController;

/**
 * Access to a ticket package granted to one background task; tells the task when its progress
 * was cancelled.
 */
public final class PackageAccessor implements TaskController {

    /**
     * Volatile because the progress cancel sets it on another thread than the task reading it;
     * never reset.
     */
    private volatile boolean cancelled;

    PackageAccessor() {
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelRequested() {
        return cancelled;
    }
}
