package com.cyleno.core.api;

import com.cyleno.core.impl.LotteryLoader;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.Lookups;

/**
 * A lottery, defined by the file "lottery.xml" in its own folder.
 */
public final class Lottery {

    /**
     * Shared across threads; read and written only under the Lottery.class lock.
     */
    private static Lottery current;

    private final String displayName;
    private final LotteryDescription description;
    private final TicketConfig ticketConfig;
    /**
     * One factory per lottery, created with it.
     */
    private final TicketFactory ticketFactory = new TicketFactory();
    private final File lotteryDir;
    private final Lookup lookup;

    public Lottery(String displayName, LotteryDescription description, TicketConfig ticketConfig,
            File lotteryDir, Object... lookupContent) {
        this.displayName = displayName;
        this.description = description;
        this.ticketConfig = ticketConfig;
        this.lotteryDir = lotteryDir;
        // The lookup's content is fixed here and never changes afterwards.
        this.lookup = Lookups.fixed(lookupContent);
    }

    /**
     * The lottery opened last, or null when none has been opened.
     */
    public static synchronized Lottery getCurrent() {
        return current;
    }

    /**
     * Reads the lottery of the given folder and makes it the current one.
     */
    public static Lottery open(File lotteryDir) throws IOException {
        // Loaded outside the lock so a slow read does not block getCurrent; a failed load throws
        // and leaves the current lottery unchanged.
        Lottery lottery = LotteryLoader.getDefault().load(lotteryDir);
        synchronized (Lottery.class) {
            current = lottery;
        }
        return lottery;
    }

    public String getDisplayName() {
        return displayName;
    }

    public LotteryDescription getDescription() {
        return description;
    }

    public TicketConfig getTicketConfig() {
        return ticketConfig;
    }

    public TicketFactory getTicketFactory() {
        return ticketFactory;
    }

    public File getLotteryDir() {
        return lotteryDir;
    }

    /** Settings kept for this lottery, in a node named after its folder. */
    public Preferences getPreferences() {
        // Keyed by the folder's name only, not its full path.
        return NbPreferences.forModule(Lottery.class).node("lotteries").node(lotteryDir.getName());
    }

    /** Holds the lottery's ticket panel shapes (TicketPanelSetup). */
    public Lookup getLookup() {
        return lookup;
    }
}
