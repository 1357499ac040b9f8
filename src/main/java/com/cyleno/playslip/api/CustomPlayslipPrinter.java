package com.cyleno.playslip.api;

import com.cyleno.core.api.TicketNumbers;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Properties;

import org.openide.util.Parameters;

/**
 * Base class for printers that draw a playslip with a custom layout, driven by
 * a set of properties and the user's print options.
 */
public abstract class CustomPlayslipPrinter {

    private final Properties props;
    private final PrintOptions options;
    private final Font labelFont;

    /**
     * Initializes the instance fields. The label font size is read from the
     * <code>label.font.size</code> property.
     *
     * @param properties of this Printer.
     * @param options user selection about playslip's printout.
     */
    protected CustomPlayslipPrinter(Properties properties, PrintOptions options) {
        Parameters.notNull("properties", properties);
        Parameters.notNull("options", options);
        this.options = options;
        props = properties;

        // The size is taken from label.font.size in the same units as the page, 2 when missing or
        // not an integer.
        Font f = new Font("Arial", Font.PLAIN, get("label.font.size", 2));
        // In inch mode, scaling the glyphs by 1/25.4 makes a size given in millimetres come out
        // right on an inch page, e.g. size 2 draws about 0.079 units tall.
        if (!options.isMillimeterUnits()) {
            AffineTransform at = new AffineTransform();
            at.scale(1 / 25.4, 1 / 25.4);
            f = f.deriveFont(at);
        }
        labelFont = f;
    }

    /**
     * Prints the playslip.
     * @param g2d used for page printing
     */
    public abstract void print(Graphics2D g2d);

    /**
     * Prints an extra box. Does nothing by default.
     *
     * @param g2d instance of <code>Graphics2D</code> used for page printing
     * @param boxLabel label of the box
     */
    public void printExtraBox(Graphics2D g2d, String boxLabel) {
    }

    /**
     * Prints the numbers of a ticket into a panel. Does nothing by default.
     *
     * @param g2d instance of <code>Graphics2D</code> used for page printing
     * @param ticket TicketNumbers object to be printed
     * @param panelIndex index of the panel
     * @see com.cyleno.core.api.TicketNumbers
     */
    public void printTicketNumbers(Graphics2D g2d, TicketNumbers ticket, int panelIndex) {
    }

    /**
     * Gets the property value for a specified key from <code>props</code>
     * instance as an integer.
     *
     * @param propertyName key whose value is to be retrieved.
     * @param defaultValue returned when the key is missing or its value is not
     * a valid integer
     * @return parsed integer value or <code>defaultValue</code>.
     */
    protected final int get(String propertyName, int defaultValue) {
        // A missing key and a value that is not a number both give the default. Neither one
        // throws.
        String str = props.getProperty(propertyName);
        if (null == str) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gets the property value for a specified key from <code>props</code>
     * instance as a float.
     *
     * @param propertyName key whose value is to be retrieved.
     * @param defaultValue returned when the key is missing or its value is not
     * a valid float
     * @return parsed float value or <code>defaultValue</code>.
     */
    protected final float get(String propertyName, float defaultValue) {
        // Same rule as the int version. Float.parseFloat also accepts a value such as "1.5f".
        String str = props.getProperty(propertyName);
        if (null == str) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Fills the given rectangle.
     * @param g2d instance of <code>Graphics2D</code> used for page printing
     * @param rect the rectangle to fill
     */
    protected final void drawRectangle(Graphics2D g2d, Rectangle2D rect) {
        g2d.fill(rect);
    }

    /**
     * Draws a label with the label font, rotated when not horizontal.
     * @param g2d instance of <code>Graphics2D</code> used for page printing
     * @param x x position of the text
     * @param y y position of the text
     * @param text the label text
     * @param horizontalOrientation true to draw the text horizontally
     */
    protected final void drawLabel(Graphics2D g2d, float x, float y, String text, boolean horizontalOrientation) {
        // The caller's font is saved and put back at the end so that drawing a label leaves the
        // Graphics2D font unchanged.
        Font f = g2d.getFont();
        g2d.setFont(labelFont);
        if (horizontalOrientation) {
            g2d.drawString(text, x, y);
        } else {
            // Each branch rotates by a quarter turn, draws, then rotates back by the opposite
            // angle, so the transform is restored for the next drawing call.
            if (options.isPortraitOrientation()) {
                g2d.rotate(Math.toRadians(-90));
                // After a -90 degree rotation, a point (x, y) in page space maps to (-y, x) in the
                // rotated space.
                g2d.drawString(text, -y, x);
                g2d.rotate(Math.toRadians(90));
            } else {
                g2d.rotate(Math.toRadians(90));
                // After a +90 degree rotation, the call passes (y, -x).
                g2d.drawString(text, y, -x);
                g2d.rotate(Math.toRadians(-90));
            }
        }
        g2d.setFont(f);
    }
}
