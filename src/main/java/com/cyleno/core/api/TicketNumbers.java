package com.cyleno.core.api;

/**
 * The numbers of one ticket: main numbers (some of which may be masked) and bonus numbers.
 */
public interface TicketNumbers {

    int getMainNumberCount();

    /**
     * TicketBuffer returns 0 for a masked position; check isMaskedAt first.
     */
    int getNumberAt(int index);

    /** A masked position holds no number and is not marked. */
    boolean isMaskedAt(int index);

    int getBonusNumberCount();

    int getBonusAt(int index);
}
