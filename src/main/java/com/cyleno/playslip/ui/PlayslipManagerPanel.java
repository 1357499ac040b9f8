/*
 * Shows a modal dialog listing the playslips of a Repository in a table, with buttons to add,
 * create, edit, remove and mark one as default. The panel is built with no repository and add and
 * new disabled; showDialog loads the repository, whose change callback is moved onto the Swing
 * event thread to rebuild the table through refresh. After a successful repository call each
 * button handler calls refresh with the playslip to select, and refresh ends in updateButtons,
 * which enables the buttons and shows the location for the current selection. IOExceptions from
 * the repository are shown as error messages.
 */
package com.cyleno.playslip.ui;

import com.cyleno.playslip.PlayslipConfig;
import com.cyleno.playslip.Repository;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Dialog content listing the playslips that fit the current lottery, with buttons to add, create,
 * edit, remove them and to choose the default one.
 */
public final class PlayslipManagerPanel extends JPanel {

    /**
     * Null until showDialog loads it; updateButtons checks it to keep add and new disabled before
     * then.
     */
    private Repository repository;
    /**
     * Starts as an empty model so that getSelected and updateButtons work before any playslip is
     * loaded.
     */
    private TableModel model = new TableModel(Collections.<PlayslipConfig>emptyList());

    public PlayslipManagerPanel() {
        initComponents();
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        // Runs once here because no selection event has fired yet; with repository still null and
        // nothing selected it disables every button.
        updateButtons();
    }

    private void initComponents() {

        lblPlayslips = new JLabel();
        scrollTable = new JScrollPane();
        table = new JTable();
        panelButtons = new JPanel();
        btnAdd = new JButton();
        btnNew = new JButton();
        btnEdit = new JButton();
        btnRemove = new JButton();
        btnDefault = new JButton();
        lblDefault = new JLabel();
        lblLocation = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(lblPlayslips, NbBundle.getMessage(PlayslipManagerPanel.class, "PlayslipManagerPanel.lblPlayslips.text")); // NOI18N
        lblPlayslips.setLabelFor(table);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(lblPlayslips, gridBagConstraints);

        // Single selection keeps getSelectedRow pointing at the one playslip each button acts on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollTable.setViewportView(table);
        scrollTable.setPreferredSize(new Dimension(400, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(scrollTable, gridBagConstraints);

        // One column with any number of rows and a 5-pixel gap, so the buttons stack in the order
        // they are added and share one width.
        panelButtons.setLayout(new GridLayout(0, 1, 0, 5));
        addButton(btnAdd, "PlayslipManagerPanel.btnAdd.text", new ActionListener() { // NOI18N
            public void actionPerformed(ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });
        addButton(btnNew, "PlayslipManagerPanel.btnNew.text", new ActionListener() { // NOI18N
            public void actionPerformed(ActionEvent evt) {
                btnNewActionPerformed(evt);
            }
        });
        addButton(btnEdit, "PlayslipManagerPanel.btnEdit.text", new ActionListener() { // NOI18N
            public void actionPerformed(ActionEvent evt) {
                btnEditActionPerformed(evt);
            }
        });
        addButton(btnRemove, "PlayslipManagerPanel.btnRemove.text", new ActionListener() { // NOI18N
            public void actionPerformed(ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });
        addButton(btnDefault, "PlayslipManagerPanel.btnDefault.text", new ActionListener() { // NOI18N
            public void actionPerformed(ActionEvent evt) {
                btnDefaultActionPerformed(evt);
            }
        });
        // The buttons sit in column 1 beside the table, anchored to the top of the row whose extra
        // space the table takes.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        add(panelButtons, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The two labels below span both columns, the default playslip first and the selected
        // playslip's location under it.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(lblDefault, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblLocation, gridBagConstraints);
    }

    private void addButton(JButton button, String key, ActionListener listener) {
        // Mnemonics takes the mnemonic marker out of the bundle text and sets it on the button.
        Mnemonics.setLocalizedText(button, NbBundle.getMessage(PlayslipManagerPanel.class, key));
        button.addActionListener(listener);
        panelButtons.add(button);
    }

    private JButton btnAdd;
    private JButton btnDefault;
    private JButton btnEdit;
    private JButton btnNew;
    private JButton btnRemove;
    private JLabel lblDefault;
    private JLabel lblLocation;
    private JLabel lblPlayslips;
    private JPanel panelButtons;
    private JScrollPane scrollTable;
    private JTable table;

    /**
     * Shows the manager as a modal dialog; the playslips are loaded in the background and listed
     * when they are known.
     */
    public void showDialog() {
        // The callback hands the rebuild to the Swing event thread through invokeLater, since
        // refresh touches the table and labels; passing null selects the default playslip.
        repository = Repository.load(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        refresh(null);
                    }
                });
            }
        });
        DialogDescriptor dd = new DialogDescriptor(this,
                NbBundle.getMessage(PlayslipManagerPanel.class, "Title_PLAYSLIP_MANAGER"),
                true,
                new Object[]{DialogDescriptor.CLOSED_OPTION},
                DialogDescriptor.CLOSED_OPTION,
                DialogDescriptor.BOTTOM_ALIGN,
                new HelpCtx(PlayslipManagerPanel.class.getName()),
                null);
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        // The descriptor is modal, so this call returns only once the user closes the dialog with
        // its single close option.
        dlg.setVisible(true);
    }

    /**
     * Rebuilds the table from the repository and selects the given playslip, or the default one
     * when it is null.
     */
    private void refresh(PlayslipConfig selected) {
        // The field is replaced before table.setModel, because setModel clears the selection and
        // the resulting selection event calls updateButtons, which reads this field through
        // getSelected.
        model = new TableModel(repository.getPlayslips());
        table.setModel(model);
        // setModel rebuilds the columns from the new model, so resizability has to be applied
        // again after every rebuild.
        for (int col = 0; col < model.getColumnCount(); col++) {
            table.getColumnModel().getColumn(col).setResizable(model.isColumnResizable(col));
        }
        String defaultName = null;
        // Walks all rows once: the default playslip gives the label text, e.g. name Lotto and
        // country DE become "Lotto [DE]", and its row is selected only when no playslip was asked
        // for.
        for (int row = 0; row < model.getRowCount(); row++) {
            PlayslipConfig config = model.getConfig(row);
            if (repository.isDefaultPlayslip(config)) {
                defaultName = config.getName() + " [" + config.getCountry() + "]";
                if (null == selected) {
                    table.setRowSelectionInterval(row, row);
                }
            }
            // Identity comparison: the requested playslip must be the very object the repository
            // lists, or no row gets selected.
            if (config == selected) {
                table.setRowSelectionInterval(row, row);
            }
        }
        lblDefault.setText(NbBundle.getMessage(PlayslipManagerPanel.class, "Lbl_DEFAULT",
                null == defaultName ? NbBundle.getMessage(PlayslipManagerPanel.class, "Lbl_NO_DEFAULT") : defaultName));
        // Needed when no row ends up selected, since then no selection event updates the buttons.
        updateButtons();
    }

    private PlayslipConfig getSelected() {
        // With no selected row getSelectedRow gives -1, which is passed to getConfig as is;
        // updateButtons treats a null result as no selection.
        return model.getConfig(table.getSelectedRow());
    }

    private void updateButtons() {
        PlayslipConfig selected = getSelected();
        boolean loaded = null != repository;
        btnAdd.setEnabled(loaded);
        btnNew.setEnabled(loaded);
        btnEdit.setEnabled(null != selected);
        btnDefault.setEnabled(null != selected);
        // The null check comes first, so repository is not used while nothing is selected, as in
        // the constructor before loading.
        btnRemove.setEnabled(null != selected && !repository.isReadonly(selected));
        // A single space instead of empty text keeps the label's height, so the layout does not
        // jump when the selection changes.
        lblLocation.setText(null == selected ? " "
                : NbBundle.getMessage(PlayslipManagerPanel.class, "Lbl_LOCATION", repository.getLocation(selected)));
    }

    private void btnAddActionPerformed(ActionEvent evt) {
        // A null file ends the action without touching the repository or the table.
        File file = repository.browsePlayslip();
        if (null == file) {
            return;
        }
        try {
            // The playslip returned by add is the one selected after the rebuild.
            refresh(repository.add(file));
        } catch (IOException ex) {
            showError(ex);
        }
    }

    private void btnNewActionPerformed(ActionEvent evt) {
        try {
            // The playslip returned by createNew becomes the selection after the rebuild.
            refresh(repository.createNew());
        } catch (IOException ex) {
            showError(ex);
        }
    }

    private void btnEditActionPerformed(ActionEvent evt) {
        PlayslipConfig selected = getSelected();
        try {
            // edit may return null; then the original object is selected again, otherwise the
            // returned one.
            PlayslipConfig edited = repository.edit(selected);
            refresh(null == edited ? selected : edited);
        } catch (IOException ex) {
            showError(ex);
        }
    }

    private void btnRemoveActionPerformed(ActionEvent evt) {
        try {
            repository.remove(getSelected());
            // After removal the default playslip is selected, since the removed one no longer has
            // a row.
            refresh(null);
        } catch (IOException ex) {
            showError(ex);
        }
    }

    private void btnDefaultActionPerformed(ActionEvent evt) {
        PlayslipConfig selected = getSelected();
        // makeDefault declares no IOException, so this action has no error dialog; refresh keeps
        // the row selected and updates the default label.
        repository.makeDefault(selected);
        refresh(selected);
    }

    private static void showError(IOException ex) {
        // The exception's localized message is inserted into the bundle's Err_PLAYSLIP text and
        // shown as an error notification.
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                NbBundle.getMessage(PlayslipManagerPanel.class, "Err_PLAYSLIP", ex.getLocalizedMessage()),
                NotifyDescriptor.ERROR_MESSAGE));
    }
}
