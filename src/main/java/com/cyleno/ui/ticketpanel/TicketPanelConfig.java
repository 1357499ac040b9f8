package com.cyleno.ui.ticketpanel;

import java.util.HashMap;
import java.util.Map;

/**
 * Shape of a ticket panel: a grid of columns and rows, the corner of the first number, the
 * direction in which the numbers run and the empty slots left before some numbers.
 */
public final class TicketPanelConfig {

    /** Direction in which consecutive numbers are laid out. */
    public enum Ordering {
        /**
         * The constant names are the values of the "ordering" attribute, which is read with
         * valueOf, so renaming a constant changes the accepted file format.
         */
        leftToRight, rightToLeft, topToBottom, bottomToTop;

        /**
         * The id is exactly the constant name.
         */
        public String id() {
            return name();
        }
    }

    /** Corner of the grid that holds the first number. */
    public enum FirstNumPosition {
        /**
         * The constant names are the values of the "first-number" attribute, which is read with
         * valueOf in the same way.
         */
        topLeft, topRight, bottomLeft, bottomRight;

        public String id() {
            return name();
        }
    }

    private final String poolId;
    private final int columnCount;
    private final int rowCount;
    private final Ordering ordering;
    private final FirstNumPosition firstNumPosition;
    private final Map<Integer, Integer> offsets;

    public TicketPanelConfig(String poolId, int columnCount, int rowCount, Ordering ordering,
            FirstNumPosition firstNumPosition, Map<Integer, Integer> offsets) {
        this.poolId = poolId;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.ordering = ordering;
        this.firstNumPosition = firstNumPosition;
        // The offsets are copied, so later changes to the caller's map do not reach this config. A
        // null map throws here.
        this.offsets = new HashMap<>(offsets);
    }

    public String getPoolId() {
        return poolId;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Ordering getNumberOrdering() {
        return ordering;
    }

    public FirstNumPosition getFirstNumPosition() {
        return firstNumPosition;
    }

    /** Number of empty slots left before the given number; 0 unless set. */
    public int getNumberOffset(int number) {
        Integer offset = offsets.get(number);
        // A number without an entry gets 0 empty slots.
        return null == offset ? 0 : offset;
    }
}
