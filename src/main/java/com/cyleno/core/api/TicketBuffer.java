package com.cyleno.core.api;

/**
 * Reusable ticket that a ticket package fills in, one ticket at a time.
 */
public final class TicketBuffer implements TicketNumbers {

    /**
     * Empty until the first set, so both counts start at zero.
     */
    private int[] numbers = new int[0];
    private boolean[] masked = new boolean[0];
    private int[] bonus = new int[0];

    /**
     * Package-private; buffers come from TicketFactory.
     */
    TicketBuffer() {
    }

    /** Replaces the content; masked[i] tells that main position i holds no number. */
    public void set(int[] numbers, boolean[] masked, int[] bonus) {
        // Copies, so callers may reuse or change their arrays after the call.
        this.numbers = numbers.clone();
        this.masked = masked.clone();
        this.bonus = bonus.clone();
    }

    @Override
    public int getMainNumberCount() {
        return numbers.length;
    }

    @Override
    public int getNumberAt(int index) {
        return numbers[index];
    }

    @Override
    public boolean isMaskedAt(int index) {
        return masked[index];
    }

    @Override
    public int getBonusNumberCount() {
        return bonus.length;
    }

    @Override
    public int getBonusAt(int index) {
        return bonus[index];
    }
}
