package com.cyleno.ui.impl;

import java.util.prefs.Preferences;

/**
 * Helpers shared by the user interface.
 */
public final class Utilities {

    private Utilities() {
    }

    /** The child node of prefs that keeps the settings of the given class. */
    public static Preferences nodeForClass(Preferences prefs, Class<?> clazz) {
        // A class name contains no slash, so this is one direct child node, not a nested path.
        return prefs.node(clazz.getName());
    }
}
