/*
 * Drives the older lfs2 LFSClient, mostly through an LFSBridge that wraps it, against a local
 * LfsStandInServer in one fixed sequence. The sequence is two puts, existence and version checks,
 * a snapshot read back and copied, servlet queries, housekeeping and deletion, and finally a login
 * with a wrong password. Each step relies on the state the previous ones left, so the calls cannot
 * be reordered. Client calls return int codes with 0 for success, while the bridge's getFile
 * raises an LFSException that carries the code.
 */
package com.drasalor.common.tools.lfs2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.stubs.lfs.LfsStandInServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The older lfs2 client ("u=user password" logins, snapshots) against the LFS stand-in server. */
class LFSClientTest {

    @TempDir
    Path dir;

    @Test
    void writeSnapshotCopyAndDelete() throws Exception {
        // The URL is built from getPort, so the 0 argument leaves the choice of port to the
        // server; try-with-resources shuts the server down after the test.
        try (LfsStandInServer server = new LfsStandInServer(dir.resolve("volume").toFile(), 0, "old", "pw", "maint")) {
            LFSClient client = new LFSClient();
            // The last argument repeats the server's last constructor argument; the two database
            // values are passed through unchecked by this test.
            client.setServlet("http://localhost:" + server.getPort() + "/lfs", "old", "pw", "dbuser", "dbpw", "maint");
            LFSBridge bridge = new LFSBridge(client);
            byte[] data = "first".getBytes();
            bridge.putFile(new ByteArrayInputStream(data), "DOC", 5, false);
            // a master file is locked while it is written
            bridge.putFile(new ByteArrayInputStream("second".getBytes()), "DOC", 5, true);
            assertTrue(bridge.exists(5, "DOC"));
            int[] version = new int[1];
            // exist returns 0 and writes the current version into the one-element array: two puts
            // of DOC 5 give version 2.
            assertEquals(0, client.exist(5, "DOC", 0, false, version));
            assertEquals(2, version[0]);

            // snapshot returns the new snapshot's number, 1 for the first, and getFile with 1
            // reads that frozen content, which is the second write.
            assertEquals(1, bridge.snapshot(5, "DOC"));
            File target = dir.resolve("snap.txt").toFile();
            bridge.getFile(5, "DOC", 1, target);
            assertEquals("second", Files.readString(target.toPath()));
            // Copies snapshot 1 of DOC 5 into DOC 6; reading 6 with version argument 0 gives the
            // copied bytes.
            assertEquals(0, client.copySnapshot(5, "DOC", 1, 6, "DOC"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertEquals(0, client.read(6, "DOC", 0, new StringBuilder(), false, out));
            assertArrayEquals("second".getBytes(), out.toByteArray());

            StringBuilder text = new StringBuilder();
            assertEquals(0, client.getServletVersion(text));
            assertEquals(0, client.getServletRelativePath(6, "DOC", 0, text));
            // The relative path is the type, a slash and the object number, and it is appended to
            // the same builder after the version text was reset.
            assertEquals("DOC/6", text.toString());
            assertEquals(0, client.startHouseKeeping());
            assertEquals(0, client.del(5, "DOC", false));
            assertFalse(bridge.exists(5, "DOC"));
            // After del, the bridge throws instead of returning a code, and getLfsError gives 4
            // for the deleted object.
            LFSException missing = assertThrows(LFSException.class, () -> bridge.getFile(5, "DOC", 0, target));
            assertEquals(4, missing.getLfsError());

            LFSClient wrong = new LFSClient();
            // The three-argument setServlet with a wrong password makes exist return 8 rather than
            // throw.
            wrong.setServlet("http://localhost:" + server.getPort() + "/lfs", "old", "bad");
            assertEquals(8, wrong.exist(6, "DOC", 0, false, version));
        }
    }
}
