package com.cyleno.playslip;

import com.cyleno.core.api.Lottery;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.openide.filesystems.FileUtil;
import org.openide.util.SharedClassObject;

/**
 * Test helper: starts the module as the application does, on the sample lottery of stubs/ or on
 * a pick-3 lottery written into a temporary folder.
 */
public final class Fixtures {

    /**
     * The paths are relative to the directory the tests run from, and are made absolute once when
     * the class loads.
     */
    public static final File SAMPLE_LOTTERY = new File("stubs/lottery").getAbsoluteFile();
    public static final File SAMPLE_TICKETS = new File("stubs/tickets.txt").getAbsoluteFile();

    private Fixtures() {
    }

    /** Opens a lottery folder and a ticket file through the module's start. */
    public static Lottery start(File lotteryDir, File tickets) {
        // These properties are set before restored, which reads them. They stay set for the rest
        // of the JVM, so every start sets both again.
        System.setProperty("lottery.dir", lotteryDir.getPath());
        System.setProperty("ticket.package", tickets.getPath());
        // Calls restored directly, the way the platform starts a module; findObject with true
        // creates the Installer instance if there is none yet.
        SharedClassObject.findObject(Installer.class, true).restored();
        return Lottery.getCurrent();
    }

    public static Lottery startSample() {
        return start(SAMPLE_LOTTERY, SAMPLE_TICKETS);
    }

    public static PlayslipConfig samplePlayslip() throws IOException {
        // toFileObject needs an absolute file, which SAMPLE_LOTTERY already is.
        return new Parser().parse(FileUtil.toFileObject(new File(SAMPLE_LOTTERY, "default.playslip")));
    }

    /** A pick-3 lottery (three positions of 0-9, no single pool) with the given tickets. */
    public static Lottery startPick3(String... tickets) throws IOException {
        File dir = Files.createTempDirectory("pick3").toFile();
        // With single-pool false every position has its own 0-9 pool. With 3 columns, 10 rows and
        // topToBottom ordering, each column holds one position.
        write(new File(dir, "lottery.xml"), "<lottery><name>Pick 3</name><country>Italy</country>"
                + "<ticket main-count=\"3\" bonus-count=\"0\"><ranges>"
                + "<main-range min=\"0\" max=\"9\" single-pool=\"false\"/></ranges></ticket>"
                + "<main-panel><panel-shape columns=\"3\" rows=\"10\" ordering=\"topToBottom\" first-number=\"topLeft\"/></main-panel>"
                + "</lottery>");
        File ticketFile = new File(dir, "tickets.txt");
        // The tickets are joined by newlines, with no newline after the last one.
        write(ticketFile, String.join("\n", tickets));
        return start(dir, ticketFile);
    }

    public static void write(File file, String text) throws IOException {
        // The charset is named explicitly so the file does not depend on the platform default.
        try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            w.print(text);
        }
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
