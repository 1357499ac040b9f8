/*
 * Wizard step that edits the playslip's outer size, the default size of a number box and the
 * marker's shape and colour on the shared PlayslipConfig. The constructor lays out six labelled
 * rows through addRow, then registers the panel on the four size fields and both combos, so any
 * edit or selection reaches the listener methods the panel inherits. loadSettings copies the
 * config into the controls, isInputValid accepts only when all four sizes parse to positive
 * numbers, and storeSettings writes the controls back into the config. The colour combo holds two
 * entries, and both directions map its index to a Color.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.playslip.MarkerShape;
import com.cyleno.playslip.PlayslipConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Wizard step for the size of the playslip, the default size of a number box and the marker
 * (shape and colour) that is printed into the boxes.
 */
final class PlayslipSizePanel extends AbstractPanel {

    public PlayslipSizePanel(PlayslipConfig playslip) {
        super(playslip);

        // Must run before the loop below, because every field and combo is null until
        // initComponents creates it.
        initComponents();

        for (JTextField txt : new JTextField[]{txtWidth, txtHeight, txtBoxWidth, txtBoxHeight}) {
            txt.getDocument().addDocumentListener(this);
            txt.setInputVerifier(new DoubleInputVerifier());
        }
        comboMarkerShape.addItemListener(this);
        comboMarkerColor.addItemListener(this);
    }

    private void initComponents() {

        lblWidth = new JLabel();
        txtWidth = new JTextField();
        lblUnits1 = new JLabel();
        lblHeight = new JLabel();
        txtHeight = new JTextField();
        lblUnits2 = new JLabel();
        lblBoxWidth = new JLabel();
        txtBoxWidth = new JTextField();
        lblUnits3 = new JLabel();
        lblBoxHeight = new JLabel();
        txtBoxHeight = new JTextField();
        lblUnits4 = new JLabel();
        lblMarkerShape = new JLabel();
        comboMarkerShape = new JComboBox<>();
        lblMarkerColor = new JLabel();
        comboMarkerColor = new JComboBox<>();

        setLayout(new GridBagLayout());

        // The last argument is the row's top inset: 0 for the first row, 5 between rows of a group
        // and 20 where a group starts, so the rows fall into three groups (playslip size, box
        // size, marker).
        addRow(0, lblWidth, "PlayslipSizePanel.lblWidth.text", txtWidth, lblUnits1, 0); // NOI18N
        addRow(1, lblHeight, "PlayslipSizePanel.lblHeight.text", txtHeight, lblUnits2, 5); // NOI18N
        addRow(2, lblBoxWidth, "PlayslipSizePanel.lblBoxWidth.text", txtBoxWidth, lblUnits3, 20); // NOI18N
        addRow(3, lblBoxHeight, "PlayslipSizePanel.lblBoxHeight.text", txtBoxHeight, lblUnits4, 5); // NOI18N

        // The items are the MarkerShape constants themselves, so loadSettings can select the
        // config's shape directly and storeSettings can cast the selection back.
        comboMarkerShape.setModel(new DefaultComboBoxModel<>(MarkerShape.values()));
        addRow(4, lblMarkerShape, "PlayslipSizePanel.lblMarkerShape.text", comboMarkerShape, null, 20); // NOI18N

        // Only the display text comes from the bundle; loadSettings and storeSettings go by index,
        // so black must stay first and blue second.
        comboMarkerColor.setModel(new DefaultComboBoxModel<>(new String[]{
            NbBundle.getMessage(PlayslipSizePanel.class, "PlayslipSizePanel.color.black"), // NOI18N
            NbBundle.getMessage(PlayslipSizePanel.class, "PlayslipSizePanel.color.blue")})); // NOI18N
        addRow(5, lblMarkerColor, "PlayslipSizePanel.lblMarkerColor.text", comboMarkerColor, null, 5); // NOI18N
    }

    /**
     * Puts one row into three GridBag columns: the label right-aligned in column 0, the field
     * left-aligned in column 1 five pixels after it, and the optional units label in column 2.
     * Mnemonics.setLocalizedText takes the mnemonic from the bundle text, and setLabelFor makes
     * that mnemonic focus the field. Text fields get six columns; combos keep their preferred
     * width.
     */
    private void addRow(int row, JLabel label, String key, Component field, JLabel units, int top) {
        Mnemonics.setLocalizedText(label, NbBundle.getMessage(PlayslipSizePanel.class, key));
        label.setLabelFor(field);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(top, 0, 0, 0);
        add(label, gridBagConstraints);

        if (field instanceof JTextField) {
            ((JTextField) field).setColumns(6);
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(top, 5, 0, 0);
        add(field, gridBagConstraints);

        // Combo rows pass null here and have nothing in column 2.
        if (null != units) {
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = row;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            // Only the units label has weight, so any extra width goes to column 2 and the label
            // and field stay packed to the left.
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(top, 3, 0, 0);
            add(units, gridBagConstraints);
        }
    }

    private JComboBox<MarkerShape> comboMarkerShape;
    private JComboBox<String> comboMarkerColor;
    private JLabel lblBoxHeight;
    private JLabel lblBoxWidth;
    private JLabel lblHeight;
    private JLabel lblMarkerColor;
    private JLabel lblMarkerShape;
    private JLabel lblUnits1;
    private JLabel lblUnits2;
    private JLabel lblUnits3;
    private JLabel lblUnits4;
    private JLabel lblWidth;
    private JTextField txtBoxHeight;
    private JTextField txtBoxWidth;
    private JTextField txtHeight;
    private JTextField txtWidth;

    @Override
    protected boolean isInputValid() {
        // The playslip size is checked first, so when both groups are wrong the message names the
        // playslip size; a fix there then brings up the box-size message.
        if (!isSize(txtWidth) || !isSize(txtHeight)) {
            setError(NbBundle.getMessage(PlayslipSizePanel.class, "Err_EnterPlayslipSize"));
            return false;
        }
        if (!isSize(txtBoxWidth) || !isSize(txtBoxHeight)) {
            setError(NbBundle.getMessage(PlayslipSizePanel.class, "Err_EnterBoxSize"));
            return false;
        }
        // Clears any message left by an earlier failed check.
        setError(null);
        return true;
    }

    /** A size must be a number that parseDouble accepts, and not zero. */
    private static boolean isSize(JTextField txt) {
        Double value = parseDouble(txt);
        // The null check covers text that parseDouble rejects, and the comparison also rejects
        // negative numbers.
        return null != value && value > 0;
    }

    @Override
    protected void loadSettings() {
        // The four units labels get their text from the inherited showMeasurementUnits.
        showMeasurementUnits(lblUnits1);
        showMeasurementUnits(lblUnits2);
        showMeasurementUnits(lblUnits3);
        showMeasurementUnits(lblUnits4);
        // Only width and height of these rectangles are used; their origin is ignored.
        Rectangle2D size = playslip.getPlayslipDimension();
        Rectangle2D box = playslip.getDefaultBoxDimension();
        setSize(txtWidth, size.getWidth());
        setSize(txtHeight, size.getHeight());
        setSize(txtBoxWidth, box.getWidth());
        setSize(txtBoxHeight, box.getHeight());
        comboMarkerShape.setSelectedItem(playslip.getMarkerShape());
        // Index 0 is black and index 1 blue, the two colours a playslip file keeps.
        comboMarkerColor.setSelectedIndex(Color.blue.equals(playslip.getMarkerColor()) ? 1 : 0);
    }

    /** A size not set yet (zero) leaves the field empty. */
    private static void setSize(JTextField txt, double value) {
        // For example 82.0 shows as "82.0", while 0 shows an empty field that isSize then rejects.
        txt.setText(value > 0 ? String.valueOf(value) : "");
    }

    @Override
    protected void storeSettings() {
        // parseDouble returns a Double that is unboxed here, so a field it rejects throws
        // NullPointerException; storing relies on isInputValid having passed. The rectangle always
        // starts at 0,0.
        playslip.setSize(new Rectangle2D.Double(0, 0, parseDouble(txtWidth), parseDouble(txtHeight)));
        playslip.setDefaultBoxDimension(parseDouble(txtBoxWidth), parseDouble(txtBoxHeight));
        playslip.setMarkerShape((MarkerShape) comboMarkerShape.getSelectedItem());
        // Index 1 gives blue and any other index black.
        playslip.setMarkerColor(comboMarkerColor.getSelectedIndex() == 1 ? Color.blue : Color.black);
    }
}
