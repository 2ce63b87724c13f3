/*
 * Exercises the lfs3 LFSClient, LFSBridge, AdminLFSClient and LFSTools.getFileLink against one
 * LfsStandInServer that all tests share. The server is started once on a temporary volume in start
 * and closed in stop. Client calls return 0 or an LFSError code, and the bridge turns failures
 * into an LFSException that carries the code. The tests use separate object numbers (7 and 8, 3
 * and 4), so the state one test leaves does not change another test's results.
 */
package com.drasalor.common.tools.lfs3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.LFSException;
import com.drasalor.stubs.lfs.LfsStandInServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** lfs3 clients against the LFS stand-in server on loopback. */
class LFSClientTest {

    @TempDir
    static Path dir;
    static LfsStandInServer server;
    /**
     * Servlet URL on the port the server picked, shared by the plain clients and AdminLFSClient.
     */
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = new LfsStandInServer(dir.resolve("volume").toFile(), 0, "lfsuser", "se&cr=et", "maint");
        url = "http://localhost:" + server.getPort() + "/lfs/servlet";
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * A fresh client for each call, logged in as the server's user, so passing a wrong password
     * gives a client that the server refuses.
     */
    private static LFSClient client(String password) {
        LFSClient client = new LFSClient();
        client.setServlet(url, "lfsuser", password);
        return client;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the bytes the same on every run for a given length.
        new Random(size).nextBytes(data);
        return data;
    }

    @Test
    void putReadLockCopyDelete() throws Exception {
        LFSClient client = client("se&cr=et");
        byte[] big = bytes(300_000);
        // A 300,000 byte payload; the last argument is the info text that read later returns in
        // its builder.
        assertEquals(0, client.putFile(new ByteArrayInputStream(big), big.length, "IMG", 7, "II"));
        int[] version = new int[1];
        assertEquals(0, client.exist(7, "IMG", false, version));
        // The first put creates version 1.
        assertEquals(1, version[0]);

        StringBuilder info = new StringBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(0, client.read(7, "IMG", info, false, out));
        assertArrayEquals(big, out.toByteArray());
        assertEquals("II", info.toString());

        // an existing file is updated in place: exist, lock, write, master, unlock
        byte[] small = bytes(10);
        // This put updates the existing object, so its version rises from 1 to 2.
        assertEquals(0, client.putFile(new ByteArrayInputStream(small), small.length, "IMG", 7, "MMN"));
        assertEquals(0, client.exist(7, "IMG", false, version));
        assertEquals(2, version[0]);
        File copy = dir.resolve("copy.bin").toFile();
        // copy writes DOC 7 IMG to object 8 under type THB, and transferToFile then writes that
        // copy to a local path.
        assertEquals(0, client.copy(7, "IMG", 8, "THB"));
        assertEquals(0, client.transferToFile(8, "THB", info, copy.getPath(), false));
        assertArrayEquals(small, Files.readAllBytes(copy.toPath()));
        StringBuilder modified = new StringBuilder();
        assertEquals(0, client.modified(8, "THB", modified));
        // modified fills the builder with a yyyy-MM-dd HH:mm:ss timestamp; the message argument
        // shows the actual text if the match fails.
        assertTrue(modified.toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), modified.toString());

        // writing over an existing file needs the lock that putFile takes for an update
        assertEquals(LFSError.ERR_NO_USER_LOCK, client.putFile(new ByteArrayInputStream(small), small.length, "THB", 8, "II", false));
        // Taking and releasing the lock both succeed; a second release finds no lock held by this
        // user.
        assertEquals(0, client.lock(8, "THB", true));
        assertEquals(0, client.lock(8, "THB", false));
        assertEquals(LFSError.ERR_NO_USER_LOCK, client.lock(8, "THB", false));

        // export writes a copy under the volume's export folder with the given file name.
        assertEquals(0, client.export(8, "THB", "thumb.bin"));
        assertTrue(dir.resolve("volume/export/thumb.bin").toFile().isFile());
        assertEquals(0, client.del(8, "THB", false));
        assertEquals(LFSError.ERR_NOT_FOUND, client.exist(8, "THB", false, version));
        // transferToFile on the deleted object fails with ERR_NOT_FOUND and leaves no file at the
        // target path, although one was written there earlier.
        assertEquals(LFSError.ERR_NOT_FOUND, client.transferToFile(8, "THB", info, copy.getPath(), false));
        assertFalse(copy.exists());
        assertEquals(0, client.cleanVolumes());
    }

    @Test
    void refusedAndFailingCalls() throws Exception {
        // A wrong password gives ERR_ACC_REFUSED, and a put of length 0 is rejected with
        // ERR_LENGTH_0.
        assertEquals(LFSError.ERR_ACC_REFUSED, client("wrong").exist(7, "IMG", false, new int[1]));
        assertEquals(LFSError.ERR_LENGTH_0, client("se&cr=et").putFile(new ByteArrayInputStream(new byte[0]), 0, "IMG", 9, "II"));
        // a URL without port means the protocol's default port, not port -1
        LFSClient noPort = new LFSClient();
        noPort.setServlet("http://127.0.0.1/lfs", "lfsuser", "x");
        // The connection fails, exist returns -1, and the underlying ConnectException stays
        // available through getLastInternalException.
        assertEquals(-1, noPort.exist(1, "IMG", false, new int[1]));
        assertInstanceOf(ConnectException.class, noPort.getLastInternalException());
    }

    @Test
    void bridgeAdminAndLink() throws Exception {
        LFSBridge bridge = new LFSBridge(client("se&cr=et"));
        File source = dir.resolve("doc.txt").toFile();
        Files.writeString(source.toPath(), "hello lfs");
        // The bridge takes a File directly and throws instead of returning codes.
        bridge.putFile(source, "DOC", 3, "II", false);
        assertTrue(bridge.exists(3, "DOC"));
        assertFalse(bridge.exists(4, "DOC"));
        // getFile on an object that does not exist raises LFSException with ERR_NOT_FOUND.
        LFSException missing = assertThrows(LFSException.class, () -> bridge.getFile(4, "DOC", dir.resolve("x").toFile()));
        assertEquals(LFSError.ERR_NOT_FOUND, missing.getLfsError());

        // AdminLFSClient takes the URL, the login and the maintenance value the server was started
        // with.
        AdminLFSClient admin = new AdminLFSClient(url, "lfsuser", "se&cr=et", "maint");
        StringBuilder text = new StringBuilder();
        assertEquals(0, admin.getServletVersion(text));
        assertTrue(text.toString().startsWith("LFS"));
        // path returns the relative path of an existing object and null when there is none.
        assertEquals("DOC/3", admin.path(3, "DOC"));
        assertEquals(null, admin.path(4, "DOC"));
        File fetched = dir.resolve("fetched.txt").toFile();
        // The admin getFile addresses the object by relative path instead of number and type.
        assertEquals(0, admin.getFile("DOC/3", fetched.getPath()));
        assertEquals("hello lfs", Files.readString(fetched.toPath()));
        ByteArrayOutputStream volumes = new ByteArrayOutputStream();
        // getVolumeInfo writes a report that names the volume folder.
        assertEquals(0, admin.getVolumeInfo(volumes));
        assertTrue(volumes.toString().contains("volume"));

        LFSTools.FileLinkParams params = new LFSTools.FileLinkParams();
        // With the prolog switched off, the bytes served through the link equal the stored text
        // exactly.
        params.setProlog(false);
        // The host, port and path are given without a protocol, and the login is passed
        // separately.
        String link = LFSTools.getFileLink("localhost:" + server.getPort() + "/lfs", "lfsuser", "se&cr=et", "DOC", 3, 1, params);
        try (InputStream in = new URL(link).openStream()) {
            assertEquals("hello lfs", new String(in.readAllBytes()));
        }
    }
}
