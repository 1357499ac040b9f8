/*
 * Holds one labelled rectangle of a lottery playslip and writes it back as a box XML element; the
 * parser builds it from a box element whose x, y, width and height become the rectangle.
 */
package com.cyleno.playslip;

import java.awt.geom.Rectangle2D;
import java.io.CharConversionException;

import org.openide.util.Parameters;
import org.openide.xml.XMLUtil;

/**
 * Representation of the box on loterry playslip.
 *
 */
public final class Box {
    private final String text;
    private final Rectangle2D rect;

    /**
     * The text must be non-empty and the rect non-null; the rectangle is cloned here and in its
     * getter, so neither the caller's object nor a returned copy can move the box.
     */
    public Box(String text, Rectangle2D rect) {
        Parameters.notEmpty("text", text);
        Parameters.notNull("rectangle", rect);

        this.text = text;
        this.rect = (Rectangle2D) rect.clone();
    }

    public Rectangle2D getRectangle() {
        return (Rectangle2D) rect.clone();
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Emits one indented box element whose four coordinates go through PlayslipConfig.toInteger
     * and whose text is escaped by XMLUtil, which throws CharConversionException for characters
     * XML cannot hold.
     */
    String toXML() throws CharConversionException {
        final StringBuilder res = new StringBuilder();

        res.append("    <box ");
        res.append("x=\"");
            res.append(PlayslipConfig.toInteger(rect.getX()));
            res.append("\" ");
        res.append("y=\"");
            res.append(PlayslipConfig.toInteger(rect.getY()));
            res.append("\" ");
        res.append("width=\"");
            res.append(PlayslipConfig.toInteger(rect.getWidth()));
            res.append("\" ");
        res.append("height=\"");
            res.append(PlayslipConfig.toInteger(rect.getHeight()));
            res.append("\">");
            res.append(XMLUtil.toElementContent(text));
            res.append("</box>");
            res.append(PlayslipConfig.newLine);

        return res.toString();
    }
}
