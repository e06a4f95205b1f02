// Drone stand-in, FTP side: stands in for the FTP server on the drone's camera (user "ftp") that
// FtpUtils talks to. A small FTP server on 127.0.0.1 serving a local folder as the card: USER/PASS,
// SYST, TYPE, MODE, PWD, CWD, CDUP, MKD, DELE, PASV, LIST, NLST, STOR, RETR, NOOP, QUIT. Paths take
// '/' or '\' as separator. Own code. Run: java standin.drone.FtpSide [port [folder]]
package standin.drone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FtpSide {
    public static final int DEFAULT_PORT = 8021;
    private final File root;
    private final int port;
    private ServerSocket server;
    private volatile boolean stopped;

    public FtpSide(File root, int port) {
        this.root = root;
        this.port = port;
    }

    /** Listens on 127.0.0.1 (port 0 = a free one) and returns the port. */
    public int start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    if (stopped) { // accepted while stopping: served no more
                        s.close();
                        return;
                    }
                    Thread session = new Thread(() -> session(s), "ftp-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ftp-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() {
        stopped = true;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    private void session(Socket socket) {
        String cwd = "/";
        boolean user = false, loggedIn = false;
        ServerSocket pasv = null;
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            reply(out, "220 drone FTP ready");
            String line;
            while ((line = in.readLine()) != null) {
                int sp = line.indexOf(' ');
                String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.ROOT);
                String arg = sp < 0 ? "" : line.substring(sp + 1);
                if (cmd.equals("USER")) {
                    user = arg.equals("ftp");
                    reply(out, user ? "331 password please" : "530 unknown user");
                    continue;
                } else if (cmd.equals("PASS")) {
                    loggedIn = user;
                    reply(out, loggedIn ? "230 logged in" : "530 login first");
                    continue;
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 bye");
                    return;
                } else if (!loggedIn) {
                    reply(out, "530 not logged in");
                    continue;
                }
                File f = file(cwd, arg);
                switch (cmd) {
                    case "SYST":
                        reply(out, "215 UNIX Type: L8");
                        break;
                    // TYPE, MODE and STRU answer 200 whatever their argument, and files always go
                    // over the data connection byte for byte, whereas in standard FTP an ASCII
                    // type converts line endings.
                    case "TYPE":
                    case "MODE":
                    case "STRU":
                    case "NOOP":
                        reply(out, "200 ok");
                        break;
                    case "PWD":
                        reply(out, "257 \"" + cwd + "\"");
                        break;
                    case "CWD":
                    case "CDUP":
                        File dir = cmd.equals("CDUP") ? file(cwd, "..") : f;
                        if (dir.isDirectory()) {
                            cwd = path(dir);
                            reply(out, "250 ok");
                        } else {
                            reply(out, "550 no such folder");
                        }
                        break;
                    case "MKD":
                        reply(out, !f.exists() && f.mkdir() ? "257 \"" + path(f) + "\" created" : "550 cannot create");
                        break;
                    case "DELE":
                        reply(out, f.isFile() && f.delete() ? "250 deleted" : "550 no such file");
                        break;
                    case "PASV":
                        if (pasv != null) pasv.close();
                        pasv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                        int p = pasv.getLocalPort();
                        reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xFF) + ")");
                        break;
                    case "LIST":
                    case "NLST":
                    case "RETR":
                    case "STOR":
                        if (pasv == null) {
                            reply(out, "425 use PASV first");
                            break;
                        }
                        if (cmd.equals("LIST") || cmd.equals("NLST")) {
                            // "LIST -a" and the like: options are not paths
                            f = arg.startsWith("-") || arg.isEmpty() ? file(cwd, "") : f;
                        }
                        if ((cmd.equals("RETR") && !f.isFile()) || (!cmd.equals("STOR") && !f.exists())) {
                            reply(out, "550 not found");
                        } else {
                            reply(out, "150 opening data connection");
                            try (Socket data = pasv.accept()) {
                                transfer(cmd, f, data);
                            }
                            reply(out, "226 done");
                        }
                        pasv.close();
                        pasv = null;
                        break;
                    // Only passive transfers exist here: PORT, like any other command not listed,
                    // gets 502, though standard FTP counts PORT among the commands every server
                    // must accept.
                    default:
                        reply(out, "502 not implemented");
                }
            }
        } catch (IOException ignored) {
        } finally {
            try {
                if (pasv != null) pasv.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void transfer(String cmd, File f, Socket data) throws IOException {
        if (cmd.equals("STOR")) {
            try (InputStream in = data.getInputStream(); OutputStream out = new FileOutputStream(f)) {
                copy(in, out);
            }
        } else if (cmd.equals("RETR")) {
            try (InputStream in = new FileInputStream(f); OutputStream out = data.getOutputStream()) {
                copy(in, out);
            }
        } else {
            File[] files = f.isDirectory() ? f.listFiles() : new File[]{f};
            SimpleDateFormat date = new SimpleDateFormat("MMM dd HH:mm", Locale.ENGLISH);
            StringBuilder sb = new StringBuilder();
            for (File file : files == null ? new File[0] : files) {
                if (cmd.equals("NLST")) {
                    sb.append(file.getName()).append("\r\n");
                } else {
                    sb.append(file.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--").append(" 1 ftp ftp ")
                            .append(file.isDirectory() ? 0 : file.length()).append(' ')
                            .append(date.format(new Date(file.lastModified()))).append(' ')
                            .append(file.getName()).append("\r\n");
                }
            }
            try (OutputStream out = data.getOutputStream()) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    /** The file of a path, absolute or from cwd; never above the root. */
    private File file(String cwd, String arg) throws IOException {
        String p = arg.replace('\\', '/');
        p = p.startsWith("/") ? p : cwd + "/" + p;
        File f = new File(root, p).getCanonicalFile();
        File r = root.getCanonicalFile();
        return f.toPath().startsWith(r.toPath()) ? f : r;
    }

    private String path(File f) throws IOException {
        String p = root.getCanonicalFile().toPath().relativize(f.getCanonicalFile().toPath()).toString();
        return "/" + p.replace(File.separatorChar, '/');
    }

    private static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("drone-ftp").toFile();
        System.out.println("FTP side on 127.0.0.1:" + new FtpSide(folder, port).start() + " serving " + folder);
        Thread.currentThread().join();
    }
}
