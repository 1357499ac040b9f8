/*
 * Covers three parts of the UI support code. The first is that the print and manager menu actions
 * are enabled only after the sample has started. The second is that PreferencesMapper writes
 * control values to a preferences node and applies them to controls mapped later. The third is
 * that NumberSpinnerPair keeps one spinner model from passing the other.
 */
package com.cyleno.ui.api;

import com.cyleno.playslip.Fixtures;
import com.cyleno.playslip.ui.PlayslipManagerAction;
import com.cyleno.playslip.ui.PrintPlayslipsAction;

import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

import static org.junit.Assert.*;

public class UiSupportTest {

    /** The menu actions are disabled until the start has opened a package. */
    @Test
    public void actionsNeedAnOpenPackage() {
        assertFalse(PrintPlayslipsAction.create().isEnabled());
        assertFalse(PlayslipManagerAction.create().isEnabled());
        Fixtures.startSample();
        assertTrue(PrintPlayslipsAction.create().isEnabled());
        assertTrue(PlayslipManagerAction.create().isEnabled());
    }

    /** Stored control values come back in the controls of the next dialog. */
    @Test
    public void preferencesMapperRestoresStoredValues() throws Exception {
        Preferences prefs = Preferences.userRoot().node("ui-support-test");
        // Removing the node and then creating it again gives an empty node, so values left by an
        // earlier run cannot pass as restored ones.
        prefs.removeNode();
        prefs = Preferences.userRoot().node("ui-support-test");
        JCheckBox check = new JCheckBox();
        JSpinner margin = new JSpinner(new SpinnerNumberModel(0D, -10D, 10D, 0.1D));
        JSpinner count = new JSpinner(new SpinnerNumberModel(1, 1, 9, 1));
        PreferencesMapper mapper = PreferencesMapper.forClass(UiSupportTest.class, prefs);
        mapper.map("check", true, check);
        mapper.map("margin", 1.5, margin);
        mapper.map("count", 3, count);
        // Nothing is stored yet, so map applies the defaults to the controls.
        assertTrue(check.isSelected());
        assertEquals(1.5, ((Number) margin.getValue()).doubleValue(), 0);
        check.setSelected(false);
        margin.setValue(-2.5);
        count.setValue(7);
        // Writes the current values of the controls to prefs under the mapped keys.
        mapper.store();

        // A new checkbox, so its state can only come from the stored value.
        check = new JCheckBox();
        mapper = PreferencesMapper.forClass(UiSupportTest.class, prefs);
        mapper.map("check", true, check);
        mapper.map("margin", 1.5, margin);
        mapper.map("count", 3, count);
        // The stored false wins over the default true.
        assertFalse(check.isSelected());
        // A negative margin inside the model's -10 to 10 range is stored and restored unchanged.
        assertEquals(-2.5, ((Number) margin.getValue()).doubleValue(), 0);
        assertEquals(7, count.getValue());
    }

    @Test
    public void spinnerPairKeepsFromBelowTo() {
        SpinnerNumberModel from = new SpinnerNumberModel(1, 1, 10, 1);
        SpinnerNumberModel to = new SpinnerNumberModel(10, 1, 10, 1);
        NumberSpinnerPair.integerPair(from, to, 0);
        from.setValue(8);
        // Setting the end to 3, below the start of 8, pushes the start down to 3.
        to.setValue(3);
        assertEquals(3, from.getNumber().intValue());
        // Raising the start to 6, above the end of 3, pushes the end up to 6.
        from.setValue(6);
        assertEquals(6, to.getNumber().intValue());
    }
}
