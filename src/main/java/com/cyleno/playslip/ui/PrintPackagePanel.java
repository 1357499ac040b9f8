/*
 * Builds the modal print dialog that prints the current ticket package onto playslips of a given
 * format. The constructor captures the package, builds the widgets, sizes the margin spinners for
 * the playslip's unit, adds one checkbox per playslip box and wires the listeners that keep the
 * range spinners and the registration notice current. showDialog maps the controls to lottery
 * preferences, blocks while the dialog is open and then stores them. Print and Test both go
 * through doPrint, which takes a snapshot of the controls via getPrintOptions and prints under the
 * package's read access. Without a valid license the printed range is cut to two tickets, and the
 * registration notice appears when a wider range is chosen.
 */
package com.cyleno.playslip.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.license.License;
import com.cyleno.license.LicenseManager;
import com.cyleno.playslip.Box;
import com.cyleno.playslip.PlayslipConfig;
import com.cyleno.playslip.PlayslipPrinter;
import com.cyleno.playslip.PrintOptionsImpl;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.api.PreferencesMapper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

/**
 * Callers construct it with a playslip configuration and then call showDialog, which returns only
 * after the modal dialog has closed.
 */
class PrintPackagePanel extends JPanel {

	private final PlayslipConfig           playslip;
	/**
	 * The package that is current at construction time. It supplies the range spinner limits, the
	 * all-tickets range and the read access under which printing runs.
	 */
	private final TicketPackage            pkg;
	/**
	 * Kept in a field because the package only receives a weak wrapper of it. Without this strong
	 * reference the listener could be collected while the panel is still in use.
	 */
	private final PropertyChangeListener   packageListener;
	/**
	 * Links each generated option checkbox to the playslip box it stands for. The constructor
	 * fills it, showDialog reads it for preference keys and getPrintOptions reads it to build the
	 * list. As a HashMap it iterates in no fixed order, so the selected boxes reach the printer in
	 * unspecified order.
	 */
	private final Map<JCheckBox, Box>      options = new HashMap<>(20);
	private JButton                        btnCancel;
	private JButton                        btnCustomizePlayslip;
	private JButton                        btnPrint;
	private JButton                        btnTest;
	private ButtonGroup                    buttonGroupOrientation;
	private ButtonGroup                    buttonGroupRange;
	private JCheckBox                      checkPageNumbers;
	private JLabel                         lblLeft;
	private JLabel                         lblPlayslipFormat;
	private JLabel                         lblSpacer1;
	private JLabel                         lblSpacer2;
	private JLabel                         lblSpacer3;
	private JLabel                         lblTicketCount;
	private JLabel                         lblTo;
	private JLabel                         lblTop;
	private JPanel                         panelMargins;
	private JPanel                         panelOptions;
	private JPanel                         panelOrientation;
	private JPanel                         panelPlayslipFormat;
	private JPanel                         panelRange;
	private JPanel                         panelRegister;
	private JPanel                         panelTicketCount;
	private JRadioButton                   radioLandscape;
	private JRadioButton                   radioPortrait;
	private JRadioButton                   radioPrintAllTickets;
	private JRadioButton                   radioPrintRange;
	private JSpinner                       spinMarginLeft;
	private JSpinner                       spinMarginTop;
	private JSpinner                       spinTicketCount;
	private JSpinner                       spinTicketsFrom;
	private JSpinner                       spinTicketsTo;
	private JTextField                     txtPlayslipFormat;

	/**
	 * Creates new form PrintPackagePanel
	 */
	public PrintPackagePanel(PlayslipConfig playslip) {
		this.playslip = playslip;
		this.pkg      = TicketPackage.getCurrent();
		// Keeps the range spinners in step with the package. When its content changes, the spinner
		// limits are rebuilt. The package holds the listener weakly, so a closed dialog's panel goes.
		packageListener = new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				adjustTicketCount();
			}
		};
		// The wrapper is given pkg as its source so it can remove itself from the package once
		// packageListener has been collected. Only changes to "packageContent" are received.
		pkg.addPropertyChangeListener("packageContent", WeakListeners.propertyChange(packageListener, "packageContent", pkg));
		// Every widget field is created here, so no widget may be touched before this call.
		initComponents();
		// Each button's own text is passed back through Mnemonics, which turns a mnemonic marker
		// in the bundle string into the button's mnemonic key and strips it from the shown label.
		Mnemonics.setLocalizedText(btnPrint    , btnPrint.getText()    );
		Mnemonics.setLocalizedText(btnTest     , btnTest.getText()     );
		Mnemonics.setLocalizedText(btnCancel   , btnCancel.getText()   );
		Mnemonics.setLocalizedText(btnCustomizePlayslip, btnCustomizePlayslip.getText() );
		
		// The registration component is built once here. After that, showUpgradeLabel only toggles
		// the visibility of its container.
		panelRegister.add(LicenseManager.createRegistrationRequiredComponent(NbBundle.getMessage(PrintPackagePanel.class, "MSG_RegisterApplication")), BorderLayout.CENTER);
		panelRegister.setVisible(false); // Will be made visible, later, if needed...
		
		// The margin limits follow the playslip's unit: millimetres allow -300 to 300 in steps of
		// 0.1, and the other unit allows -10 to 10 in steps of 0.01. These models replace the ones
		// created by ControlsFactory.
		if (playslip.isInMillimeters()) {
			spinMarginLeft.setModel(new SpinnerNumberModel(0D, -300D, 300D, 0.1D));
			spinMarginTop .setModel(new SpinnerNumberModel(0D, -300D, 300D, 0.1D));
		} else {
			spinMarginLeft.setModel(new SpinnerNumberModel(0D, -10D, 10D, 0.01D));
			spinMarginTop .setModel(new SpinnerNumberModel(0D, -10D, 10D, 0.01D));
		}
		// Shows the format read-only as name followed by the country in brackets.
		txtPlayslipFormat.setText(playslip.getName()+" ["+playslip.getCountry()+"]");
		// Builds the initial from/to models before any range listener exists, so this first build
		// triggers no upgrade check.
		adjustTicketCount();
		// Shared by both range radios. The from/to spinners are editable only while a custom range
		// is selected, and every switch re-checks whether the registration notice is needed.
		ItemListener il = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				spinTicketsFrom.setEnabled(radioPrintRange.isSelected());
				spinTicketsTo  .setEnabled(radioPrintRange.isSelected()); 
				showUpgradeLabel();
			}
		};
		radioPrintAllTickets.addItemListener(il);
		radioPrintRange     .addItemListener(il);
		// Invoked once by hand with a null event, which the listener never reads. Because "all
		// tickets" is preselected, the spinners start disabled and the notice starts in the
		// correct state.
		il.itemStateChanged(null);
		ChangeListener spinListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				showUpgradeLabel();
			}
		};
		// A change to either end of the range can move the range across the two-ticket limit, so
		// the notice is re-checked on each change.
		spinTicketsFrom.getModel().addChangeListener(spinListener);
		spinTicketsTo.getModel().addChangeListener(spinListener);
		
		// Create option checkboxes
		List<? extends Box> boxes = playslip.getBoxes();
		// Each box's text serves as the checkbox label and, in showDialog, as part of its
		// preference key.
		for (Box box : boxes) {
			JCheckBox check = new JCheckBox(box.getText());
			panelOptions.add(check);
			options.put(check, box);
		}
		// With no boxes the options panel would be an empty titled frame, so it is hidden.
		if (boxes.isEmpty()) {
			panelOptions.setVisible(false);
		}
		
		((SpinnerNumberModel)spinTicketCount.getModel()).setMaximum(playslip.getPanelCount());
		((SpinnerNumberModel)spinTicketCount.getModel()).setValue(playslip.getPanelCount());
	}

	/**
	 * Lays the panel out on a grid. Row 0 holds the format line across both columns. Rows 1 to 3
	 * of column 0 hold the range, orientation and margins, and the options panel spans rows 1 to 5
	 * of column 1. Row 4 holds tickets per playslip and row 5 the page-number box. Row 7 holds the
	 * registration panel, which takes all spare height.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupRange = new ButtonGroup();
        buttonGroupOrientation = new ButtonGroup();
        // The three action buttons are never added to this panel; showDialog hands them to the
        // dialog descriptor instead.
        btnTest = new JButton();
        btnPrint = new JButton();
        btnCancel = new JButton();
        checkPageNumbers = new JCheckBox();
        panelRange = new JPanel();
        spinTicketsFrom = ControlsFactory.createSpinner();
        lblTo = new JLabel();
        spinTicketsTo = ControlsFactory.createSpinner();
        lblSpacer1 = new JLabel();
        radioPrintAllTickets = new JRadioButton();
        radioPrintRange = new JRadioButton();
        panelMargins = new JPanel();
        lblLeft = new JLabel();
        spinMarginLeft = ControlsFactory.createSpinner();
        spinMarginTop = ControlsFactory.createSpinner();
        lblTop = new JLabel();
        lblSpacer2 = new JLabel();
        panelOrientation = new JPanel();
        radioLandscape = new JRadioButton();
        radioPortrait = new JRadioButton();
        lblSpacer3 = new JLabel();
        panelOptions = new JPanel();
        panelRegister = new JPanel();
        panelPlayslipFormat = new JPanel();
        lblPlayslipFormat = new JLabel();
        txtPlayslipFormat = new JTextField();
        btnCustomizePlayslip = new JButton();
        panelTicketCount = new JPanel();
        lblTicketCount = new JLabel();
        spinTicketCount = ControlsFactory.createSpinner();

        btnTest.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.btnTest.text")); // NOI18N
        btnTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTestActionPerformed(evt);
            }
        });

        btnPrint.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.btnPrint.text")); // NOI18N
        btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });

        // Cancel gets no listener of its own. As a dialog option it closes the dialog, and
        // showPlayslipCustomizer and doPrint click it to close the dialog from code.
        btnCancel.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.btnCancel.text")); // NOI18N

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());

        // On by default; showDialog maps it to the "pageNumbers" preference.
        checkPageNumbers.setSelected(true);
        checkPageNumbers.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.checkPageNumbers.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(checkPageNumbers, gridBagConstraints);

        panelRange.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.panelRange.border.title"))); // NOI18N
        panelRange.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 6, 0);
        panelRange.add(spinTicketsFrom, gridBagConstraints);

        lblTo.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.lblTo.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 6, 0);
        panelRange.add(lblTo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        panelRange.add(spinTicketsTo, gridBagConstraints);

        // This empty label takes all spare width, so the range controls stay packed to the left.
        // The other spacer labels do the same in their panels.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        panelRange.add(lblSpacer1, gridBagConstraints);

        buttonGroupRange.add(radioPrintAllTickets);
        // Because this is preselected, the constructor's manual listener call starts with both
        // range spinners disabled.
        radioPrintAllTickets.setSelected(true);
        radioPrintAllTickets.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.radioPrintAllTickets.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        panelRange.add(radioPrintAllTickets, gridBagConstraints);

        buttonGroupRange.add(radioPrintRange);
        radioPrintRange.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.radioPrintRange.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        panelRange.add(radioPrintRange, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(panelRange, gridBagConstraints);

        panelMargins.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.panelMargins.border.title"))); // NOI18N
        panelMargins.setLayout(new GridBagLayout());

        lblLeft.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.lblLeft.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        panelMargins.add(lblLeft, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 6);
        panelMargins.add(spinMarginLeft, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 6);
        panelMargins.add(spinMarginTop, gridBagConstraints);

        lblTop.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.lblTop.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        panelMargins.add(lblTop, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        panelMargins.add(lblSpacer2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(panelMargins, gridBagConstraints);

        panelOrientation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.panelOrientation.border.title"))); // NOI18N
        panelOrientation.setLayout(new GridBagLayout());

        buttonGroupOrientation.add(radioLandscape);
        radioLandscape.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.radioLandscape.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        panelOrientation.add(radioLandscape, gridBagConstraints);

        buttonGroupOrientation.add(radioPortrait);
        // Portrait is the default orientation; the "portrait" and "landscape" preferences may
        // select the other radio.
        radioPortrait.setSelected(true);
        radioPortrait.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.radioPortrait.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        panelOrientation.add(radioPortrait, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        panelOrientation.add(lblSpacer3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(panelOrientation, gridBagConstraints);

        panelOptions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.panelOptions.border.title"))); // NOI18N
        // One column with any number of rows and a 5-pixel vertical gap; the constructor adds the
        // option checkboxes here.
        panelOptions.setLayout(new GridLayout(0, 1, 0, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        add(panelOptions, gridBagConstraints);

        panelRegister.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // As the only component with vertical weight, the registration panel absorbs any extra
        // height of the dialog.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(panelRegister, gridBagConstraints);

        panelPlayslipFormat.setLayout(new GridBagLayout());

        lblPlayslipFormat.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.lblPlayslipFormat.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panelPlayslipFormat.add(lblPlayslipFormat, gridBagConstraints);

        // Read-only. The constructor fills it, and the format is changed only through the
        // customize button.
        txtPlayslipFormat.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panelPlayslipFormat.add(txtPlayslipFormat, gridBagConstraints);

        btnCustomizePlayslip.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.btnCustomizePlayslip.text")); // NOI18N
        btnCustomizePlayslip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPlayslipCustomizer(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panelPlayslipFormat.add(btnCustomizePlayslip, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(panelPlayslipFormat, gridBagConstraints);

        panelTicketCount.setLayout(new BorderLayout(5, 0));

        lblTicketCount.setText(NbBundle.getMessage(PrintPackagePanel.class, "PrintPackagePanel.lblTicketCount.text")); // NOI18N
        panelTicketCount.add(lblTicketCount, "West");

        // This 1 to 99 model is the generated default; the constructor lowers its maximum to the
        // playslip's panel count.
        spinTicketCount.setModel(new SpinnerNumberModel(1, 1, 99, 1));
        panelTicketCount.add(spinTicketCount, "East");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        add(panelTicketCount, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Clicks Cancel so this dialog closes before the playslip manager opens. The print dialog is
	 * not reopened afterwards.
	 */
	private void showPlayslipCustomizer(ActionEvent evt) {
		btnCancel.doClick(); // Simulate 'Cancel' click
		PlayslipManagerPanel panel = new PlayslipManagerPanel();
		panel.showDialog();
	}

	/**
	 * A test print sets testOnly, which puts every option box into the options whether it is
	 * checked or not, and leaves this dialog open.
	 */
	private void btnTestActionPerformed(ActionEvent evt) {
		doPrint(true);
	}

	/**
	 * A real print uses only the checked boxes and closes the dialog before printing.
	 */
	private void btnPrintActionPerformed(ActionEvent evt) {
		doPrint(false);
	}
	
	/**
	 * Print and Cancel are the dialog's options, with Print as the default, and Test is an
	 * additional option. All preference mappings are set up before the dialog is shown, and the
	 * modal setVisible call blocks until the dialog closes.
	 */
	public void showDialog() {
		DialogDescriptor dd   = new DialogDescriptor(this, 
				NbBundle.getMessage(PrintPackagePanel.class, "Title_PRINT_TO_PLAYSLIPS"), 
				true, 
				new Object[]{btnPrint, btnCancel}, 
				btnPrint, 
				DialogDescriptor.BOTTOM_ALIGN, 
				new HelpCtx(PrintPackagePanel.class.getName()), 
				null
		);
		dd.setAdditionalOptions(new Object[]{btnTest});
		Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
		// Also set on the root pane so Enter triggers Print when the platform returns a JDialog.
		if (dlg instanceof JDialog) {
			((JDialog)dlg).getRootPane().setDefaultButton(btnPrint);
		}
		
		PreferencesMapper prefsMapper = PreferencesMapper.forClass(PrintPackagePanel.class, Lottery.getCurrent().getPreferences());
		prefsMapper.map("portrait"    , true , radioPortrait  );
		prefsMapper.map("landscape"   , false, radioLandscape );
		prefsMapper.map("top"         , 0.0  , spinMarginTop  );
		prefsMapper.map("left"        , 0.0  , spinMarginLeft );
		prefsMapper.map("pageNumbers" , true , checkPageNumbers);
		prefsMapper.map("ticketCount" , playslip.getPanelCount(),spinTicketCount);
		// Each box has its own key made of "option_" and its label, so a box labelled X uses
		// "option_X". Two boxes with the same label would share one preference.
		for (JCheckBox check : options.keySet()) {
			prefsMapper.map("option_"+check.getText(), false, check);
		}
		dlg.setVisible(true);
		// Reached only after the modal dialog has closed, whichever button closed it.
		prefsMapper.store();
	}

	/**
	 * Rebuilds both range models from the package size, resetting any range the user entered. A
	 * count above Integer.MAX_VALUE is clamped. min is 1 when tickets exist and 0 for an empty
	 * package. For example, 250 tickets give From 1 to 250 starting at 1 and To 1 to 250 starting
	 * at 250, while an empty package gives 0 to 0 on both.
	 */
	private void adjustTicketCount() {
		long ticketCount = pkg.getTicketCount();
		int  count = (int)Math.min(Integer.MAX_VALUE, ticketCount);
		int  min   = Math.min(count, 1);
		SpinnerNumberModel modelFrom = new SpinnerNumberModel(min, min, count, 1);
		SpinnerNumberModel modelTo   = new SpinnerNumberModel(count, min, count, 1);
		spinTicketsFrom.setModel(modelFrom);
		spinTicketsTo  .setModel(modelTo  );
		NumberSpinnerPair.integerPair(modelFrom, modelTo, 0);
	}
	
	/**
	 * Reads the controls before Cancel is clicked, so the options reflect what the user set. Only
	 * a real print closes the dialog. The task then runs under the package's read access: it
	 * builds the pageable printer from the options, names the job after the current lottery and
	 * prints only if the user confirms the system print dialog.
	 */
	private void doPrint(final boolean testOnly) {
		final PrinterJob       job            = PrinterJob.getPrinterJob();
		// Final so the anonymous task can use this snapshot rather than the live controls.
		final PrintOptionsImpl printOptions   = getPrintOptions(testOnly);
		TaskExecutor<PackageAccessor> exec    = new TaskExecutor<PackageAccessor>(NbBundle.getMessage(PrintPackagePanel.class, "Progress_Printing")) {
			public void execute(PackageAccessor accessor, ProgressHandle progress) throws IOException {
				PlayslipPrinter printer = PlayslipPrinter.create(printOptions, job, accessor);
				job.setPageable(printer);
				job.setJobName(NbBundle.getMessage(PrintPackagePanel.class, "Job_Printing", Lottery.getCurrent().getDisplayName()));
				// printDialog returns false when the user dismisses it, and then nothing is
				// printed.
				if (job.printDialog()) {
					// PrinterAbortException extends PrinterException, so it must be caught first.
					// A cancelled job ends silently, while any other printer failure is logged as
					// a warning.
					try {
						job.print();
					} catch (PrinterAbortException e) {
						// Printing has been cancelled by the user...
					} catch (PrinterException ex) {
						Logger.getLogger(PrintPackagePanel.class.getName()).log(Level.WARNING, NbBundle.getMessage(PrintPackagePanel.class, "Err_Print"), ex);
					}
				}
			}
		};
		if (!testOnly) {
			btnCancel.doClick(); // Simulate 'Cancel' click
		}
		pkg.readAccess(exec);
	}
	
	/**
	 * The spinners count from 1, while the options use a 0-based inclusive range. All tickets of a
	 * 250-ticket package give 0 to 249, and a custom range of 3 to 7 gives 2 to 6. All tickets of
	 * an empty package give 0 to -1.
	 */
	private PrintOptionsImpl getPrintOptions(boolean testOnly) {
		PrintOptionsImpl res = new PrintOptionsImpl(playslip);
		if (radioPrintAllTickets.isSelected()) {
			res.setFrom(0L);
			res.setTo(pkg.getTicketCount()-1);
		} else {
			res.setFrom(((Number)spinTicketsFrom.getValue()).longValue()-1);
			res.setTo(((Number)spinTicketsTo.getValue()).longValue()-1);
		}
		// For example, a range of 2 to 6 becomes 2 to min(6, 3) = 3, which covers two tickets. A
		// single-ticket range such as 4 to 4 is unchanged.
		if (!License.isValid(System.currentTimeMillis())) {
			// Without a valid license, at most two tickets are printed
			res.setTo(Math.min(res.getTo(), res.getFrom()+1));
		}
		res.setPageNumbers(checkPageNumbers.isSelected());
		res.setPortraitOrientation(radioPortrait.isSelected());
		res.setPrintMarginLeft(((Number)spinMarginLeft.getValue()).doubleValue());
		res.setPrintMarginTop(((Number)spinMarginTop.getValue()).doubleValue());
		// A test print includes every box whether it is checked or not; a real print includes only
		// the checked ones.
		List<Box> extras = new ArrayList<>(options.size());
		for (JCheckBox check : options.keySet()) {
			if (!check.isSelected() && !testOnly) {
				continue; 
			}
			extras.add(options.get(check));
		}
		res.setOptions(extras);
		res.setTestOnly(testOnly);
		// The number of tickets per playslip, limited in the constructor to the playslip's panel
		// count.
		res.setTicketsPerPlayslip(((Number)spinTicketCount.getValue()).intValue());
		return res;
	}

	/**
	 * Uses the same 0-based range as getPrintOptions and shows the notice only when that range
	 * holds more than two tickets, which is exactly the case the cut to two tickets affects. For
	 * example, 3 to 5 gives 4 - 2 = 2, so the notice is shown, while 3 to 4 gives 1 and hides it.
	 * With a valid license the method returns before touching the notice's visibility.
	 */
	private void showUpgradeLabel() {
		if (License.isValid(System.currentTimeMillis())) {
			return;
		}
		long pkgCount = TicketPackage.getCurrent().getTicketCount();
		long from = 0L;
		long to   = pkgCount-1;
		if (radioPrintRange.isSelected()) {
			from = ((Number)spinTicketsFrom.getValue()).longValue()-1;
			to   = ((Number)spinTicketsTo.getValue()).longValue()-1;
		}
		panelRegister.setVisible(to-from > 1L);
	}
	
}
