/*
 * Tests Parser on playslip files written to temporary files: a config written by toXML reads back
 * field by field, dimension rounding, refusal of broken files, and the pool ids that pick-N ticket
 * rules give. The sample lottery is started once for the class; the round-trip test checks a
 * country and ticket values that it never sets on the config itself.
 */
package com.cyleno.playslip;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.impl.LotteryLoader;
import com.cyleno.ui.ticketpanel.TicketPanelConfig;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

public class ParserTest {

    @BeforeClass
    public static void startLottery() {
        Fixtures.startSample();
    }

    /**
     * Writes the XML to a temporary file deleted at exit; FileUtil.toFileObject expects a
     * normalized file, hence normalizeFile.
     */
    private static PlayslipConfig parse(String xml) throws IOException {
        File file = File.createTempFile("test", ".playslip");
        file.deleteOnExit();
        Fixtures.write(file, xml);
        return new Parser().parse(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
    }

    /** A playslip written by toXML reads back with every field, offsets and properties. */
    @Test
    public void writtenPlayslipParsesBackEqual() throws Exception {
        PlayslipConfig config = new PlayslipConfig();
        // The angle brackets and ampersand check that toXML escapes text and the parser restores
        // it.
        config.setName("Round <trip> & co");
        config.setSize(new Rectangle2D.Double(0, 0, 82.3, 190));
        config.setMarkerShape(MarkerShape.Dash);
        config.setMarkerColor(Color.blue);
        Map<Integer, Integer> offsets = new HashMap<>();
        offsets.put(11, 2);
        TicketPanelConfig shape = new TicketPanelConfig("main", 10, 5, TicketPanelConfig.Ordering.topToBottom,
                TicketPanelConfig.FirstNumPosition.bottomRight, offsets);
        // A 10 by 5 main grid with number 11 shifted by two empty slots, checked after reading
        // through getNumberOffset.
        config.setMainPanel(new PanelConfig(shape, new Rectangle2D.Double(0, 0, 40, 20), new Rectangle2D.Double(0, 0, 2.3, 3)));
        config.addBonusPanel(new PanelConfig(new TicketPanelConfig("extra", 10, 1, TicketPanelConfig.Ordering.rightToLeft,
                TicketPanelConfig.FirstNumPosition.topRight, new HashMap<>()), new Rectangle2D.Double(0, 0, 40, 3), new Rectangle2D.Double(0, 0, 2.3, 3)));
        Map<String, Point2D> bonus = new HashMap<>();
        bonus.put("extra", new Point2D.Double(5, 40));
        // Bonus panel locations are keyed by pool id, so "extra" must match the bonus panel's
        // pool.
        config.addPanelLocation(new PanelLocation(new Point2D.Double(5, 12.5), bonus));
        config.addBoxLocation(new Box("Joker", new Rectangle2D.Double(60, 3, 2.3, 3)));
        config.setPlayslipNumberLocation(new Point2D.Double(1, 2), false);
        config.getProperties().setProperty("label.font.size", "3");
        // Property values need the same escaping as the name.
        config.getProperties().setProperty("label.text", "A & <B>");

        PlayslipConfig read = parse(config.toXML());

        assertEquals("Round <trip> & co", read.getName());
        // The author is never set, so this compares whatever default the config has with what
        // reads back.
        assertEquals(config.getAuthor(), read.getAuthor());
        assertEquals("United Kingdom", read.getCountry());
        assertTrue(read.isInMillimeters());
        assertEquals(82.3, read.getPlayslipDimension().getWidth(), 0);
        assertEquals(2.3, read.getMainPanelConfig().getBoxDimension().getWidth(), 0);
        assertEquals(MarkerShape.Dash, read.getMarkerShape());
        assertEquals(Color.blue, read.getMarkerColor());
        TicketPanelConfig readShape = read.getMainPanelConfig().getShape();
        assertEquals(TicketPanelConfig.Ordering.topToBottom, readShape.getNumberOrdering());
        assertEquals(TicketPanelConfig.FirstNumPosition.bottomRight, readShape.getFirstNumPosition());
        assertEquals(2, readShape.getNumberOffset(11));
        // Number 12 has no offset entry and reads as 0.
        assertEquals(0, readShape.getNumberOffset(12));
        assertEquals(TicketPanelConfig.Ordering.rightToLeft, read.getBonusPanelConfig("extra").getShape().getNumberOrdering());
        assertEquals(new Point2D.Double(5, 40), read.getPanels().get(0).getBonusPanelLocation("extra"));
        assertEquals(new Point2D.Double(5, 12.5), read.getPanels().get(0).getMainPanelLocation());
        assertEquals("Joker", read.getBoxes().get(0).getText());
        assertEquals(new Rectangle2D.Double(60, 3, 2.3, 3), read.getBoxes().get(0).getRectangle());
        assertFalse(read.isPlayslipNumberHorizontal());
        assertEquals("3", read.getProperties().getProperty("label.font.size"));
        assertEquals("A & <B>", read.getProperties().getProperty("label.text"));
        TicketConfig tc = read.getTicketConfig();
        assertEquals(6, tc.getMainNumberCount());
        assertEquals("extra", tc.getBonusNumberPoolId(0));
        assertEquals("Extra", tc.getBonusPoolLabel("extra"));
        assertEquals(9, tc.getMaxBonus(0));
        assertTrue(read.isCompatibleWith(tc));
    }

    @Test
    public void dimensionsAreRoundedToThousandths() {
        // toInteger keeps thousandths and rounds: 2.3 gives 2300, and 12.3456 gives 12345.6, which
        // rounds up to 12346.
        assertEquals(2300, PlayslipConfig.toInteger(2.3));
        assertEquals(12346, PlayslipConfig.toInteger(12.3456));
    }

    /** Faulty files are refused with an IOException, and the DTD is resolved with no network. */
    @Test
    public void faultyFilesAreRefused() throws Exception {
        String good = Fixtures.read(new File(Fixtures.SAMPLE_LOTTERY, "default.playslip"));
        // The unchanged sample must parse, so each fault below fails only because of its own
        // replacement.
        assertNotNull(parse(good));
        // In order: an unknown version, a fraction where whole thousandths are stored, a missing
        // author, a non-numeric range bound, an unknown ordering name, and text that is not XML.
        // Each replaced text must occur in default.playslip, or the entry equals the good file and
        // the test fails with "Accepted".
        String[] faults = {
            good.replace("<playslip-configuration version=\"1.0\"", "<playslip-configuration version=\"2.0\""),
            good.replace("width=\"82000\"", "width=\"82.5\""),
            good.replace("<author>sample</author>", ""),
            good.replace("min=\"1\" max=\"49\"", "min=\"one\" max=\"49\""),
            good.replace("ordering=\"leftToRight\"", "ordering=\"diagonal\""),
            "not a playslip"
        };
        for (String fault : faults) {
            try {
                parse(fault);
                fail("Accepted: " + fault);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void pickNTicketRulesGiveEachPositionItsPool() throws Exception {
        // Two main positions drawn from 0-9 without a single pool, a bonus range in pool "main"
        // with maximum 5, and a bonus range in its own pool "x" with maximum 20.
        File dir = Files.createTempDirectory("rules").toFile();
        Fixtures.write(new File(dir, "lottery.xml"), "<lottery><name>N</name><country>C</country>"
                + "<ticket main-count=\"2\" bonus-count=\"2\"><ranges><main-range min=\"0\" max=\"9\" single-pool=\"false\"/>"
                + "<bonus-range min=\"1\" max=\"5\" pool=\"main\" label=\"B\"/><bonus-range min=\"1\" max=\"20\" pool=\"x\" label=\"X\"/>"
                + "</ranges></ticket><main-panel><panel-shape columns=\"2\" rows=\"10\" ordering=\"topToBottom\" first-number=\"topLeft\"/></main-panel></lottery>");
        TicketConfig tc = LotteryLoader.getDefault().load(dir).getTicketConfig();
        // With single-pool false, each main position gets a pool id of its own, and none of them
        // is "main".
        assertNotEquals(tc.getMainNumberPoolId(0), tc.getMainNumberPoolId(1));
        assertNotEquals("main", tc.getMainNumberPoolId(0));
        // Only the bonus range with a pool other than "main" counts as a separate pool.
        assertEquals(Collections.singletonList("x"), tc.getSeparateBonusPoolIds());
        assertEquals(20, tc.getMaxBonus("x"));
        // Bonus 0 lives in pool "main" yet keeps its own maximum of 5.
        assertEquals(5, tc.getMaxBonus(0));
        // The sample lottery uses one pool, so any main position, here position 3, is in "main".
        assertEquals("main", Fixtures.startSample().getTicketConfig().getMainNumberPoolId(3));
    }
}
