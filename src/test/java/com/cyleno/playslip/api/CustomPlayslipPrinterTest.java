/*
 * Checks where CustomPlayslipPrinter.drawLabel puts a vertical label on a portrait page. An
 * anonymous subclass whose print only calls drawLabel is run on a 100 by 100 white image with zero
 * margins, then every pixel is scanned: each dark pixel must lie in a narrow box just around and
 * above the point (10, 50), and at least one must exist.
 */
package com.cyleno.playslip.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.*;

public class CustomPlayslipPrinterTest {

    /** A vertical label in portrait starts at the page point asked for and runs up from it. */
    @Test
    public void verticalLabelLandsAtItsPagePoint() {
        // Zero margins keep the label's position from being shifted by the page offset.
        PrintOptions portrait = new PrintOptions() {
            public long getFrom() { return 0; }
            public long getTo() { return 0; }
            public boolean isPageNumbers() { return true; }
            public boolean isPortraitOrientation() { return true; }
            public boolean isTestOnly() { return false; }
            public double getPrintMarginLeft() { return 0; }
            public double getPrintMarginTop() { return 0; }
            public boolean isMillimeterUnits() { return true; }
            public int getTicketsPerPlayslip() { return 1; }
        };
        BufferedImage page = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        g.setColor(Color.black);
        new CustomPlayslipPrinter(new Properties(), portrait) {
            @Override
            public void print(Graphics2D g2d) {
                drawLabel(g2d, 10, 50, "WWWW", false);
            }
        }.print(g);
        int inkNearPoint = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                // On a white background, a blue channel below 200 marks drawn ink.
                if ((page.getRGB(x, y) & 0xff) < 200) {
                    // Text running up from (10, 50) may only reach from y 51 up to y 40, and its
                    // glyph height spreads only over x 7 to 11.
                    assertTrue("ink at " + x + "," + y, x >= 7 && x <= 11 && y >= 40 && y <= 51);
                    inkNearPoint++;
                }
            }
        }
        // Without ink the box check above would pass even if nothing had been drawn.
        assertTrue(inkNearPoint > 0);
    }
}
