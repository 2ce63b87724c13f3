/*
 * Serves stored files over a loopback socket: one daemon thread accepts connections and starts a
 * daemon thread for each, which reads the request line, skips headers up to the blank line except
 * Content-Length, reads that many body bytes, decrypts the command and answers once. The
 * synchronized handle method runs the commands of all connections one at a time, and each request
 * builds a fresh Entry that reloads its .meta properties from disk, so the state lives only in the
 * files. An IllegalArgumentException from parsing, which includes a NumberFormatException, becomes
 * ERR_BAD_CMD, and an IOException becomes ERR_INTERNAL. The reply prolog keeps its total length in
 * bytes 0 and 1 and the status in bytes 4 and 5, both low byte first, with the info text from
 * offset 22 and a zero byte after it.
 */
package com.drasalor.stubs.lfs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the LFS file server (another program of the product, not to be had here). It
 * stores files in a folder and answers the requests of the LFS clients (com.drasalor.common.tools
 * .lfs2/lfs3): HTTP/1.0 on a socket, the command RC4-encrypted and hex-coded in the parameter
 * <code>p</code>, the answer an HTTP header, a prolog (length, status, info) and a body.
 * <p>
 * A file lives in <code>&lt;root&gt;/&lt;type&gt;/&lt;id&gt;</code> with its state (version, info,
 * lock owner, mastered) in <code>&lt;id&gt;.meta</code>; <code>Put</code> writes a new version
 * (over an existing file only under the writer's lock) and <code>Master</code> marks it mastered.
 * Snapshots are <code>&lt;id&gt;.s&lt;n&gt;</code>. Token logins (Lago Link) are refused.
 * <p>
 * Start: <code>java -cp stubs.jar com.drasalor.stubs.lfs.LfsStandInServer FOLDER PORT USER PASSWORD
 * [MAINTENANCE_PASSWORD]</code>; it listens on loopback. The protocol key is the one of the
 * clients (system property <code>lfs.standin.key</code> overrides it).
 */
public class LfsStandInServer implements AutoCloseable {

    public static final int ERR_NONE = 0;
    public static final int ERR_BAD_CMD = 1;
    public static final int ERR_BAD_TYPE = 2;
    public static final int ERR_BAD_ID = 3;
    public static final int ERR_NOT_FOUND = 4;
    public static final int ERR_INTERNAL = 7;
    public static final int ERR_ACC_REFUSED = 8;
    public static final int ERR_LENGTH_0 = 10;
    public static final int ERR_NO_USER_LOCK = 12;
    public static final int ERR_FILE_LOCKED = 13;

    private static final int PROLOG_SIZE = 22;
    private static final String VERSION = "LFS stand-in 3.0";

    private final File root;
    private final String user;
    private final String password;
    private final String maintenancePassword;
    private final byte[] key;
    private final ServerSocket serverSocket;
    private final Thread acceptor;

    public LfsStandInServer(File root, int port, String user, String password, String maintenancePassword)
            throws IOException {
        this.root = root;
        this.user = user;
        this.password = password;
        this.maintenancePassword = maintenancePassword;
        this.key = System.getProperty("lfs.standin.key", "drasalor.LFS.request").getBytes(StandardCharsets.ISO_8859_1);
        root.mkdirs();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, "LfsStandInServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: LfsStandInServer FOLDER PORT USER PASSWORD [MAINTENANCE_PASSWORD]");
            System.exit(2);
        }
        LfsStandInServer server = new LfsStandInServer(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3],
                args.length > 4 ? args[4] : null);
        System.out.println("LFS stand-in on http://localhost:" + server.getPort() + "/lfs, folder " + args[0]);
        server.acceptor.join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "LfsStandInServer-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One answer: status, prolog info and body. */
    private static final class Reply {
        int status;
        String info = "";
        byte[] body = new byte[0];
        boolean prolog = true;
        String fileName;

        Reply(int status) {
            this.status = status;
        }
    }

    private void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream());
             OutputStream out = new BufferedOutputStream(socket.getOutputStream())) {
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            int contentLength = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
            byte[] content = in.readNBytes(contentLength);
            Reply reply;
            try {
                reply = handle(parseCommand(requestLine), content);
            } catch (IllegalArgumentException e) {
                reply = new Reply(ERR_BAD_CMD);
            } catch (IOException e) {
                reply = new Reply(ERR_INTERNAL);
            }
            writeReply(out, reply);
        } catch (IOException e) {
            // the client went away (the maintenance commands don't wait for an answer)
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return (c == -1 && line.size() == 0) ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Decrypts the <code>p</code> parameter of "GET /path?p=HEX&amp;v=1 HTTP/1.0" into its parameters. */
    Map<String, String> parseCommand(String requestLine) throws IOException {
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || parts[1].indexOf('?') < 0) {
            throw new IllegalArgumentException("no query: " + requestLine);
        }
        String hex = null;
        for (String param : parts[1].substring(parts[1].indexOf('?') + 1).split("&")) {
            if (param.startsWith("p=")) {
                hex = param.substring(2);
            }
        }
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("no p parameter");
        }
        byte[] crypted = new byte[hex.length() / 2];
        for (int n = 0; n < crypted.length; n++) {
            crypted[n] = (byte) Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16);
        }
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
            plain = new String(cipher.doFinal(crypted), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            throw new IOException(e);
        }
        Map<String, String> cmd = new HashMap<>();
        for (String param : plain.split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                cmd.put(param.substring(0, eq), unEscape(param.substring(eq + 1)));
            }
        }
        return cmd;
    }

    /** Undoes the clients' escaping: "\\" -> "\", "\+" -> "&amp;", "\-" -> "=". */
    private static String unEscape(String escaped) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '\\' && i + 1 < escaped.length()) {
                char next = escaped.charAt(++i);
                sb.append(next == '+' ? '&' : next == '-' ? '=' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** lfs3 sends usr/pwd, lfs2 sends u="user password". */
    private String loginUser(Map<String, String> cmd) {
        String usr = cmd.get("usr");
        String pwd = cmd.get("pwd");
        if (usr == null && cmd.containsKey("u")) {
            String u = cmd.get("u");
            int blank = u.indexOf(' ');
            usr = blank < 0 ? u : u.substring(0, blank);
            pwd = blank < 0 ? "" : u.substring(blank + 1);
        }
        return (user.equals(usr) && password.equals(pwd)) ? usr : null;
    }

    private synchronized Reply handle(Map<String, String> cmd, byte[] content) throws IOException {
        String command = cmd.get("cmd");
        if (command == null) {
            return new Reply(ERR_BAD_CMD);
        }
        if (command.equals("Version")) {
            Reply reply = new Reply(ERR_NONE);
            reply.body = VERSION.getBytes(StandardCharsets.US_ASCII);
            return reply;
        }
        if (command.equals("Maintenance")) {
            boolean ok = maintenancePassword != null && maintenancePassword.equals(cmd.get("p"));
            return new Reply(ok ? ERR_NONE : ERR_ACC_REFUSED);
        }
        String login = loginUser(cmd);
        if (login == null) {
            return new Reply(ERR_ACC_REFUSED);
        }
        switch (command) {
            case "CleanVolumes":
                return new Reply(ERR_NONE);
            case "VolInfo": {
                Reply reply = new Reply(ERR_NONE);
                reply.body = ("volume 1: " + root.getAbsolutePath() + ", free " + root.getUsableSpace() + " bytes\n")
                        .getBytes(StandardCharsets.UTF_8);
                return reply;
            }
            case "GetFile": {
                File file = new File(root, cmd.getOrDefault("id", ""));
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
                    return new Reply(ERR_NOT_FOUND);
                }
                Reply reply = new Reply(ERR_NONE);
                reply.body = Files.readAllBytes(file.toPath());
                return reply;
            }
            case "Copy": {
                Entry from = entry(cmd.get("fromtype"), cmd.get("fromid"));
                Entry to = entry(cmd.get("totype"), cmd.get("toid"));
                File source = from.data(cmd.get("fromsnap"));
                if (!source.isFile()) {
                    return new Reply(ERR_NOT_FOUND);
                }
                if (to.lockedByOther(login)) {
                    return new Reply(ERR_FILE_LOCKED);
                }
                Files.copy(source.toPath(), to.data(null).toPath(), StandardCopyOption.REPLACE_EXISTING);
                to.meta.setProperty("info", from.meta.getProperty("info", ""));
                to.newVersion();
                return new Reply(ERR_NONE);
            }
            default:
                return handleFile(command, login, cmd, content);
        }
    }

    private Reply handleFile(String command, String login, Map<String, String> cmd, byte[] content) throws IOException {
        Entry entry = entry(cmd.get("type"), cmd.get("id"));
        File data = entry.data(cmd.get("snapshot"));
        switch (command) {
            case "Put": {
                if (content.length == 0) {
                    return new Reply(ERR_LENGTH_0);
                }
                if (entry.lockedByOther(login)) {
                    return new Reply(ERR_FILE_LOCKED);
                }
                if (entry.data(null).isFile() && !login.equals(entry.meta.getProperty("lock"))) {
                    return new Reply(ERR_NO_USER_LOCK);
                }
                Files.write(entry.data(cmd.get("snapshot")).toPath(), content);
                entry.meta.setProperty("info", cmd.getOrDefault("info", ""));
                entry.meta.setProperty("master", "no");
                entry.newVersion();
                return new Reply(ERR_NONE);
            }
            case "Master": {
                if (!entry.data(null).isFile()) {
                    return new Reply(ERR_NOT_FOUND);
                }
                entry.meta.setProperty("master", "yes");
                entry.save();
                return new Reply(ERR_NONE);
            }
        }
        if (!data.isFile()) {
            return new Reply(ERR_NOT_FOUND);
        }
        Reply reply = new Reply(ERR_NONE);
        switch (command) {
            case "Get":
                reply.info = entry.meta.getProperty("info", "");
                reply.body = Files.readAllBytes(data.toPath());
                reply.prolog = !"no".equals(cmd.get("prolog"));
                reply.fileName = cmd.get("name");
                return reply;
            case "Exist":
                reply.body = entry.meta.getProperty("version", "1").getBytes(StandardCharsets.US_ASCII);
                return reply;
            case "Modified":
                reply.body = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.lastModified())) + "\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                return reply;
            case "Path":
                reply.body = (entry.dir.getName() + "/" + data.getName()).getBytes(StandardCharsets.UTF_8);
                return reply;
            case "Lock":
                if (entry.lockedByOther(login)) {
                    return new Reply(ERR_FILE_LOCKED);
                }
                if ("yes".equals(cmd.get("lock"))) {
                    entry.meta.setProperty("lock", login);
                } else if (entry.meta.remove("lock") == null) {
                    return new Reply(ERR_NO_USER_LOCK);
                }
                entry.save();
                return reply;
            case "Del":
                if (entry.lockedByOther(login)) {
                    return new Reply(ERR_FILE_LOCKED);
                }
                for (File file : entry.dir.listFiles((dir, name) -> name.equals(entry.id) || name.startsWith(entry.id + "."))) {
                    Files.delete(file.toPath());
                }
                return reply;
            case "Snapshot": {
                int number = Integer.parseInt(entry.meta.getProperty("snapshots", "0")) + 1;
                Files.copy(data.toPath(), entry.data(Integer.toString(number)).toPath());
                entry.meta.setProperty("snapshots", Integer.toString(number));
                entry.save();
                reply.body = Integer.toString(number).getBytes(StandardCharsets.US_ASCII);
                return reply;
            }
            case "Export": {
                // the target names a file in the export folder beside the stored files
                File exportDir = new File(root, "export");
                exportDir.mkdirs();
                Files.copy(data.toPath(), new File(exportDir, new File(cmd.getOrDefault("target", entry.id)).getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                return reply;
            }
            case "Remove":
                // one volume only: there is no local copy besides the master
                return reply;
            default:
                return new Reply(ERR_BAD_CMD);
        }
    }

    private Entry entry(String type, String id) throws IOException {
        if (type == null || type.isEmpty() || !type.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("type");
        }
        if (id == null || !id.matches("-?[0-9]+")) {
            throw new IllegalArgumentException("id");
        }
        return new Entry(new File(root, type), id);
    }

    /** One stored file of a type, with its state. */
    private static final class Entry {
        final File dir;
        final String id;
        final Properties meta = new Properties();

        Entry(File dir, String id) throws IOException {
            this.dir = dir;
            this.id = id;
            dir.mkdirs();
            File metaFile = metaFile();
            if (metaFile.isFile()) {
                try (InputStream in = new FileInputStream(metaFile)) {
                    meta.load(in);
                }
            }
        }

        File metaFile() {
            return new File(dir, id + ".meta");
        }

        File data(String snapshot) {
            return (snapshot == null || snapshot.equals("0")) ? new File(dir, id) : new File(dir, id + ".s" + snapshot);
        }

        boolean lockedByOther(String login) {
            String owner = meta.getProperty("lock");
            return owner != null && !owner.equals(login);
        }

        void newVersion() throws IOException {
            meta.setProperty("version", Integer.toString(Integer.parseInt(meta.getProperty("version", "0")) + 1));
            save();
        }

        void save() throws IOException {
            try (OutputStream out = new FileOutputStream(metaFile())) {
                meta.store(out, "LFS stand-in state");
            }
        }
    }

    private static void writeReply(OutputStream out, Reply reply) throws IOException {
        byte[] prolog = new byte[0];
        if (reply.prolog) {
            byte[] info = reply.info.getBytes(StandardCharsets.UTF_8);
            prolog = new byte[PROLOG_SIZE + info.length + 1];
            prolog[0] = (byte) (prolog.length & 0xff);
            prolog[1] = (byte) (prolog.length >> 8);
            prolog[4] = (byte) (reply.status & 0xff);
            prolog[5] = (byte) (reply.status >> 8);
            System.arraycopy(info, 0, prolog, PROLOG_SIZE, info.length);
        }
        StringBuilder header = new StringBuilder("HTTP/1.0 200 OK\r\n");
        header.append("Content-Type: application/octet-stream\r\n");
        header.append("Content-Length: ").append(prolog.length + reply.body.length).append("\r\n");
        header.append("Lfs-Error-Code: ").append(reply.status).append("\r\n");
        if (reply.fileName != null) {
            header.append("Content-Disposition: attachment; filename=\"").append(reply.fileName).append("\"\r\n");
        }
        header.append("\r\n");
        out.write(header.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(prolog);
        out.write(reply.body);
        out.flush();
    }
}
