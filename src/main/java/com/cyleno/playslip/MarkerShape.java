/*
 * Lists the marker shapes a playslip can use, each shown by a localized name and stored by a fixed
 * lowercase token.
 */
package com.cyleno.playslip;

import org.openide.util.NbBundle;

public enum MarkerShape {
    Circle {
        @Override
        public String toString() {
            return NbBundle.getMessage(MarkerShape.class, "Marker_CIRCLE");
        }
    },
    Rectangle {
        @Override
        public String toString() {
            return NbBundle.getMessage(MarkerShape.class, "Marker_RECTANGLE");
        }
    },
    Cross {
        @Override
        public String toString() {
            return NbBundle.getMessage(MarkerShape.class, "Marker_CROSS");
        }
    },
    Dash {
        @Override
        public String toString() {
            return NbBundle.getMessage(MarkerShape.class, "Marker_DASH");
        }
    };

    /**
     * Case-insensitive inverse of id(): 'square' gives Rectangle, 'cross' and 'dash' their shapes,
     * and any other value, including the empty string of a missing attribute, falls back to
     * Circle; strValue must not be null.
     */
    public static MarkerShape fromString(String strValue) {
        if ("square".compareToIgnoreCase(strValue) == 0) {
            return Rectangle;
        }
        if ("cross".compareToIgnoreCase(strValue) == 0) {
            return Cross;
        }
        if ("dash".compareToIgnoreCase(strValue) == 0) {
            return Dash;
        }
        return Circle;
    }

    /**
     * Returns the stable token for XML, which has to differ from toString because that one is
     * localized.
     */
    public String id() {
        switch (this) {
            case Circle:
                return "circle";
            case Cross:
                return "cross";
            case Dash:
                return "dash";
            default:
                return "square";
        }
    }
}
