/*
 * One row for entering the X/Y location of one occurrence of a panel, numbered on screen by index
 * + 1 and described in its error message by label. Like the other rows, it forwards each edit to
 * the parent AbstractPanel and reports errors through the parent. The getters return the parsed
 * coordinates as Double, with null when a field does not parse, and setPanelLocation writes
 * coordinates back into the fields.
 */
package com.cyleno.playslip.ui.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

class SinglePanelLocationPanel extends JPanel {

    private final AbstractPanel parent;
    private final int index;
    /**
     * Used only in the error message, together with the 1-based row number.
     */
    private final String label;
    
    /**
     * isMainPool only picks the tooltip image and is not stored.
     */
    public SinglePanelLocationPanel(int index, AbstractPanel parent, final String label,
            final boolean isMainPool) {
        this.parent = parent;
        this.index = index;
        this.label = label;   
        initComponents();
        // The listeners are attached while the fields are still empty, so later calls to
        // setPanelLocation notify the parent.
        txtY.getDocument().addDocumentListener(parent);
        txtX.getDocument().addDocumentListener(parent);
        txtY.setInputVerifier(new DoubleInputVerifier());
        txtX.setInputVerifier(new DoubleInputVerifier());
        parent.showMeasurementUnits(lblUnits1);
        parent.showMeasurementUnits(lblUnits2);
        lblId.setText((index+1) + ".");
        String imageName = isMainPool ? "panel_location.png" : "bonus_panel_location.png";
        AbstractPanel.setImageTooltip(imageName, txtX, txtY);
    }
                        
    /**
     * lblId is added last but placed at gridx 0, so it still appears at the left end of the row;
     * every position is set by gridx, not by the order of the add calls.
     */
    private void initComponents() {

        lblX = new JLabel();
        txtX = new JTextField();
        lblUnits1 = new JLabel();
        lblY = new JLabel();
        txtY = new JTextField();
        lblUnits2 = new JLabel();
        lblId = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        setOpaque(false);
        setLayout(new GridBagLayout());

        lblX.setText(NbBundle.getMessage(SinglePanelLocationPanel.class, "SinglePanelLocationPanel.lblX.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblX, gridBagConstraints);

        txtX.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtX, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(lblUnits1, gridBagConstraints);

        lblY.setText("Y:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblY, gridBagConstraints);

        txtY.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtY, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(lblUnits2, gridBagConstraints);

        lblId.setText("1.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(lblId, gridBagConstraints);
    }

    boolean isInputValid() {
        if (null == AbstractPanel.parseDouble(txtX)
                || null == AbstractPanel.parseDouble(txtY)) {
            // The message receives the label and the 1-based row: index 1 gives the arguments
            // label and 2.
            parent.setError(NbBundle.getMessage(SinglePanelLocationPanel.class, "Err_EnterLocationForPanel", label, index + 1));
            return false;
        }
        return true;
    }
    
    /**
     * Returns null when the field does not parse, so callers must check for null or call
     * isInputValid first.
     */
    Double getPanelLocationX() {
        return AbstractPanel.parseDouble(txtX);
    }
    
    Double getPanelLocationY() {
        return AbstractPanel.parseDouble(txtY);
    }
    
    /**
     * String.valueOf(double) always writes a decimal form, so 2 becomes "2.0". The new text fires
     * the parent's document listeners.
     */
    void setPanelLocation(double x, double y) {
        txtX.setText(String.valueOf(x));
        txtY.setText(String.valueOf(y));
    }

    /**
     * Re-reads the current unit from the parent for both labels after the unit has changed.
     */
    void updateMeasurementUnits() {
        parent.showMeasurementUnits(lblUnits1);
        parent.showMeasurementUnits(lblUnits2);        
    }
    
    // Variables declaration - do not modify                     
    private JLabel lblId;
    private JLabel lblUnits1;
    private JLabel lblUnits2;
    private JLabel lblX;
    private JLabel lblY;
    private JTextField txtX;
    private JTextField txtY;
    // End of variables declaration                   
}
