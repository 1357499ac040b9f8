/*
 * Tests ticket reading on the sample lottery: a stored ticket's numbers, masks and bonus, refusal
 * of lines that break the lottery's rules, and the background read task with its cancel flag. Each
 * test starts the sample through Fixtures, which sets system properties and runs the module start,
 * so the current package comes from stubs/tickets.txt.
 */
package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.playslip.Fixtures;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;

import static org.junit.Assert.*;

public class TicketPackageTest {

    @Test
    public void ticketsAreReadWithMasksAndBonus() throws Exception {
        Lottery lottery = Fixtures.startSample();
        TicketPackage pkg = TicketPackage.getCurrent();
        assertEquals(5, pkg.getTicketCount());
        TicketBuffer ticket = lottery.getTicketFactory().createTicketBuffer();
        // Index 3 is the package's fourth ticket; its main position 2 is masked while position 3
        // holds a number.
        pkg.readTicketAt(3, ticket);
        assertEquals(6, ticket.getMainNumberCount());
        assertEquals(15, ticket.getNumberAt(1));
        assertTrue(ticket.isMaskedAt(2));
        assertFalse(ticket.isMaskedAt(3));
        assertEquals(1, ticket.getBonusNumberCount());
        assertEquals(7, ticket.getBonusAt(0));
    }

    @Test
    public void ticketsThatDoNotFitTheLotteryAreRefused() throws Exception {
        Lottery lottery = Fixtures.startSample();
        File file = File.createTempFile("tickets", ".txt");
        // Each line breaks one rule of the sample lottery (six main numbers from 1 to 49, one
        // bonus up to 9): five mains, 50, a non-number, bonus 10, no bonus part, and two bonus
        // parts.
        Fixtures.write(file, "1 2 3 4 5 | 1\n1 2 3 4 5 50 | 1\n1 2 3 4 5 x | 1\n1 2 3 4 5 6 | 10\n1 2 3 4 5 6\n1 2 3 4 5 6 | 1 | 2\n");
        TicketPackage pkg = TicketPackage.open(file, lottery.getTicketConfig());
        TicketBuffer ticket = lottery.getTicketFactory().createTicketBuffer();
        // open accepts the file, so a bad line is refused only when it is read; every read must
        // throw IOException.
        for (int i = 0; i < pkg.getTicketCount(); i++) {
            try {
                pkg.readTicketAt(i, ticket);
                fail("ticket " + i);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void readAccessRunsTheTaskInTheBackground() throws Exception {
        Fixtures.startSample();
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous task hand the accessor out, because captured
        // locals must be effectively final.
        final PackageAccessor[] accessor = new PackageAccessor[1];
        TicketPackage.getCurrent().readAccess(new TaskExecutor<PackageAccessor>("test") {
            @Override
            public void execute(PackageAccessor access, ProgressHandle progress) {
                accessor[0] = access;
                done.countDown();
            }
        });
        // The task runs on another thread; await returns false when 30 seconds pass first, which
        // fails the test.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Checked after the task finished, so this tests only that the flag starts clear and
        // cancel sets it.
        assertFalse(accessor[0].isCancelRequested());
        accessor[0].cancel();
        assertTrue(accessor[0].isCancelRequested());
    }
}
