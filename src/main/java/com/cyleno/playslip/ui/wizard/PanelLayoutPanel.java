/*
 * Edits how many panels a playslip has (1 to 30 through the spinner) and where each one sits.
 * Every panel index gets one location editor for the main numbers and one for each separate bonus
 * pool, each shown in its own scrollable column or tab. The rule the other methods depend on:
 * mainPanelLocations and every list in bonusPanelLocations have the same length, and index i in
 * each refers to the same playslip panel. Spinner changes call adjustPanels, which adds or removes
 * editors in lockstep. loadSettings rebuilds them from the config, and storeSettings turns them
 * back into PanelLocation entries.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.playslip.PanelLocation;
import com.cyleno.playslip.PlayslipConfig;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

final class PanelLayoutPanel extends AbstractPanel {

	/** Panel containing main number fields. */
	private final JPanel mainPanel;

	/** Panels containing bonus number fields. */
	private final Map<String, JPanel> bonusPanels = new HashMap<String, JPanel>(20);

	/** Set of all panel locations for the main panel. */
	private final ArrayList<SinglePanelLocationPanel> mainPanelLocations = new ArrayList<SinglePanelLocationPanel>(
			30);

	/** Set of all panel locations for all bonus panels. */
	private final Map<String, List<SinglePanelLocationPanel>> bonusPanelLocations = new HashMap<String, List<SinglePanelLocationPanel>>(
			10);

	/** Creates new form PanelLayoutPanel */
	public PanelLayoutPanel(PlayslipConfig playslip) {
		super(playslip);
		initComponents();
		// A GridLayout with zero rows and one column stacks one location editor per row, with no
		// fixed row count.
		this.mainPanel = new JPanel(new GridLayout(0, 1));
		this.mainPanel.setOpaque(false);
		TicketConfig config = this.playslip.getTicketConfig();
		// Pool ids are read once here. The keys of bonusPanels and bonusPanelLocations created now
		// are the pools every later method iterates.
		for (String poolId : config.getSeparateBonusPoolIds()) {
			JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.setOpaque(false);
			this.bonusPanels.put(poolId, panel);
			this.bonusPanelLocations.put(poolId, new ArrayList<SinglePanelLocationPanel>(30));
		}
		// With no bonus pools, the main editors get a plain scroll pane; otherwise each pool gets
		// its own tab.
		if (this.bonusPanels.isEmpty()) {
			this.panelLocations.add(createScrollPane(this.mainPanel), BorderLayout.CENTER);
		} else {
			JTabbedPane tabs = new JTabbedPane();
			this.panelLocations.add(tabs, BorderLayout.CENTER);
			tabs.add(NbBundle.getMessage(PanelLayoutPanel.class, "Lbl_MAIN_NUMBERS"), createScrollPane(this.mainPanel));
			for (String poolId : config.getSeparateBonusPoolIds()) {
				JPanel panel = this.bonusPanels.get(poolId);
				tabs.add(config.getBonusPoolLabel(poolId), createScrollPane(panel));
			}
		}
		// Each spinner change first resizes the editor lists to the new count, then calls
		// fireChange.
		this.spinCount.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				adjustPanels();
				fireChange();
			}
		});
	}

	// BEGIN: UI Declaration

	private JLabel lblCount;

	private JSpinner spinCount;

	private JPanel panelLocations;

	// END: UI Declaration

	private void initComponents() {

		this.lblCount = new JLabel();
		this.spinCount = ControlsFactory.createSpinner();
		this.panelLocations = new JPanel();

		setLayout(new GridBagLayout());

		Mnemonics.setLocalizedText(this.lblCount, NbBundle.getMessage(
				PanelLayoutPanel.class, "PanelLayoutPanel.lblCount.text")); // NOI18N

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(this.lblCount, gridBagConstraints);

		// Start value 5, minimum 1, maximum 30, step 1. The bounds limit the spinner's arrows and
		// editor, but setValue on the model is not bounds-checked.
		this.spinCount.setModel(new SpinnerNumberModel(5, 1, 30, 1));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(this.spinCount, gridBagConstraints);

		this.panelLocations.setLayout(new BorderLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		// The locations area takes all extra space in both directions, below the count row.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(this.panelLocations, gridBagConstraints);
	}

	@Override
	protected boolean isInputValid() {
		// Stops at the first invalid editor; the error is cleared only when every main and bonus
		// editor passes.
		for (SinglePanelLocationPanel panel : this.mainPanelLocations)
			if (!panel.isInputValid())
				return false;
		for (List<SinglePanelLocationPanel> panelList : this.bonusPanelLocations.values())
			for (SinglePanelLocationPanel panel : panelList)
				if (!panel.isInputValid())
					return false;
		setError(null);
		return true;
	}

	@Override
	protected void loadSettings() {
		List<? extends PanelLocation> locations = this.playslip.getPanels();
		int count = locations.size();
		// setValue fires the change listener whenever the value differs, so adjustPanels and
		// fireChange may already run here, before the branches below.
		this.spinCount.setValue(count);
		// With no stored panels, the spinner goes to 0 and then to 5. Five editors are created
		// with no prefilled location, because getPanels() is empty.
		if (count == 0) {
			count = 5;
			this.spinCount.setValue(count);
			adjustPanels();
		} else {
			// Clears both the views and the lists before rebuilding, so editors created by the
			// listener above do not survive alongside the rebuilt ones.
			this.mainPanel.removeAll();
			for (JPanel panel : this.bonusPanels.values())
				panel.removeAll();
			this.mainPanelLocations.clear();
			for (List<SinglePanelLocationPanel> panelList : this.bonusPanelLocations
					.values())
				panelList.clear();
			TicketConfig config = this.playslip.getTicketConfig();
			// For each stored location, one main editor plus one editor per pool are appended,
			// which keeps all lists aligned by index.
			for (int i = 0; i < count; i++) {
				PanelLocation location = locations.get(i);
				SinglePanelLocationPanel panel = new SinglePanelLocationPanel(i, this, NbBundle.getMessage(PanelLayoutPanel.class, "Lbl_MAIN_NUMBERS"), true);
				panel.setPanelLocation(location.getMainPanelLocation().getX(), location.getMainPanelLocation().getY());
				this.mainPanel.add(panel);
				this.mainPanelLocations.add(panel);
				for (String poolId : config.getSeparateBonusPoolIds()) {
					panel = new SinglePanelLocationPanel(i, this, config.getBonusPoolLabel(poolId), false);
					// Every stored location must have an entry for each separate pool id, since
					// getX is called on the result directly.
					panel.setPanelLocation(location.getBonusPanelLocation(poolId).getX(), location.getBonusPanelLocation(poolId).getY());
					JPanel parentPanel = this.bonusPanels.get(poolId);
					parentPanel.add(panel);
					this.bonusPanelLocations.get(poolId).add(panel);
				}
			}
		}
	}

	@Override
	protected void storeSettings() {
		// adjustPanels keeps each list at least this long, so get(i) below stays in range.
		int count = getPanelCount();
		// The stored locations are cleared and fully rebuilt from the editors on each store.
		this.playslip.clearPanelLocations();
		for (int i = 0; i < count; i++) {
			SinglePanelLocationPanel main = this.mainPanelLocations.get(i);
			Map<String, Point2D> bonuses = new HashMap<String, Point2D>(10);
			for (String poolId : this.bonusPanelLocations.keySet()) {
				List<SinglePanelLocationPanel> locations = this.bonusPanelLocations	.get(poolId);
				SinglePanelLocationPanel bonus = locations.get(i);
				Double x = bonus.getPanelLocationX();
				Double y = bonus.getPanelLocationY();
				// A bonus editor without both coordinates is left out of the map, but its main
				// location is still stored.
				if (null != x && null != y)
					bonuses.put(poolId, new Point2D.Double(x.doubleValue(), y.doubleValue()));
			}			
			Double x = main.getPanelLocationX();
			Double y = main.getPanelLocationY();			
			// If the main location is incomplete, the whole row and its bonuses are skipped. For
			// example, with the spinner at 3 and a blank X in row 1, only two locations are
			// stored, and row 2 moves to index 1.
			if (null != x && null != y) {
				PanelLocation loc = new PanelLocation(new Point2D.Double(x.doubleValue(), y.doubleValue()), bonuses);
				this.playslip.addPanelLocation(loc);
			}
		}
	}

	private JScrollPane createScrollPane(JPanel panel) {
		JScrollPane scroll = new JScrollPane(panel);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		// The fixed 200x200 preferred size keeps a long list of editors from enlarging the wizard;
		// extra rows are reached by scrolling.
		scroll.setPreferredSize(new Dimension(200, 200));
		return scroll;
	}

	private int getPanelCount() {
		// Read through Number because the model's value is an Object.
		return ((Number) this.spinCount.getValue()).intValue();
	}

	private void adjustPanels() {
		int count = getPanelCount();
		if (count < this.mainPanelLocations.size()) {
			// remove from the end so the indexes stay valid while shrinking
			for (int i = this.mainPanelLocations.size() - 1; i >= count; i--) {
				this.mainPanel.remove(this.mainPanelLocations.get(i));
				this.mainPanelLocations.remove(i);
				for (String poolId : this.bonusPanelLocations.keySet()) {
					List<SinglePanelLocationPanel> list = this.bonusPanelLocations.get(poolId);
					// Each bonus editor at index i is removed from both its container and its
					// list, which keeps the two aligned with the main list.
					this.bonusPanels.get(poolId).remove(list.get(i));
					list.remove(i);
				}
			}
		} else if (count > this.mainPanelLocations.size()) {
			// New editors are prefilled from the stored location at the same index when one
			// exists, and left blank otherwise. For example, with 3 stored locations and the
			// spinner moving from 3 to 5, indices 3 and 4 start blank.
			for (int i = this.mainPanelLocations.size(); i < count; i++) {
				SinglePanelLocationPanel panel = new SinglePanelLocationPanel(i, this, NbBundle.getMessage(PanelLayoutPanel.class, "Lbl_MAIN_NUMBERS"), true);
				if (i < this.playslip.getPanels().size()) {
					Point2D loc = this.playslip.getPanels().get(i).getMainPanelLocation();
					panel.setPanelLocation(loc.getX(), loc.getY());
				}
				this.mainPanel.add(panel);
				this.mainPanelLocations.add(panel);
				for (String poolId : this.bonusPanelLocations.keySet()) {
					// The panel variable is reused for each bonus editor; the main editor has
					// already been added.
					panel = new SinglePanelLocationPanel(i, this,
							this.playslip.getTicketConfig().getBonusPoolLabel(poolId), false);
					if (i < this.playslip.getPanels().size()) {
						Point2D loc = this.playslip.getPanels().get(i).getBonusPanelLocation(poolId);
						panel.setPanelLocation(loc.getX(), loc.getY());
					}
					List<SinglePanelLocationPanel> list = this.bonusPanelLocations.get(poolId);
					list.add(panel);
					this.bonusPanels.get(poolId).add(panel);
				}
			}
		}
		// The children changed, so the layout is invalidated and redone, then repainted so that
		// added or removed rows appear.
		invalidate();
		revalidate();
		repaint();
	}
}
