package com.cyleno.core.api;

/**
 * Creates the ticket objects of a lottery.
 */
public final class TicketFactory {

    /**
     * Package-private: factories are created in this package, one per Lottery.
     */
    TicketFactory() {
    }

    public TicketBuffer createTicketBuffer() {
        return new TicketBuffer();
    }
}
