/*
 * Tests PlayslipPrinter by rendering a page into an image and counting dark pixels inside
 * rectangles given in millimetres. The helpers place the image at SCALE pixels per point, convert
 * millimetres through POINTS_PER_MM and find the sample playslip's number boxes, so tests can
 * check marks, test-print outlines, several slips per page, page counts, cancelling and marker
 * bounds. RecordingFactory, registered as a service, logs what the printer asks of the custom
 * printer into a static list; that list and the per-page property are cleared after every test.
 */
package com.cyleno.playslip;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.playslip.api.CustomPlayslipPrinter;
import com.cyleno.playslip.api.PlayslipPrinterFactory;
import com.cyleno.playslip.api.PrintOptions;
import com.cyleno.ui.ticketpanel.TicketPanelParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.openide.xml.XMLUtil;
import org.xml.sax.InputSource;

import static org.junit.Assert.*;

public class PlayslipPrinterTest {

    /** Pixels per point of the rendered page. */
    private static final double SCALE = 4;
    /**
     * 72 points per inch over 25.4 millimetres per inch, about 2.835 points per millimetre.
     */
    private static final double POINTS_PER_MM = 72 / 25.4;

    @After
    public void clearPerPage() {
        // Restores one slip per page and an empty call log, so no test sees the state of the one
        // before.
        System.clearProperty("print.playslip.per.page");
        RecordingFactory.calls.clear();
    }

    /**
     * from and to are inclusive ticket indexes: 0 to 1 covers two tickets.
     */
    private static PrintOptionsImpl options(PlayslipConfig playslip, long from, long to, int perSlip) {
        PrintOptionsImpl options = new PrintOptionsImpl(playslip);
        options.setFrom(from);
        options.setTo(to);
        options.setTicketsPerPlayslip(perSlip);
        return options;
    }

    private static BufferedImage print(PrintOptionsImpl options, int pageIndex) throws Exception {
        // A page 210 by 200 mm, about 2381 by 2267 pixels at 4 pixels per point.
        BufferedImage page = new BufferedImage((int) (210 * POINTS_PER_MM * SCALE), (int) (200 * POINTS_PER_MM * SCALE), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        // White background, so any pixel the printer draws shows as ink.
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        // The scale lets the printer draw in points while the image holds SCALE pixels per point;
        // the paper is sized in points to match, and its imageable area starts at 0,0 so
        // millimetre positions need no margin.
        g.scale(SCALE, SCALE);
        Paper paper = new Paper();
        paper.setSize(page.getWidth() / SCALE, page.getHeight() / SCALE);
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        // The cancel check always answers false here, so the page is drawn.
        PlayslipPrinter printer = PlayslipPrinter.create(options, PrinterJob.getPrinterJob(), () -> false);
        assertEquals(Printable.PAGE_EXISTS, printer.print(g, format, pageIndex));
        return page;
    }

    /** Dark pixels inside a rectangle given in millimetres. */
    private static int ink(BufferedImage page, double x, double y, double w, double h) {
        int count = 0;
        // About 11.34 pixels per millimetre; start rounds up and end rounds down, so only pixels
        // inside the rectangle count.
        double f = POINTS_PER_MM * SCALE;
        for (int px = (int) Math.ceil(x * f); px < (int) ((x + w) * f); px++) {
            for (int py = (int) Math.ceil(y * f); py < (int) ((y + h) * f); py++) {
                // The low byte is the blue channel; white has 255, and anything below 250 counts
                // as ink.
                if ((page.getRGB(px, py) & 0xff) < 250) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Box of a main number (1-49) in panel i of the sample playslip. */
    private static int mainInk(BufferedImage page, int panel, int number, double offsetX) {
        // In the sample playslip, ten columns of 3.5 mm boxes span 45 mm, so columns are 41.5 / 9,
        // about 4.61 mm apart; rows are 4.25 mm apart and panel i starts 12 + 34i mm down.
        // Example: number 12 in panel 0 is column 1, row 1, at x about 9.61 and y 16.25.
        double deltaX = (45 - 3.5) / 9;
        return ink(page, offsetX + 5 + (number - 1) % 10 * deltaX, 12 + panel * 34 + (number - 1) / 10 * 4.25, 3.5, 3);
    }

    private static int bonusInk(BufferedImage page, int panel, int number) {
        // The bonus numbers 0-9 form one row 24 mm below the panel's top, with the same column
        // spacing as the main numbers and 0 in the first column.
        return ink(page, 5 + number * (45 - 3.5) / 9, 12 + panel * 34 + 24, 3.5, 3);
    }

    /** Tickets 1 and 2 of the sample package: a mark in each of their numbers' boxes only. */
    @Test
    public void printMarksTheTicketNumbersOnly() throws Exception {
        Fixtures.startSample();
        PlayslipConfig playslip = Fixtures.samplePlayslip();
        // Tickets 0 and 1, five panels per slip, and only the first option box chosen.
        PrintOptionsImpl options = options(playslip, 0, 1, 5);
        options.setOptions(Collections.singletonList(playslip.getBoxes().get(0)));
        BufferedImage page = print(options, 0);

        // Six main numbers then the bonus at index 6, for tickets 0 and 1; more than 20 dark
        // pixels counts as a mark.
        int[][] tickets = {{3, 7, 12, 25, 38, 49, 4}, {1, 2, 3, 4, 5, 6, 0}};
        for (int panel = 0; panel < 5; panel++) {
            for (int number = 1; number <= 49; number++) {
                // Panels 2 to 4 hold no ticket and must stay free of marks.
                boolean marked = panel < 2 && contains(tickets[panel], 0, 6, number);
                assertEquals("panel " + panel + " number " + number, marked, mainInk(page, panel, number, 0) > 20);
            }
            for (int number = 0; number <= 9; number++) {
                boolean marked = panel < 2 && tickets[panel][6] == number;
                assertEquals("panel " + panel + " bonus " + number, marked, bonusInk(page, panel, number) > 20);
            }
        }
        // Option boxes sit at x 60 and 70 mm; only the chosen one may carry ink.
        assertTrue("chosen option box", ink(page, 60, 3, 3.5, 3) > 20);
        assertEquals("option box not chosen", 0, ink(page, 70, 3, 3.5, 3));

        // The custom printer of the registered factory was called for each slip and ticket.
        assertEquals(List.of("create 3", "box Joker", "ticket 0: 3", "ticket 1: 1", "print"), RecordingFactory.calls);
    }

    @Test
    public void pickThreeMarksOneBoxInEachPositionsColumn() throws Exception {
        // The star masks the first position of the second ticket.
        Fixtures.startPick3("3 7 1", "* 0 9");
        PlayslipConfig playslip = new PlayslipConfig();
        // A 3 by 10 grid running top to bottom, so each column is one position's digits 0-9;
        // parsing is neither validating nor namespace-aware and uses no error handler or entity
        // resolver. The panel is 12 by 45 mm with 4 by 3 mm boxes.
        playslip.setMainPanel(new PanelConfig(TicketPanelParser.create().createPanelConfig(
                XMLUtil.parse(new InputSource(new StringReader(
                "<main-panel><panel-shape columns=\"3\" rows=\"10\" ordering=\"topToBottom\" first-number=\"topLeft\"/></main-panel>")),
                false, false, null, null).getDocumentElement(), true),
                new Rectangle2D.Double(0, 0, 12, 45), new Rectangle2D.Double(0, 0, 4, 3)));
        playslip.addPanelLocation(new PanelLocation(new Point2D.Double(10, 20), Collections.emptyMap()));
        playslip.addPanelLocation(new PanelLocation(new Point2D.Double(40, 20), Collections.emptyMap()));
        // Two tickets per slip, so both panels print on page 0.
        BufferedImage page = print(options(playslip, 0, 1, 2), 0);

        // -1 equals no digit, so the masked position expects no mark in any row.
        int[][] expected = {{3, 7, 1}, {-1, 0, 9}};
        for (int panel = 0; panel < 2; panel++) {
            for (int pos = 0; pos < 3; pos++) {
                for (int number = 0; number <= 9; number++) {
                    // Columns are 4 mm apart ((12 - 4) / 2) and rows 42 / 9 mm apart ((45 - 3) /
                    // 9). Example: panel 1, position 2, digit 9 is at x 48 and y 62.
                    int marks = ink(page, 10 + panel * 30 + pos * 4, 20 + number * 42 / 9d, 4, 3);
                    assertEquals("panel " + panel + " position " + pos + " number " + number,
                            expected[panel][pos] == number, marks > 20);
                }
            }
        }
    }

    /** Test print: every number box outlined in every panel, every option box outlined. */
    @Test
    public void testPrintOutlinesEveryBox() throws Exception {
        Fixtures.startSample();
        PlayslipConfig playslip = Fixtures.samplePlayslip();
        PrintOptionsImpl options = options(playslip, 0, 4, 5);
        options.setOptions(new ArrayList<Box>(playslip.getBoxes()));
        options.setTestOnly(true);
        BufferedImage page = print(options, 0);
        for (int panel = 0; panel < 5; panel++) {
            for (int number = 1; number <= 49; number++) {
                // In test mode every box is outlined, so any ink counts, not the 20-pixel mark
                // threshold.
                assertTrue(mainInk(page, panel, number, 0) > 0);
            }
            for (int number = 0; number <= 9; number++) {
                assertTrue(bonusInk(page, panel, number) > 0);
            }
        }
        // The rectangles reach 0.2 mm past each 3.5 by 3 option box, so an outline drawn on its
        // edge is counted.
        assertTrue(ink(page, 59.8, 2.8, 3.9, 3.4) > 0);
        assertTrue(ink(page, 69.8, 2.8, 3.9, 3.4) > 0);
        // Five tickets at five per slip make one page; page counting needs no printer job.
        assertEquals(1, PlayslipPrinter.create(options, null, () -> false).getNumberOfPages());
        // Test print passes no ticket to the custom printer, and it logs that as null.
        assertTrue(RecordingFactory.calls.contains("ticket 4: null"));
    }

    /** Several slips a page: each framed at its offset, holding the next tickets. */
    @Test
    public void severalSlipsOnOnePage() throws Exception {
        // Two slips per page, the second 100 mm to the right, both at the top; set before the
        // printer is created.
        System.setProperty("print.playslip.per.page", "2");
        System.setProperty("print.playslip.coords.x", "0;100");
        System.setProperty("print.playslip.coords.y", "0;0");
        Fixtures.startSample();
        PlayslipConfig playslip = Fixtures.samplePlayslip();
        // One ticket per slip, so ticket 0 fills the left slip and ticket 1 the right one.
        BufferedImage page = print(options(playslip, 0, 4, 1), 0);
        // Thin strips at x 100 and 182 mm catch the right slip's left and right frame lines, 82 mm
        // apart.
        assertTrue(ink(page, 99.8, 50, 0.4, 10) > 0);
        assertTrue(ink(page, 181.8, 50, 0.4, 10) > 0);
        // Number 7 is in ticket 0 but not ticket 1, and number 1 only in ticket 1, so each slip
        // holds its own ticket.
        assertTrue(mainInk(page, 0, 7, 0) > 20);
        assertTrue(mainInk(page, 0, 1, 100) > 20);
        assertEquals(0, mainInk(page, 0, 7, 100));
        // Five slips at two per page need three pages.
        assertEquals(3, PlayslipPrinter.create(options(playslip, 0, 4, 1), null, () -> false).getNumberOfPages());
    }

    @Test
    public void pageCountFollowsRangeAndTicketsPerSlip() throws Exception {
        Fixtures.startSample();
        PlayslipConfig playslip = Fixtures.samplePlayslip();
        // Pages are the ticket count divided by tickets per slip, rounded up: 12 / 5 gives 3, 2 /
        // 9 gives 1, 5 / 3 gives 2.
        assertEquals(3, PlayslipPrinter.create(options(playslip, 0, 11, 5), null, () -> false).getNumberOfPages());
        assertEquals(1, PlayslipPrinter.create(options(playslip, 3, 4, 9), null, () -> false).getNumberOfPages());
        assertEquals(2, PlayslipPrinter.create(options(playslip, 0, 4, 3), null, () -> false).getNumberOfPages());
    }

    @Test
    public void cancelledPrintStopsTheJob() throws Exception {
        Fixtures.startSample();
        PrinterJob job = PrinterJob.getPrinterJob();
        // The cancel check answers true, so print must report NO_SUCH_PAGE even for page 0.
        PlayslipPrinter printer = PlayslipPrinter.create(options(Fixtures.samplePlayslip(), 0, 1, 5), job, () -> true);
        BufferedImage page = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(page.createGraphics(), new PageFormat(), 0));
    }

    /** Every marker shape stays inside its box. */
    @Test
    public void markersStayInsideTheirBox() throws Exception {
        Fixtures.startSample();
        PlayslipConfig playslip = Fixtures.samplePlayslip();
        for (MarkerShape shape : MarkerShape.values()) {
            playslip.setMarkerShape(shape);
            PlayslipPrinter printer = PlayslipPrinter.create(options(playslip, 0, 1, 5), null, () -> false);
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 300, 300);
            g.setColor(Color.black);
            // At scale 10 the box from 10 to 20 units covers pixels 100 to 199; any dark pixel
            // outside fails, and more than 100 inside shows the shape was drawn.
            g.scale(10, 10);
            printer.drawMark(g, new Rectangle2D.Double(10, 10, 10, 10));
            int inside = 0;
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    boolean dark = (image.getRGB(x, y) & 0xff) < 250;
                    boolean inBox = x >= 100 && x < 200 && y >= 100 && y < 200;
                    assertFalse(shape + " outside its box at " + x + "," + y, dark && !inBox);
                    inside += dark ? 1 : 0;
                }
            }
            assertTrue(shape.toString(), inside > 100);
        }
    }

    /**
     * Searches the half-open range from to to-1; with 0 and 6 it covers the six main numbers and
     * skips the bonus at index 6.
     */
    private static boolean contains(int[] values, int from, int to, int value) {
        for (int i = from; i < to; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /** Registered for the tests in META-INF/services: records what the printer asks of it. */
    public static final class RecordingFactory extends PlayslipPrinterFactory {

        /**
         * Static, so it outlives each printer; the synchronized wrapper makes each add atomic, and
         * clearPerPage empties it after every test.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public CustomPlayslipPrinter createPrintable(Properties props, PrintOptions options) {
            // Logs the label.font.size property, or "-" when the playslip has none.
            calls.add("create " + props.getProperty("label.font.size", "-"));
            return new CustomPlayslipPrinter(props, options) {
                @Override
                public void print(Graphics2D g2d) {
                    calls.add("print");
                }

                @Override
                public void printExtraBox(Graphics2D g2d, String boxLabel) {
                    calls.add("box " + boxLabel);
                }

                @Override
                public void printTicketNumbers(Graphics2D g2d, TicketNumbers ticket, int panelIndex) {
                    // A panel without a ticket is logged as null instead of a number.
                    calls.add("ticket " + panelIndex + ": " + (null == ticket ? null : ticket.getNumberAt(0)));
                }
            };
        }
    }
}
