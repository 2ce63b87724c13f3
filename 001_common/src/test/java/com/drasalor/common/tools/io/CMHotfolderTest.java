/*
 * Tests CMHotfolder on a temp directory in two modes. A direct scan() hands a.txt and bad.txt to
 * the listener while c.dat, which does not match "*.txt", is left alone. The listener's exception
 * for bad.txt makes the hotfolder move that file to rejected/ and log the failure. Then start() is
 * tried twice with stop() in between, each time waiting up to ten seconds for the scheduled scan
 * to hand on a newly written file.
 */
package com.drasalor.common.tools.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CMHotfolder hands stable files matching its pattern to the listeners, moves failed files to
 * rejected/ and logs into logs/hotfolder.log, both on scan() and when started.
 */
class CMHotfolderTest {

    @Test
    void scanHandsOnFilesAndRejectsFailures(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.txt"), "a");
        Files.writeString(dir.resolve("bad.txt"), "b");
        Files.writeString(dir.resolve("c.dat"), "c");
        // A CopyOnWriteArrayList is used because, once started, the scheduled scan calls the
        // listener on another thread while the test thread reads the list.
        List<String> seen = new CopyOnWriteArrayList<>();
        CMHotfolder hotfolder = new CMHotfolder(dir.toFile(), "*.txt", 100, TimeUnit.MILLISECONDS);
        hotfolder.addListener((h, file) -> {
            seen.add(file.getName());
            if (file.getName().startsWith("bad")) {
                throw new IllegalStateException("cannot process");
            }
            // The listener deletes each processed file itself, so a handled file disappears; its
            // boolean result is whatever deleteIfExists returns.
            return Files.deleteIfExists(file.toPath());
        });

        assertTrue(hotfolder.scan());
        // The expected list has a.txt before bad.txt.
        assertEquals(List.of("a.txt", "bad.txt"), seen);
        assertTrue(new File(dir.toFile(), "rejected/bad.txt").isFile());
        assertTrue(new File(dir.toFile(), "c.dat").isFile());
        String log = Files.readString(dir.resolve("logs/hotfolder.log"));
        assertTrue(log.contains("Processing file failed: " + dir.resolve("bad.txt")), log);

        // started: the scheduled scan picks up a new file, again after stop() and a new start()
        for (String name : List.of("d.txt", "e.txt")) {
            hotfolder.start();
            try {
                Files.writeString(dir.resolve(name), "d");
                long end = System.currentTimeMillis() + 10_000;
                // Polls against a ten-second deadline instead of sleeping a fixed time; on timeout
                // the loop ends and the assertion below fails with the file name as its message.
                while (!seen.contains(name) && System.currentTimeMillis() < end) {
                    Thread.sleep(100);
                }
            } finally {
                // stop() runs in finally, so a failed wait does not leave the scheduled scan
                // running into the next round or the next test.
                hotfolder.stop();
            }
            assertTrue(seen.contains(name), name);
            // The file is gone because the listener deleted it after handing it on.
            assertTrue(!dir.resolve(name).toFile().exists());
        }
    }
}
