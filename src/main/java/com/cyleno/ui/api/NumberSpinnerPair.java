/*
 * Keeps two integer spinner models at least distance apart with from below. Each model's change
 * listener calls back into the pair, which pushes the other model only when the gap has become too
 * small. Pushing fires the other listener, which finds the gap already met and stops, so one
 * change never bounces back and forth.
 */
package com.cyleno.ui.api;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Ties a "from" and a "to" spinner so that from + distance &lt;= to always holds: moving one past
 * the other moves the other along.
 */
public final class NumberSpinnerPair {

    private final SpinnerNumberModel from;
    private final SpinnerNumberModel to;
    private final int distance;

    private NumberSpinnerPair(SpinnerNumberModel from, SpinnerNumberModel to, int distance) {
        this.from = from;
        this.to = to;
        this.distance = distance;
    }

    /**
     * The only way to build a pair; the listeners hold the pair, and no method removes them.
     * Values are read through intValue, so fractions are dropped.
     */
    public static NumberSpinnerPair integerPair(SpinnerNumberModel from, SpinnerNumberModel to, int distance) {
        final NumberSpinnerPair pair = new NumberSpinnerPair(from, to, distance);
        from.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                pair.fromChanged();
            }
        });
        to.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                pair.toChanged();
            }
        });
        return pair;
    }

    /**
     * Example with distance 1: to is 5 and from moves to 5, so 5 + 1 > 5 and to becomes 6.
     */
    private void fromChanged() {
        int value = from.getNumber().intValue();
        if (value + distance > to.getNumber().intValue()) {
            // This fires toChanged, which sees 6 - 1 equal to from and leaves from alone.
            to.setValue(value + distance);
        }
    }

    private void toChanged() {
        int value = to.getNumber().intValue();
        // Example with distance 1: from is 4 and to moves to 3, so 3 - 1 < 4 and from becomes 2.
        if (value - distance < from.getNumber().intValue()) {
            from.setValue(value - distance);
        }
    }
}
