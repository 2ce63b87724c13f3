package com.drasalor.common.tools.filemanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.stubs.lfs.LfsStandInServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileMgr over the LFS client and its local FileCache, against the LFS stand-in server. */
class FileMgrTest {

    @TempDir
    Path dir;

    @Test
    void putGetCopyDeleteThroughCache() throws Exception {
        // Port 0 lets the server choose; the volume directory holds what the server stores, and
        // the credentials are the ones the managers log in with.
        try (LfsStandInServer server = new LfsStandInServer(dir.resolve("volume").toFile(), 0, "fm", "pw", null)) {
            URL lfs = new URL("http://localhost:" + server.getPort() + "/lfs");
            ReentrantLock lock = new ReentrantLock();
            FileMgr mgr = new BlockingFileMgr(lock, dir.resolve("cache").toFile(), lfs, "fm", "pw", null, null, null);
            // Random bytes from a fixed seed give the same content on each run and show that the
            // file comes back byte for byte.
            byte[] data = new byte[70_000];
            new Random(1).nextBytes(data);
            File source = dir.resolve("source.bin").toFile();
            Files.write(source.toPath(), data);

            // Stores the file as type IMG, key 11, version 1.
            mgr.putFile(source, "IMG", 11, 1, false, false);
            assertTrue(mgr.existFile("IMG", 11));
            File fetched = mgr.getFile("IMG", 11, 1);
            assertArrayEquals(data, Files.readAllBytes(fetched.toPath()));
            // Copies the stored file to key 12, which the reads below use once key 11 is gone.
            mgr.copyFile("IMG", 11, "IMG", 12);
            // A cached key 110 file, whose name starts like key 11's, must survive the key 11
            // delete.
            File key110 = mgr.getCache().getFile("IMG", 110, 1);
            Files.writeString(key110.toPath(), "other key");
            // the delete with its local and sync flags, which the short one calls, waits for the lock
            waitsForLock(lock, () -> {
                mgr.delFile("IMG", 11, false, false);
                return null;
            });
            assertFalse(mgr.existFile("IMG", 11));
            // The delete removes the cached copy as well as the server's.
            assertFalse(fetched.exists());
            assertTrue(key110.exists());
            // the read with a progress listener waits for the lock, too
            assertArrayEquals(data, Files.readAllBytes(waitsForLock(lock, () -> mgr.getFile("IMG", 12, 1, null)).toPath()));
            // the second read is a cache hit: the LFS copy is gone but the cached one answers
            assertEquals(0, mgr.getClient().del(12, "IMG", false));
            assertArrayEquals(data, Files.readAllBytes(mgr.getFile("IMG", 12, 1).toPath()));

            // Version 2 was never stored.
            LFSException missing = assertThrows(LFSException.class, () -> mgr.getFile("IMG", 11, 2));
            assertEquals(4, missing.getLfsError());
            // A failed download leaves no temporary file beside the cache entry.
            assertFalse(new File(mgr.getCache().getFile("IMG", 11, 2).getPath() + ".tmp").exists());

            // Same server with a bad password, so the existence check fails with the login error
            // code.
            FileMgr wrong = new FileMgr(dir.resolve("cache2").toFile(), lfs, "fm", "bad", null, null, null);
            assertEquals(8, assertThrows(LFSException.class, () -> wrong.existFile("IMG", 12)).getLfsError());
        }
    }

    @Test
    void cacheTrimsToLowWatermark() throws Exception {
        // The cache is rooted straight in the temp directory, so each type's files land in a
        // subdirectory named after it.
        FileCache cache = new FileCache(dir.toFile());
        // A low mark of 0, or one equal to the high mark, is rejected; 1 and 2 are accepted.
        assertThrows(ComoException.class, () -> cache.setCachePolicy("IMG", 0, 2));
        assertThrows(ComoException.class, () -> cache.setCachePolicy("IMG", 2, 2));
        cache.setCachePolicy("IMG", 1, 2);
        for (int n = 1; n <= 3; n++) {
            File file = cache.getFile("IMG", n, 1);
            Files.writeString(file.toPath(), "v" + n);
            // Times of 1,000,000, 2,000,000 and 3,000,000 ms make key 1 the oldest and key 3 the
            // newest.
            file.setLastModified(1_000_000L * n);
        }
        // touch makes key 1 the newest, so trimming keeps it instead of key 3.
        cache.touch(cache.getFile("IMG", 1, 1));
        // Three files exceed the high mark of 2, so the cache is cut to the low mark of 1, oldest
        // first.
        cache.checkCachePolicies();
        assertEquals(1, dir.resolve("IMG").toFile().list().length);
        assertTrue(cache.getFile("IMG", 1, 1).exists());
        // version 1 is not version 10
        Files.writeString(dir.resolve("IMG/IMG5v10.png"), "v10");
        assertFalse(cache.getFile("IMG", 5, 1).exists());
    }

    @Test
    void rawDataManagerNamesTheFileByItsFormat() throws Exception {
        try (LfsStandInServer server = new LfsStandInServer(dir.resolve("volume").toFile(), 0, "fm", "pw", null)) {
            URL lfs = new URL("http://localhost:" + server.getPort() + "/lfs");
            File png = dir.resolve("pic.png").toFile();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            // Stored with the plain FileMgr; the raw manager reads the same LFS entry.
            new FileMgr(dir.resolve("cache").toFile(), lfs, "fm", "pw", null, null, null).putFile(png, "RAW", 5, 1, false, false);

            ReentrantLock lock = new ReentrantLock();
            RawDataFileMgr raw = new BlockingRawDataFileMgr(lock, dir.resolve("raw").toFile(), lfs, "fm", "pw");
            File fetched = waitsForLock(lock, () -> raw.getFile("RAW", 5, 1, null));
            // The extension comes from the PNG content; the file name is shown if the check fails.
            assertTrue(fetched.getName().endsWith(".png"), fetched.getName());
            assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(fetched.toPath()));
            // Key 6 was never stored.
            assertEquals(4, assertThrows(LFSException.class, () -> raw.getFile("RAW", 6, 1)).getLfsError());
            Files.writeString(raw.getCache().getFile("RAW", 50, 1).toPath(), "other key");
            // Deleting key 5 leaves the cached key 50 file alone.
            raw.delFile("RAW", 5);
            assertTrue(raw.getCache().getFile("RAW", 50, 1).exists());
            assertEquals(4, assertThrows(LFSException.class, () -> raw.getFile("RAW", 5, 2)).getLfsError());
        }
    }

    /** Runs the call in another thread while this one holds the lock, and checks that it waits for it. */
    private static <T> T waitsForLock(ReentrantLock lock, Callable<T> call) throws Exception {
        // The lock is held before the task starts, so a call that takes it must block.
        lock.lock();
        CompletableFuture<T> run = CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                // Checked exceptions are wrapped so the lambda fits supplyAsync; get then rethrows
                // the failure inside an ExecutionException.
                throw new IllegalStateException(e);
            }
        });
        // The call gets half a second to show it is blocked; one that finishes sooner fails the
        // next assertion.
        Thread.sleep(500);
        assertFalse(run.isDone());
        lock.unlock();
        // Once the lock is free the call completes, and its result or failure comes through get.
        return run.get();
    }
}
