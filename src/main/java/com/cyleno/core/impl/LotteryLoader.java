/*
 * Turns a lottery folder into a Lottery: it parses lottery.xml into a DOM, builds the ticket rules
 * with createTicketConfig, lets TicketPanelParser build one main panel and any bonus panels, and
 * hands name, country, rules and a TicketPanelSetup of the panels to the Lottery constructor. A
 * missing or malformed part ends the load with an UnsupportedLotteryException, while XML that
 * cannot be parsed becomes a plain IOException. The loader keeps no state, so its single shared
 * instance serves every call.
 */
package com.cyleno.core.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryDescription;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.UnsupportedLotteryException;
import com.cyleno.ui.ticketpanel.TicketPanelConfig;
import com.cyleno.ui.ticketpanel.TicketPanelParser;
import com.cyleno.ui.ticketpanel.TicketPanelSetup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.openide.xml.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads lottery definitions ("lottery.xml" in the lottery folder) and the ticket rules that both
 * lottery and playslip files carry in a "ticket" element.
 */
public final class LotteryLoader {

    private static final LotteryLoader DEFAULT = new LotteryLoader();

    private LotteryLoader() {
    }

    public static LotteryLoader getDefault() {
        return DEFAULT;
    }

    /**
     * Reads the ticket element named tagName: its main and bonus counts, the main-range and one
     * bonus-range per bonus number.
     *
     * @param required when true a missing element is an error, otherwise null is returned
     */
    public TicketConfig createTicketConfig(Document doc, String tagName, boolean required) throws UnsupportedLotteryException {
        // getElementsByTagName searches all descendants of the root, not only its direct children,
        // and only the first match is used.
        NodeList nodes = doc.getDocumentElement().getElementsByTagName(tagName);
        if (nodes.getLength() == 0) {
            if (required) {
                throw new UnsupportedLotteryException("Missing element " + tagName);
            }
            return null;
        }
        Element ticket = (Element) nodes.item(0);
        try {
            // A missing main-range makes item(0) null, so the first getAttribute call throws the
            // NullPointerException caught below.
            Element mainRange = (Element) ticket.getElementsByTagName("main-range").item(0);
            // A missing numeric attribute reads as an empty string and fails parseInt; a missing
            // single-pool reads as false, which gives each main position its own pool.
            TicketConfig config = new TicketConfig(
                    Integer.parseInt(ticket.getAttribute("main-count")),
                    Integer.parseInt(mainRange.getAttribute("min")),
                    Integer.parseInt(mainRange.getAttribute("max")),
                    Boolean.parseBoolean(mainRange.getAttribute("single-pool")));
            NodeList bonusRanges = ticket.getElementsByTagName("bonus-range");
            // Example: bonus-count="2" with only one bonus-range element is rejected here instead
            // of yielding rules with a single bonus number.
            if (bonusRanges.getLength() != Integer.parseInt(ticket.getAttribute("bonus-count"))) {
                throw new UnsupportedLotteryException("The bonus-count does not match the bonus ranges");
            }
            for (int i = 0; i < bonusRanges.getLength(); i++) {
                Element range = (Element) bonusRanges.item(i);
                // A bonus-range without a pool attribute passes an empty id, which TicketConfig
                // records as a separate bonus pool.
                config.addBonusNumber(range.getAttribute("pool"),
                        Integer.parseInt(range.getAttribute("min")),
                        Integer.parseInt(range.getAttribute("max")),
                        range.getAttribute("label"));
            }
            return config;
        } catch (NumberFormatException | NullPointerException ex) {
            throw new UnsupportedLotteryException("Cannot read the ticket rules", ex);
        }
    }

    /**
     * Reads the lottery of the given folder: name, country, ticket rules and panel shapes.
     */
    public Lottery load(File lotteryDir) throws IOException {
        File file = new File(lotteryDir, "lottery.xml");
        Document doc;
        try {
            // The two false flags turn off validation and namespace handling; a missing file
            // surfaces as an IOException from parse, while malformed XML is wrapped below.
            doc = XMLUtil.parse(new InputSource(file.toURI().toString()), false, false, null, null);
        } catch (SAXException ex) {
            throw new IOException("Cannot read " + file, ex);
        }
        Element root = doc.getDocumentElement();
        // The ticket rules are read before the panels, so a lottery without a ticket element fails
        // before any panel is parsed.
        TicketConfig ticketConfig = createTicketConfig(doc, "ticket", true);

        TicketPanelParser parser = TicketPanelParser.create();
        NodeList nodes = root.getElementsByTagName("main-panel");
        if (nodes.getLength() != 1) {
            throw new UnsupportedLotteryException("The lottery needs one main-panel");
        }
        TicketPanelConfig mainPanel = parser.createPanelConfig((Element) nodes.item(0), true);
        Map<String, TicketPanelConfig> bonusPanels = new HashMap<>();
        nodes = root.getElementsByTagName("bonus-panel");
        for (int i = 0; i < nodes.getLength(); i++) {
            TicketPanelConfig panel = parser.createPanelConfig((Element) nodes.item(i), false);
            // Bonus panels are keyed by pool id, so of two panels with the same id only the later
            // one is kept.
            bonusPanels.put(panel.getPoolId(), panel);
        }

        return new Lottery(text(root, "name"), new LotteryDescription(text(root, "country")),
                ticketConfig, lotteryDir, new TicketPanelSetup(mainPanel, bonusPanels));
    }

    private static String text(Element root, String tagName) throws UnsupportedLotteryException {
        NodeList nodes = root.getElementsByTagName(tagName);
        if (nodes.getLength() == 0) {
            throw new UnsupportedLotteryException("Missing element " + tagName);
        }
        // The first matching element anywhere below the root supplies the text, with surrounding
        // whitespace removed.
        return nodes.item(0).getTextContent().trim();
    }
}
