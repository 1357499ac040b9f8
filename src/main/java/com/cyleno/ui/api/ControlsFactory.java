package com.cyleno.ui.api;

import javax.swing.JSpinner;

/**
 * Creates the controls used in the dialogs.
 */
public final class ControlsFactory {

    private ControlsFactory() {
    }

    /**
     * Returns a spinner with Swing's default number model: integers starting at 0, with no bounds.
     */
    public static JSpinner createSpinner() {
        return new JSpinner();
    }
}
