/*
 * Binds dialog controls to keys under a child preferences node named after a class. Each map call
 * sets the control from the node at once, or from the default when the key is absent, and queues a
 * writer for that key. store runs the writers in the order the controls were mapped, so mapping
 * the same key twice leaves the later control's value.
 */
package com.cyleno.ui.api;

import com.cyleno.ui.impl.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JSpinner;
import javax.swing.JToggleButton;

/**
 * Keeps the values of dialog controls in preferences: map puts the stored value (or the default)
 * into a control, store writes the controls' current values back.
 */
public final class PreferencesMapper {

    private final Preferences node;
    private final List<Runnable> storers = new ArrayList<>();

    private PreferencesMapper(Preferences node) {
        this.node = node;
    }

    public static PreferencesMapper forClass(Class<?> clazz, Preferences prefs) {
        // Utilities.nodeForClass uses prefs.node with the class's full name, so every mapper for
        // the same class shares one node.
        return new PreferencesMapper(Utilities.nodeForClass(prefs, clazz));
    }

    public void map(final String key, boolean defaultValue, final JToggleButton button) {
        button.setSelected(node.getBoolean(key, defaultValue));
        storers.add(() -> node.putBoolean(key, button.isSelected()));
    }

    public void map(final String key, double defaultValue, final JSpinner spinner) {
        spinner.setValue(node.getDouble(key, defaultValue));
        // The writer reads the spinner when store runs, not now, and casts its value to Number, so
        // the spinner's model must hold numbers.
        storers.add(() -> node.putDouble(key, ((Number) spinner.getValue()).doubleValue()));
    }

    public void map(final String key, int defaultValue, final JSpinner spinner) {
        spinner.setValue(node.getInt(key, defaultValue));
        storers.add(() -> node.putInt(key, ((Number) spinner.getValue()).intValue()));
    }

    /**
     * Writes the values into the node only; nothing here calls flush.
     */
    public void store() {
        for (Runnable storer : storers) {
            storer.run();
        }
    }
}
