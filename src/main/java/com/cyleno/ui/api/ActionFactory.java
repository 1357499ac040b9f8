package com.cyleno.ui.api;

import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Creates actions that are enabled only while a ticket package is open.
 */
public final class ActionFactory {

    /**
     * A single shared instance; the factory holds no state.
     */
    private static final ActionFactory DEFAULT = new ActionFactory();

    private ActionFactory() {
    }

    public static ActionFactory getDefault() {
        return DEFAULT;
    }

    /** Enabled while a ticket package is open; runs the target when performed. */
    public Action createPackageAvailableAction(final Runnable target) {
        // A minimum of 0 enables the action for any open package, even one with no tickets.
        return new PackageAction(0) {
            @Override
            public void actionPerformed(ActionEvent e) {
                target.run();
            }
        };
    }

    /** Enabled while the open package holds at least minTicketCount tickets. */
    public Action createTicketsAvailableAction(final ActionListener target, int minTicketCount) {
        return new PackageAction(minTicketCount) {
            @Override
            public void actionPerformed(ActionEvent e) {
                target.actionPerformed(e);
            }
        };
    }

    /**
     * The enabled state is computed on every isEnabled call from the current package, so
     * setEnabled has no effect on what isEnabled returns.
     */
    private abstract static class PackageAction extends AbstractAction {

        private final int minTicketCount;

        PackageAction(int minTicketCount) {
            this.minTicketCount = minTicketCount;
        }

        @Override
        public boolean isEnabled() {
            TicketPackage pkg = TicketPackage.getCurrent();
            // With no open package the action is disabled, whatever the minimum count is.
            return null != pkg && pkg.getTicketCount() >= minTicketCount;
        }
    }
}
