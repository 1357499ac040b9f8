/*
 * Edits the dimensions of the main number panel and of one panel per separate bonus pool. Each
 * pool gets its own SinglePanelDimensionsPanel editor. Without bonus pools the main editor fills
 * the view; otherwise the editors are shown as tabs. loadSettings rebuilds the view and the bonus
 * editors from the config on each call. storeSettings writes the main config and then replaces the
 * whole bonus list.
 */
package com.cyleno.playslip.ui.wizard;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.playslip.PanelConfig;
import com.cyleno.playslip.PlayslipConfig;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

final class PanelDimensionsPanel extends AbstractPanel {

	/** The main panel. */
	private final SinglePanelDimensionsPanel mainPanel;

	/** Optional bonus panels. */
	private final Map<String, SinglePanelDimensionsPanel> bonusPanels = new HashMap<String, SinglePanelDimensionsPanel>(20);

	/** Creates new form PanelDimensionsPanel */
	public PanelDimensionsPanel(PlayslipConfig playslip) {
		super(playslip);
		initComponents();
		// The main editor is created once and kept; loadSettings only swaps its config. Bonus
		// editors are recreated on every load.
		this.mainPanel = new SinglePanelDimensionsPanel(this, "main", playslip.getMainPanelConfig());
	}

	private void initComponents() {
		setLayout(new BorderLayout());
	}

	@Override
	protected boolean isInputValid() {
		// first validate the main panel
		if (!this.mainPanel.isInputValid())
			return false;

		// validate all bonus panels in the tabs
		for (SinglePanelDimensionsPanel panel : this.bonusPanels.values())
			if (!panel.isInputValid())
				return false;

		setError(null);
		return true;
	}

	@Override
	protected void loadSettings() {
		// Drops the previous view and bonus editors, so the tabs always match the pool ids the
		// ticket config returns now.
		removeAll();
		this.bonusPanels.clear();

		TicketConfig config = this.playslip.getTicketConfig();
		this.mainPanel.setConfig(this.playslip.getMainPanelConfig());
		this.mainPanel.updateMeasurementUnits();
		// With no separate bonus pools, the main editor is added directly with no tab strip.
		if (config.getSeparateBonusPoolIds().isEmpty()) {
			add(this.mainPanel, BorderLayout.CENTER);
		} else {
			JTabbedPane tabs = new JTabbedPane();
			tabs.add(NbBundle.getMessage(PanelDimensionsPanel.class, "Lbl_MAIN_NUMBERS"), this.mainPanel);
			for (String poolId : config.getSeparateBonusPoolIds()) {
				SinglePanelDimensionsPanel panel = new SinglePanelDimensionsPanel(this, poolId, this.playslip.getBonusPanelConfig(poolId));
				panel.updateMeasurementUnits();
				tabs.add(config.getBonusPoolLabel(poolId), panel);
				this.bonusPanels.put(poolId, panel);
			}
			add(tabs, BorderLayout.CENTER);
		}
	}

	@Override
	protected void storeSettings() {
		this.playslip.setMainPanel(this.mainPanel.getConfig());
		ArrayList<PanelConfig> bonuses = new ArrayList<PanelConfig>(this.bonusPanels.size());
		// HashMap iteration does not follow insertion order. The bonus configs are therefore added
		// in hash order of the pool ids, not in tab order.
		for (String poolId : this.bonusPanels.keySet()) {
			SinglePanelDimensionsPanel panel = this.bonusPanels.get(poolId);
			bonuses.add(panel.getConfig());
		}
		// The list is cleared before adding, so repeated stores do not duplicate bonus panels.
		this.playslip.clearBonusPanels();
		for (PanelConfig pc : bonuses) this.playslip.addBonusPanel(pc);
	}
}
