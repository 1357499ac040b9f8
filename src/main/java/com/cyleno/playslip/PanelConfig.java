/*
 * Pairs a ticket panel layout with its printed size and the size of each number box, and
 * serializes them as one main-panel or bonus-panel XML element. The parser builds one per panel
 * element; toXML needs the TicketConfig to know which numbers the panel covers.
 */
package com.cyleno.playslip;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.ticketpanel.TicketPanelConfig;

import java.awt.geom.Rectangle2D;

import org.openide.util.Parameters;

/**
 * Configuration of single ticket panel for playslip printing.
 *
 */
public final class PanelConfig {
    private final TicketPanelConfig panelConfig;
    private final Rectangle2D panelSize;
    private final Rectangle2D boxSize;

    /**
     * Both rectangles are cloned here and again in their getters, so neither side can change the
     * stored sizes; the panel layout itself is kept and returned by reference.
     */
    public PanelConfig(TicketPanelConfig panelConfig, Rectangle2D panelSize, Rectangle2D boxSize) {
        Parameters.notNull("panel config", panelConfig);
        Parameters.notNull("panel size", panelSize);
        Parameters.notNull("box size", boxSize);

        this.panelConfig = panelConfig;
        this.panelSize = (Rectangle2D) panelSize.clone();
        this.boxSize = (Rectangle2D) boxSize.clone();
    }

    public TicketPanelConfig getShape() {
        return panelConfig;
    }

    public Rectangle2D getDimension() {
        return (Rectangle2D) panelSize.clone();
    }

    public Rectangle2D getBoxDimension() {
        return (Rectangle2D) boxSize.clone();
    }

    String toXML(TicketConfig ticketConfig) {
        final StringBuilder res = new StringBuilder();
        // Only the pool id 'main' marks the main panel; any other id produces a bonus-panel
        // element carrying that id in a pool attribute.
        final boolean mainPool = "main".equals(panelConfig.getPoolId());
        final String tagName = mainPool ? "main-panel" : "bonus-panel";

        // panel
        res.append("  <" + tagName);
        if (!mainPool) {
            res.append(" pool=\"");
            res.append(panelConfig.getPoolId());
            res.append("\"");
        }
        res.append(">");
        res.append(PlayslipConfig.newLine);

        // panel shape
        res.append("      <panel-shape ");
        res.append("columns=\"");
            res.append(panelConfig.getColumnCount());
            res.append("\" ");
        res.append("rows=\"");
            res.append(panelConfig.getRowCount());
            res.append("\" ");
        res.append("ordering=\"");
            res.append(panelConfig.getNumberOrdering().id());
            res.append("\" ");
        res.append("first-number=\"");
            res.append(panelConfig.getFirstNumPosition().id());
            res.append("\" ");
        // Only width and height are written, since the parser reads these rectangles with their
        // origin at 0,0.
        res.append("width=\"");
            res.append(PlayslipConfig.toInteger(panelSize.getWidth()));
            res.append("\" ");
        res.append("height=\"");
            res.append(PlayslipConfig.toInteger(panelSize.getHeight()));
            res.append("\" ");
        res.append("box-width=\"");
            res.append(PlayslipConfig.toInteger(boxSize.getWidth()));
            res.append("\" ");
        res.append("box-height=\"");
            res.append(PlayslipConfig.toInteger(boxSize.getHeight()));
            res.append("\" ");
        res.append("/>");
        res.append(PlayslipConfig.newLine);

        // number offsets
        final int minNumber, maxNumber;
        // The loop range follows the same pool: a main panel with numbers 1 to 49 checks 49
        // offsets, while a bonus panel uses the bonus range of its own pool.
        if (mainPool) {
            minNumber = ticketConfig.getMinNumber();
            maxNumber = ticketConfig.getMaxNumber();
        } else {
            minNumber = ticketConfig.getMinBonus(panelConfig.getPoolId());
            maxNumber = ticketConfig.getMaxBonus(panelConfig.getPoolId());
        }
        for (int num = minNumber; num <= maxNumber; num++) {
            int offset = panelConfig.getNumberOffset(num);
            // Only positive offsets are written, so zero means no entry and negative offsets are
            // left out.
            if (offset > 0) {
                res.append("    <panel-offset ");
                res.append(PlayslipConfig.newLine);
                res.append(" number=\"");
                res.append(num);
                res.append("\" value=\"");
                res.append(offset);
                res.append("\"/>");
                res.append(PlayslipConfig.newLine);
            }
        }
        // Closes the element and adds a blank line to separate it from the next section.
        res.append("  </" + tagName + ">");
        res.append(PlayslipConfig.newLine);
        res.append(PlayslipConfig.newLine);

        return res.toString();
    }
}
