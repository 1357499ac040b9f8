package com.cyleno.core.api;

/**
 * Handed to a running task so that it can tell whether the user asked to stop it.
 */
public interface TaskController {

    /**
     * Tasks poll this themselves; a request alone does not stop them.
     */
    boolean isCancelRequested();
}
