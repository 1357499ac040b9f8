/*
 * One row of the panel-dimensions step, editing the width and height of a single ticket panel for
 * the main pool or for the bonus pool named by poolId. Edits notify the parent AbstractPanel, and
 * isInputValid reports a missing value to it. getConfig combines the typed size with a panel shape
 * and the playslip's default box dimension. The shape comes from the existing playslip config, or
 * from the current lottery's TicketPanelSetup when the playslip has none for this pool. setConfig
 * and updateMeasurementUnits let the parent refresh the fields and unit labels later.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.core.api.Lottery;
import com.cyleno.playslip.PanelConfig;
import com.cyleno.ui.ticketpanel.TicketPanelConfig;
import com.cyleno.ui.ticketpanel.TicketPanelSetup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

class SinglePanelDimensionsPanel extends JPanel {

    private final AbstractPanel parent;
    /**
     * The exact string "main" selects the main panel config; any other value is passed on as a
     * bonus pool id.
     */
    private final String poolId;
    
    public SinglePanelDimensionsPanel(AbstractPanel parent,  String poolId, PanelConfig config) {        
        this.parent = parent;
        this.poolId = poolId;        
        initComponents();      
        // The prefill runs before the listeners are attached, so it does not notify the parent.
        if (null != config) {
            txtPanelWidth.setText(String.valueOf(config.getDimension().getWidth()));
            txtPanelHeight.setText(String.valueOf(config.getDimension().getHeight()));        
        } 
        txtPanelHeight.getDocument().addDocumentListener(parent);  
        txtPanelWidth.getDocument().addDocumentListener(parent);            
        txtPanelHeight.setInputVerifier(new DoubleInputVerifier());
        txtPanelWidth.setInputVerifier(new DoubleInputVerifier());    
        // Only "main" gets the main-panel picture; every other pool id shows the bonus picture.
        String imageName = ("main".equals(poolId)) ? "panel_dimensions.png" :
                "bonus_panel_dimensions.png";
        AbstractPanel.setImageTooltip(imageName, txtPanelWidth, txtPanelHeight);
        parent.showMeasurementUnits(lblUnits1);
        parent.showMeasurementUnits(lblUnits2);        
    }
                        
    /**
     * Components sit in columns 0 to 5 of row 0 through explicit gridx values, so their order on
     * screen does not depend on the order of the add calls.
     */
    private void initComponents() {

        lblPanel = new JLabel();
        txtPanelWidth = new JTextField();
        lblUnits1 = new JLabel();
        lblPanelHeight = new JLabel();
        txtPanelHeight = new JTextField();
        lblUnits2 = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        setOpaque(false);
        setLayout(new GridBagLayout());

        lblPanel.setText(NbBundle.getMessage(SinglePanelDimensionsPanel.class, "SinglePanelDimensionsPanel.lblPanel.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(lblPanel, gridBagConstraints);

        txtPanelWidth.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtPanelWidth, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(lblUnits1, gridBagConstraints);

        lblPanelHeight.setText(NbBundle.getMessage(SinglePanelDimensionsPanel.class, "SinglePanelDimensionsPanel.lblPanelHeight.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblPanelHeight, gridBagConstraints);

        txtPanelHeight.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtPanelHeight, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(lblUnits2, gridBagConstraints);
    }

    /**
     * A null from parseDouble means the field did not parse as a double, and that fails the check.
     */
    boolean isInputValid() {
        if (null == AbstractPanel.parseDouble(txtPanelWidth) || null == AbstractPanel.parseDouble(txtPanelHeight)) {
            parent.setError(NbBundle.getMessage(SinglePanelDimensionsPanel.class, "Err_EnterGridDim"));
            return false;
        }
        return true;
    }

    /**
     * Unboxes both parsed fields, so it needs isInputValid to have passed first; a null would
     * throw a NullPointerException.
     */
    PanelConfig getConfig() {
        TicketPanelConfig panelConfig = null;
        // An existing panel keeps its shape, and only the lottery's default shape is used when the
        // playslip has no config for this pool yet.
        PanelConfig orig = "main".equals(poolId) ? parent.playslip.getMainPanelConfig() : parent.playslip.getBonusPanelConfig(poolId);
        if (null == orig) {
            TicketPanelSetup panelSetup = Lottery.getCurrent().getLookup().lookup(TicketPanelSetup.class);
            panelConfig = "main".equals(poolId) ? panelSetup.getMainPanelConfig() : panelSetup.getBonusPanelConfig(poolId);
        } else {
            panelConfig = orig.getShape();
        }
        // Only the size comes from this row; the origin is always (0, 0). Width 3 and height 2
        // give Rectangle2D.Double(0, 0, 3.0, 2.0).
        Rectangle2D panelSize = new Rectangle2D.Double(0, 0,
                AbstractPanel.parseDouble(txtPanelWidth), AbstractPanel.parseDouble(txtPanelHeight));
        // The box dimension is always the playslip's default, not the one stored in the original
        // config.
        return new PanelConfig(panelConfig, panelSize,
                parent.playslip.getDefaultBoxDimension());
    }
    
    /**
     * A null config leaves the current text untouched. Otherwise setText fires the document
     * listeners attached in the constructor, so the parent is notified.
     */
    void setConfig(PanelConfig config) {
        if (null == config) 
            return;
        txtPanelWidth.setText(String.valueOf(config.getDimension().getWidth()));
        txtPanelHeight.setText(String.valueOf(config.getDimension().getHeight()));        
    }
    
    /**
     * Call after the measurement unit changes so both labels show the new unit.
     */
    void updateMeasurementUnits() {
        parent.showMeasurementUnits(lblUnits1);
        parent.showMeasurementUnits(lblUnits2);        
    }
 
        // Variables declaration - do not modify                     
    private JLabel lblPanel;
    private JLabel lblPanelHeight;
    private JLabel lblUnits1;
    private JLabel lblUnits2;
    private JTextField txtPanelHeight;
    private JTextField txtPanelWidth;
    // End of variables declaration                   
}
