package com.cyleno.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rules of one lottery ticket: how many main numbers are drawn from which range, and the bonus
 * numbers with their pools. The pool id "main" is the main pool.
 */
public final class TicketConfig {

    private static final String MAIN_POOL = "main";

    private final int mainNumberCount;
    private final int minNumber;
    private final int maxNumber;
    private final boolean singleMainPool;
    /**
     * These four lists run in parallel, one entry per bonus number, in the order added.
     */
    private final List<String> bonusPoolIds = new ArrayList<>();
    private final List<Integer> minBonus = new ArrayList<>();
    private final List<Integer> maxBonus = new ArrayList<>();
    private final List<String> bonusLabels = new ArrayList<>();
    private final List<String> separatePoolIds = new ArrayList<>();

    public TicketConfig(int mainNumberCount, int minNumber, int maxNumber, boolean singleMainPool) {
        this.mainNumberCount = mainNumberCount;
        this.minNumber = minNumber;
        this.maxNumber = maxNumber;
        this.singleMainPool = singleMainPool;
    }

    /**
     * Adds the next bonus number, drawn from the given pool. A pool other than "main" becomes a
     * separate bonus pool.
     */
    public void addBonusNumber(String poolId, int min, int max, String label) {
        bonusPoolIds.add(poolId);
        // Min and max are stored as given, without checking that min <= max.
        minBonus.add(min);
        maxBonus.add(max);
        bonusLabels.add(label);
        // Keeps each separate pool once, in first-seen order; bonus numbers of "main" still count
        // in getBonusNumberCount.
        if (!MAIN_POOL.equals(poolId) && !separatePoolIds.contains(poolId)) {
            separatePoolIds.add(poolId);
        }
    }

    public int getMainNumberCount() {
        return mainNumberCount;
    }

    public int getMinNumber() {
        return minNumber;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public boolean isSingleMainPool() {
        return singleMainPool;
    }

    /**
     * With a single main pool every position is drawn from "main"; otherwise each position has a
     * pool of its own.
     */
    public String getMainNumberPoolId(int index) {
        // Positions count from 1 in the id: index 0 gives "main-1" unless the main pool is single.
        return singleMainPool ? MAIN_POOL : MAIN_POOL + "-" + (index + 1);
    }

    public int getBonusNumberCount() {
        return bonusPoolIds.size();
    }

    public String getBonusNumberPoolId(int index) {
        return bonusPoolIds.get(index);
    }

    public int getMinBonus(int index) {
        return minBonus.get(index);
    }

    public int getMaxBonus(int index) {
        return maxBonus.get(index);
    }

    /**
     * Uses the first bonus number of that pool; an unknown id gives index -1 and get throws
     * IndexOutOfBoundsException.
     */
    public int getMinBonus(String poolId) {
        return minBonus.get(bonusPoolIds.indexOf(poolId));
    }

    public int getMaxBonus(String poolId) {
        return maxBonus.get(bonusPoolIds.indexOf(poolId));
    }

    public String getBonusPoolLabel(String poolId) {
        return bonusLabels.get(bonusPoolIds.indexOf(poolId));
    }

    /**
     * Distinct ids of the bonus pools other than the main pool, in the order of the bonus numbers.
     */
    public List<String> getSeparateBonusPoolIds() {
        return Collections.unmodifiableList(separatePoolIds);
    }
}
