/*
 * Turns one panel element of a lottery description into a TicketPanelConfig. The grid, ordering
 * and first-number corner come from the single panel-shape element, and each panel-offset adds one
 * number-to-offset entry. Missing shapes are refused at once, and any bad number or enum name
 * inside is turned into UnsupportedLotteryException.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.UnsupportedLotteryException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a panel shape from a "main-panel" or "bonus-panel" element: its "pool" attribute, the
 * "panel-shape" child and the "panel-offset" children.
 */
public final class TicketPanelParser {

    private TicketPanelParser() {
    }

    public static TicketPanelParser create() {
        return new TicketPanelParser();
    }

    public TicketPanelConfig createPanelConfig(Element panel, boolean isMainPanel) throws UnsupportedLotteryException {
        // The main panel's pool id is always "main" and its pool attribute is never read.
        String poolId = isMainPanel ? "main" : panel.getAttribute("pool");
        // getElementsByTagName searches all descendants, not just direct children; zero or several
        // shapes both fail.
        NodeList shapes = panel.getElementsByTagName("panel-shape");
        if (shapes.getLength() != 1) {
            throw new UnsupportedLotteryException("Panel " + poolId + " needs one panel-shape");
        }
        Element shape = (Element) shapes.item(0);
        try {
            Map<Integer, Integer> offsets = new HashMap<>();
            // A number listed twice keeps the value of its last panel-offset element.
            NodeList nodes = panel.getElementsByTagName("panel-offset");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element offset = (Element) nodes.item(i);
                // A missing or non-numeric attribute makes Integer.valueOf throw
                // NumberFormatException, which is an IllegalArgumentException and so is caught
                // below.
                offsets.put(Integer.valueOf(offset.getAttribute("number")), Integer.valueOf(offset.getAttribute("value")));
            }
            return new TicketPanelConfig(poolId,
                    Integer.parseInt(shape.getAttribute("columns")),
                    Integer.parseInt(shape.getAttribute("rows")),
                    TicketPanelConfig.Ordering.valueOf(shape.getAttribute("ordering")),
                    TicketPanelConfig.FirstNumPosition.valueOf(shape.getAttribute("first-number")),
                    offsets);
        } catch (IllegalArgumentException ex) {
            // Enum valueOf also throws IllegalArgumentException; for example ordering="diagonal"
            // ends here with the original exception as cause.
            throw new UnsupportedLotteryException("Unsupported shape of panel " + poolId, ex);
        }
    }
}
