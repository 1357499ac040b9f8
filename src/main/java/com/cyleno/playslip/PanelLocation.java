/*
 * Records where the main panel and each bonus panel, keyed by pool id, are placed on the playslip,
 * and writes them as one panel XML element. Points are copied on construction, so the caller's map
 * and points can change later without affecting this object.
 */
package com.cyleno.playslip;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Parameters;

/**
 * Main and bonus panels locations.
 *
 */
public final class PanelLocation {
    private final Point2D mainPanel;
    private final Map<String,Point2D> bonusPanels;

    public PanelLocation(Point2D mainPanel, Map<String, Point2D> bonusPanels) {
        Parameters.notNull("main panel", mainPanel);
        Parameters.notNull("bonus panels", bonusPanels);

        this.mainPanel = (Point2D) mainPanel.clone();
        this.bonusPanels = new HashMap<String, Point2D>(bonusPanels.size());

        for (Map.Entry<String,Point2D> e : bonusPanels.entrySet()) {
            this.bonusPanels.put(e.getKey(), (Point2D) e.getValue().clone());
        }
    }

    public Point2D getMainPanelLocation() {
        return mainPanel;
    }

    /**
     * Returns null for a pool id with no stored location.
     */
    public Point2D getBonusPanelLocation(String poolId) {
        return bonusPanels.get(poolId);
    }

    String toXML() {
        final StringBuilder res = new StringBuilder();

        res.append("    <panel>");
        res.append(PlayslipConfig.newLine);

        // main
        res.append("      <main ");
        res.append("x=\"");
            res.append(PlayslipConfig.toInteger(mainPanel.getX()));
            res.append("\" ");
        res.append("y=\"");
            res.append(PlayslipConfig.toInteger(mainPanel.getY()));
            res.append("\"/>");
        res.append(PlayslipConfig.newLine);

        // bonus panels
        final ArrayList<String> pools = new ArrayList<String>(bonusPanels.keySet());
        Collections.sort(pools);
        for (String poolId : pools) {
            Point2D loc = bonusPanels.get(poolId);
            res.append("      <bonus ");
            res.append("x=\"");
                res.append(PlayslipConfig.toInteger(loc.getX()));
                res.append("\" ");
            res.append("y=\"");
                res.append(PlayslipConfig.toInteger(loc.getY()));
                res.append("\" ");
            res.append("pool=\"");
                res.append(poolId);
                res.append("\"/>");
            res.append(PlayslipConfig.newLine);
        }

        res.append("    </panel>");
        res.append(PlayslipConfig.newLine);
        res.append(PlayslipConfig.newLine);

        return res.toString();
    }
}
