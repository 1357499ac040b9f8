/*
 * Tests the playslip Repository against a fresh temporary lottery folder that holds only a copy of
 * the sample lottery.xml. Setup clears the stored playslip list and the lottery's own preferences
 * before each test, and every repository is obtained through load(), which blocks until the load
 * callback fires. The tests cover adding, duplicate adds, persistence across loads and removal;
 * rejecting files that cannot be read as playslips; and how the default playslip comes from
 * default.playslip in the lottery folder or from makeDefault.
 */
package com.cyleno.playslip;

import com.cyleno.core.api.Lottery;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.openide.util.NbPreferences;

import static org.junit.Assert.*;

public class RepositoryTest {

    private File lotteryDir;

    @Before
    public void startLottery() throws Exception {
        // Entries added by an earlier test live in this preference node, so without clearing it
        // getPlayslips() would not start empty.
        NbPreferences.forModule(Repository.class).node("playslips").clear();
        // A copy of the sample lottery, so that its default.playslip can be changed.
        lotteryDir = Files.createTempDirectory("lottery").toFile();
        Files.copy(new File(Fixtures.SAMPLE_LOTTERY, "lottery.xml").toPath(), new File(lotteryDir, "lottery.xml").toPath());
        Lottery lottery = Fixtures.start(lotteryDir, Fixtures.SAMPLE_TICKETS);
        // Drops whatever an earlier run stored for this lottery, so choices such as a previous
        // default do not carry over.
        lottery.getPreferences().removeNode();
    }

    /**
     * Repository.load reports completion through its callback; the latch turns that into a
     * blocking wait, and the assertion fails the test if the callback has not fired within 30
     * seconds.
     */
    private static Repository load() throws InterruptedException {
        final CountDownLatch loaded = new CountDownLatch(1);
        Repository repository = Repository.load(e -> loaded.countDown());
        assertTrue(loaded.await(30, TimeUnit.SECONDS));
        return repository;
    }

    /**
     * Puts a copy of the sample default.playslip into the temporary lottery folder under the given
     * name and returns that file.
     */
    private File copyOfSample(String name) throws IOException {
        File file = new File(lotteryDir, name);
        Files.copy(new File(Fixtures.SAMPLE_LOTTERY, "default.playslip").toPath(), file.toPath());
        return file;
    }

    /** Added files are listed once, come back on the next load, and go with remove. */
    @Test
    public void addedPlayslipsAreKeptUntilRemoved() throws Exception {
        Repository repository = load();
        assertTrue(repository.getPlayslips().isEmpty());
        File file = copyOfSample("mine.playslip");
        PlayslipConfig added = repository.add(file);
        // A second add of the same file must return the very same config object rather than create
        // a second entry, which the size check below confirms.
        assertSame(added, repository.add(file));
        assertEquals(1, repository.getPlayslips().size());
        assertFalse(repository.isReadonly(added));
        assertEquals(file.getCanonicalPath(), new File(repository.getLocation(added)).getCanonicalPath());

        // A fresh load proves the add was persisted, not just kept in memory.
        repository = load();
        List<PlayslipConfig> playslips = repository.getPlayslips();
        assertEquals(1, playslips.size());
        repository.remove(playslips.get(0));
        assertTrue(repository.getPlayslips().isEmpty());
        // Removal must be persisted as well: another fresh load still finds nothing.
        assertTrue(load().getPlayslips().isEmpty());
    }

    @Test
    public void addRefusesFilesThatAreNoPlayslip() throws Exception {
        File file = new File(lotteryDir, "notes.playslip");
        Fixtures.write(file, "just text");
        Repository repository = load();
        try {
            // A file that exists but holds plain text must be rejected with an IOException.
            repository.add(file);
            fail();
        } catch (IOException expected) {
        }
        try {
            // A path that does not exist must also fail with an IOException.
            repository.add(new File(lotteryDir, "missing.playslip"));
            fail();
        } catch (IOException expected) {
        }
        // Failed adds must leave no entry behind.
        assertTrue(repository.getPlayslips().isEmpty());
    }

    /** default.playslip in the lottery folder is the default until another one is chosen. */
    @Test
    public void defaultPlayslipComesFromLotteryFolderOrChoice() throws Exception {
        // Nothing in the folder yet and nothing chosen, so there is no default.
        assertNull(Repository.getDefaultPlayslip());
        copyOfSample("default.playslip");
        // The file copied in after startup is found directly, without loading a repository.
        assertEquals("Sample 6/49 slip", Repository.getDefaultPlayslip().getName());

        Repository repository = load();
        assertEquals(1, repository.getPlayslips().size());
        // The folder's default.playslip is listed and reported as the default.
        assertTrue(repository.isDefaultPlayslip(repository.getPlayslips().get(0)));

        File other = new File(lotteryDir, "other.playslip");
        // A second slip that differs only in its name, so the name shows which slip is the
        // default.
        Fixtures.write(other, Fixtures.read(new File(Fixtures.SAMPLE_LOTTERY, "default.playslip")).replace("Sample 6/49 slip", "Other"));
        PlayslipConfig config = repository.add(other);
        repository.makeDefault(config);
        assertTrue(repository.isDefaultPlayslip(config));
        // The chosen slip replaces the folder's file as the default.
        assertEquals("Other", Repository.getDefaultPlayslip().getName());
    }
}
