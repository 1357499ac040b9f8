/*
 * Immutable holder for a lottery's country, which LotteryLoader reads from lottery.xml and passes
 * into Lottery.
 */
package com.cyleno.core.api;

/**
 * Descriptive facts of a lottery.
 */
public final class LotteryDescription {

    private final String country;

    public LotteryDescription(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
