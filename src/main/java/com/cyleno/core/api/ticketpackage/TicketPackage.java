package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

/**
 * A ticket package: a text file with one ticket a line, the main numbers, then "|" and the bonus
 * numbers. A main position written "*" is masked; lines starting with "#" are comments.
 */
public final class TicketPackage {

    private static final RequestProcessor RP = new RequestProcessor(TicketPackage.class);
    private static TicketPackage current;

    private final TicketConfig ticketConfig;
    private final List<String> tickets = new ArrayList<>();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private TicketPackage(File file, TicketConfig ticketConfig) throws IOException {
        this.ticketConfig = ticketConfig;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // The comment test uses the untrimmed line, so lines starting with blanks then "#" are
            // kept as tickets; kept lines are stored trimmed.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                tickets.add(line.trim());
            }
        }
    }

    /**
     * The package opened last, or null when none has been opened.
     */
    public static synchronized TicketPackage getCurrent() {
        return current;
    }

    /**
     * Reads the ticket file for a lottery with the given ticket rules and makes it the current
     * package.
     */
    public static TicketPackage open(File file, TicketConfig ticketConfig) throws IOException {
        TicketPackage pkg = new TicketPackage(file, ticketConfig);
        synchronized (TicketPackage.class) {
            current = pkg;
        }
        return pkg;
    }

    public long getTicketCount() {
        return tickets.size();
    }

    /**
     * Fills the buffer with the ticket at the given index.
     *
     * @throws IOException when the line does not fit the lottery's ticket rules
     */
    public void readTicketAt(long index, TicketBuffer buffer) throws IOException {
        String line = tickets.get((int) index);
        // Limit -1 keeps trailing empty parts, so "1 2|" has an empty bonus part and "1|2|" counts
        // as three parts.
        String[] parts = line.split("\\|", -1);
        String[] main = parts[0].trim().split("\\s+");
        // "".split would give one empty token, so an empty or missing bonus part becomes no bonus
        // numbers.
        String[] bonus = parts.length > 1 && !parts[1].trim().isEmpty() ? parts[1].trim().split("\\s+") : new String[0];
        if (parts.length > 2 || main.length != ticketConfig.getMainNumberCount()
                || bonus.length != ticketConfig.getBonusNumberCount()) {
            throw new IOException("Ticket " + (index + 1) + " does not fit the lottery: " + line);
        }
        // With 4 main and 1 bonus number, "3 7 * 12 | 4" gives numbers {3,7,0,12}, masked
        // {f,f,t,f}, bonus {4}.
        int[] numbers = new int[main.length];
        boolean[] masked = new boolean[main.length];
        int[] bonusNumbers = new int[bonus.length];
        for (int i = 0; i < main.length; i++) {
            masked[i] = "*".equals(main[i]);
            if (!masked[i]) {
                // Every unmasked main number is checked against the one main range, whatever its
                // pool.
                numbers[i] = parseNumber(main[i], ticketConfig.getMinNumber(), ticketConfig.getMaxNumber(), line);
            }
        }
        for (int i = 0; i < bonus.length; i++) {
            bonusNumbers[i] = parseNumber(bonus[i], ticketConfig.getMinBonus(i), ticketConfig.getMaxBonus(i), line);
        }
        // Reached only when every number parsed, so a bad line leaves the buffer holding the
        // previous ticket.
        buffer.set(numbers, masked, bonusNumbers);
    }

    private static int parseNumber(String text, int min, int max, String line) throws IOException {
        try {
            int num = Integer.parseInt(text);
            if (num >= min && num <= max) {
                return num;
            }
        } catch (NumberFormatException ex) {
            // reported below
        }
        // A non-integer and an out-of-range value get the same message.
        throw new IOException("Number " + text + " out of the lottery's range in ticket: " + line);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Runs the task in the background, with a progress handle whose cancelling is reported to the
     * task through its accessor.
     */
    public void readAccess(final TaskExecutor<PackageAccessor> executor) {
        // A fresh accessor per call, so cancelling one task does not flag another.
        final PackageAccessor accessor = new PackageAccessor();
        RP.post(new Runnable() {
            @Override
            public void run() {
                // Returning true accepts the cancel; the task sees it only through
                // isCancelRequested.
                ProgressHandle progress = ProgressHandle.createHandle(executor.getDisplayName(), () -> {
                    accessor.cancel();
                    return true;
                });
                progress.start();
                try {
                    executor.execute(accessor, progress);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                } finally {
                    // Finished even when the task throws, so the progress does not stay open.
                    progress.finish();
                }
            }
        });
    }
}
