/*
 * Edits where the playslip number is printed and whether it runs horizontally or vertically.
 * loadSettings copies the stored X/Y point and orientation flag from the shared PlayslipConfig
 * into two text fields and a pair of grouped radio buttons. isInputValid accepts only two
 * parseable, non-negative numbers. storeSettings writes the point and flag back in one setter
 * call. The constructor registers the panel as a listener on both text documents and both radio
 * buttons, so edits to either reach the AbstractPanel handlers.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.playslip.PlayslipConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

final class PageNumbersPanel extends AbstractPanel {

	/** Creates new form PageNumbersPanel */
	public PageNumbersPanel(PlayslipConfig playslip) {
		super(playslip);
		// Builds every component first; the listener and verifier calls below would dereference
		// null fields if they ran before this.
		initComponents();
		this.txtX.getDocument().addDocumentListener(this);
		this.txtY.getDocument().addDocumentListener(this);
		// Both buttons are registered because switching the selection inside the group changes the
		// state of the old button and of the new one.
		this.radioHorizontal.addItemListener(this);
		this.radioVertical.addItemListener(this);
		// Each field gets its own DoubleInputVerifier instance, which checks the text when focus
		// leaves the field.
		this.txtX.setInputVerifier(new DoubleInputVerifier());
		this.txtY.setInputVerifier(new DoubleInputVerifier());
	}

	// BEGIN: UI Declaration

	private ButtonGroup buttonGroup;

	private JLabel lblLocation;

	private JTextField txtX;

	private JLabel lblY;

	private JLabel lblX;

	private JTextField txtY;

	private JLabel lblUnits1;

	private JLabel lblUnits2;

	private JLabel lblOrientation;

	private JPanel panelOrientation;

	private JRadioButton radioHorizontal;

	private JRadioButton radioVertical;

	// END: UI Declaration

	private void initComponents() {

		this.buttonGroup = new ButtonGroup();
		this.lblLocation = new JLabel();
		this.txtX = new JTextField();
		this.lblY = new JLabel();
		this.lblX = new JLabel();
		this.txtY = new JTextField();
		this.lblUnits1 = new JLabel();
		this.lblUnits2 = new JLabel();
		this.lblOrientation = new JLabel();
		this.panelOrientation = new JPanel();
		this.radioHorizontal = new JRadioButton();
		this.radioVertical = new JRadioButton();

		// Row 0 holds: column 0 location label, 1 "X:", 2 X field, 3 units, 4 "Y:", 5 Y field, 6
		// units. Row 1 holds the orientation label in column 0 and the radio panel spanning
		// columns 1 to 6. Placement comes from gridx, not from the order of the add calls.
		setLayout(new GridBagLayout());

		Mnemonics.setLocalizedText(this.lblLocation, NbBundle.getMessage(
				PageNumbersPanel.class, "PageNumbersPanel.lblLocation.text")); // NOI18N

		// Default constraints leave gridx and gridy RELATIVE, which puts this first component at
		// the top-left cell.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(this.lblLocation, gridBagConstraints);

		this.txtX.setColumns(6);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(this.txtX, gridBagConstraints);

		Mnemonics.setLocalizedText(this.lblY, "Y:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		add(this.lblY, gridBagConstraints);

		Mnemonics.setLocalizedText(this.lblX, "X:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		add(this.lblX, gridBagConstraints);

		this.txtY.setColumns(6);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(this.txtY, gridBagConstraints);

		// The units labels start with no text; loadSettings fills them through
		// showMeasurementUnits.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		add(this.lblUnits1, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		add(this.lblUnits2, gridBagConstraints);

		Mnemonics
				.setLocalizedText(
						this.lblOrientation,
						NbBundle.getMessage(PageNumbersPanel.class,
								"PageNumbersPanel.lblOrientation.text")); // NOI18N

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(20, 0, 0, 0);
		add(this.lblOrientation, gridBagConstraints);

		this.buttonGroup.add(this.radioHorizontal);
		// Horizontal is only the initial choice; loadSettings replaces it with the stored flag.
		this.radioHorizontal.setSelected(true);

		Mnemonics
				.setLocalizedText(
						this.radioHorizontal,
						NbBundle.getMessage(PageNumbersPanel.class,
								"PageNumbersPanel.radioHorizontal.text")); // NOI18N

		this.panelOrientation.add(this.radioHorizontal);

		this.buttonGroup.add(this.radioVertical);

		Mnemonics
				.setLocalizedText(
						this.radioVertical,
						NbBundle.getMessage(PageNumbersPanel.class,
								"PageNumbersPanel.radioVertical.text")); // NOI18N

		this.panelOrientation.add(this.radioVertical);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(20, 0, 0, 0);
		add(this.panelOrientation, gridBagConstraints);
	}

	@Override
	protected boolean isInputValid() {
		// The null checks come first so that short-circuit evaluation stops before a null result
		// is unboxed in the "< 0" comparison. Zero passes, "-1" fails. The parse runs again for
		// each comparison.
		if (null == parseDouble(this.txtX) || null == parseDouble(this.txtY)
				|| parseDouble(this.txtX) < 0 || parseDouble(this.txtY) < 0) {
			setError(NbBundle.getMessage(PageNumbersPanel.class,
					"Err_EnterPlayslipNumberLocation"));
			return false;
		} else {
			setError(null);
			return true;
		}
	}

	@Override
	protected void loadSettings() {
		showMeasurementUnits(this.lblUnits1);
		showMeasurementUnits(this.lblUnits2);
		this.txtX
				.setText(String.valueOf(this.playslip
						.getPlayslipNumberLocation().getX()));
		this.txtY
				.setText(String.valueOf(this.playslip
						.getPlayslipNumberLocation().getY()));
		// In a ButtonGroup, the call that passes true is the one that changes the selection.
		// Setting both keeps them consistent whichever flag value is stored.
		this.radioHorizontal.setSelected(this.playslip
				.isPlayslipNumberHorizontal());
		this.radioVertical.setSelected(!this.playslip
				.isPlayslipNumberHorizontal());
	}

	@Override
	protected void storeSettings() {
		// Requires isInputValid to have passed. Both parses must then return non-null values, or
		// doubleValue would be called on null.
		this.playslip.setPlayslipNumberLocation(new Point2D.Double(parseDouble(
				this.txtX).doubleValue(), parseDouble(this.txtY).doubleValue()),
				this.radioHorizontal.isSelected());
	}
}
