/*
 * One row of the extra-boxes step, holding a name field and X/Y fields for a box location. The row
 * is prefilled from an existing Box when one is given, and it reports each edit to the parent
 * AbstractPanel through document listeners. isInputValid checks the fields and pushes the first
 * error message to the parent. toBox turns the fields into a Box whose size comes from the main
 * panel config's box dimension.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.playslip.Box;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

class SingleBoxPanel extends JPanel  {
     
    /**
     * The parent receives document events, error messages and unit labels. Its playslip also
     * supplies the box size used in toBox.
     */
    private final AbstractPanel parent;
    /**
     * Zero-based row number, shown to the user as index + 1: index 0 is displayed as "1." and
     * appears as 1 in error messages.
     */
    private final int index;
    
    public SingleBoxPanel(AbstractPanel parent, int index, Box box) {
        this.parent = parent;
        this.index = index;
        initComponents();
        // Replaces the "1." placeholder set in initComponents.
        lblId.setText((index+1) + ".");
        // With a null box the fields stay empty, so isInputValid fails until the user fills them.
        if (null != box) {
            txtName.setText(box.getText());
            txtX.setText(String.valueOf(box.getRectangle().getX()));
            txtY.setText(String.valueOf(box.getRectangle().getY()));
        }        
        // Listeners are attached after the prefill above, so setting the initial text does not
        // notify the parent.
        txtX.getDocument().addDocumentListener(parent);
        txtY.getDocument().addDocumentListener(parent);
        txtX.setInputVerifier(new DoubleInputVerifier());
        txtY.setInputVerifier(new DoubleInputVerifier());
        txtName.getDocument().addDocumentListener(parent);
        parent.showMeasurementUnits(lblUnits1);
        parent.showMeasurementUnits(lblUnits2);
        AbstractPanel.setImageTooltip("playslip_options_location.png", txtX, txtY);
    }
        
    /**
     * Lays the row out on one line. Every GridBagConstraints keeps the default relative gridx, so
     * each component is placed right of the one added before it. The gaps are 10 pixels before
     * labels, 5 before fields and 3 before unit labels.
     */
    private void initComponents() {

        lblId = new JLabel();
        lblName = new JLabel();
        txtName = new JTextField();
        lblX = new JLabel();
        txtX = new JTextField();
        lblUnits1 = new JLabel();
        lblY = new JLabel();
        txtY = new JTextField();
        lblUnits2 = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        setLayout(new GridBagLayout());

        lblId.setText("1."); 
        add(lblId,new GridBagConstraints());
        
        lblName.setText(NbBundle.getMessage(SingleBoxPanel.class, "SingleBoxPanel.lblName.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblName, gridBagConstraints);

        txtName.setColumns(8);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtName, gridBagConstraints);

        lblX.setText("X:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblX, gridBagConstraints);

        txtX.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtX, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(lblUnits1, gridBagConstraints);

        lblY.setText("Y:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblY, gridBagConstraints);

        txtY.setColumns(6);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtY, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(lblUnits2, gridBagConstraints);
    }

    /**
     * parseDouble returns a Double, which is unboxed into a double here. A field that does not
     * parse gives null and a NullPointerException, so call toBox only after isInputValid returned
     * true.
     */
    Box toBox() {
        double x = AbstractPanel.parseDouble(txtX);
        double y = AbstractPanel.parseDouble(txtY);
        // Width and height are not typed by the user. With a box dimension of 0.5 × 0.3 and fields
        // 1.2 and 3.4, the result is Rectangle2D.Double(1.2, 3.4, 0.5, 0.3).
        double width = parent.playslip.getMainPanelConfig().getBoxDimension().getWidth();
        double height = parent.playslip.getMainPanelConfig().getBoxDimension().getHeight();
        return new Box(txtName.getText(), new Rectangle2D.Double(x, y, width, height));
    }
    
    /**
     * Checks run in order and stop at the first failure, so the parent shows one message at a
     * time. The name is trimmed, so a name made only of spaces counts as empty.
     */
    boolean isInputValid() {
        if (txtName.getText().trim().isEmpty()) {
            parent.setError(NbBundle.getMessage(SingleBoxPanel.class, "Err_EnterNameFor", index+1));
            return false;
        }
        if (null == AbstractPanel.parseDouble(txtX) || null == AbstractPanel.parseDouble(txtY)) {
            parent.setError(NbBundle.getMessage(SingleBoxPanel.class, "Err_EnterLocationFor", index+1));
            return false;
        }
        return true;
    }

        // Variables declaration - do not modify
    private JLabel lblId;
    private JLabel lblName;
    private JLabel lblUnits1;
    private JLabel lblUnits2;
    private JLabel lblX;
    private JLabel lblY;
    private JTextField txtName;
    private JTextField txtX;
    private JTextField txtY;
    // End of variables declaration
}
