package com.cyleno.core.api;

import java.io.IOException;

import org.netbeans.api.progress.ProgressHandle;

/**
 * A task that runs in the background with access to a resource of type T.
 */
public abstract class TaskExecutor<T> {

    private final String displayName;

    protected TaskExecutor(String displayName) {
        this.displayName = displayName;
    }

    /** The name shown with the task's progress. */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * TicketPackage.readAccess runs this on a background thread and reports a thrown IOException
     * instead of passing it on.
     */
    public abstract void execute(T access, ProgressHandle progress) throws IOException;
}
