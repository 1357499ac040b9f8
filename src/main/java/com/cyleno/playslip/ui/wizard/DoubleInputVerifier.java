package com.cyleno.playslip.ui.wizard;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Lets the focus leave a text field only when its text is a number that
 * AbstractPanel.parseDouble accepts.
 */
class DoubleInputVerifier extends InputVerifier {

    @Override
    public boolean verify(JComponent input) {
        // Only for JTextField inputs; returning false keeps the focus in the field.
        return null != AbstractPanel.parseDouble((JTextField) input);
    }
}
