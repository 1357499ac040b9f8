package com.cyleno.ui.ticketpanel;

import java.util.HashMap;
import java.util.Map;

/**
 * The panel shapes of a lottery: one for the main numbers and one for each separate bonus pool.
 */
public final class TicketPanelSetup {

    private final TicketPanelConfig mainPanel;
    private final Map<String, TicketPanelConfig> bonusPanels;

    public TicketPanelSetup(TicketPanelConfig mainPanel, Map<String, TicketPanelConfig> bonusPanels) {
        this.mainPanel = mainPanel;
        // The map is copied, so later changes to the caller's map do not affect this setup. Keys
        // are pool ids.
        this.bonusPanels = new HashMap<>(bonusPanels);
    }

    public TicketPanelConfig getMainPanelConfig() {
        return mainPanel;
    }

    /** Null for a pool without a panel of its own. */
    public TicketPanelConfig getBonusPanelConfig(String poolId) {
        return bonusPanels.get(poolId);
    }
}
