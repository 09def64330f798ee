// Shared socket plumbing for the stand-ins of the app's binary TCP servers (command server on
// 7565, data server on 8800): a loopback listener, one thread per connection, and the wire
// helpers (4-byte little-endian ints, length-prefixed texts ending in '\0').
package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

abstract class TcpServer {
    private final ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    TcpServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
    }

    /** Starts accepting; called once the subclass is fully built. */
    void listen() {
        Thread t = new Thread(this::acceptLoop, getClass().getSimpleName() + "-" + port());
        t.setDaemon(true);
        t.start();
    }

    public int port() { return server.getLocalPort(); }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> {
                    try (Socket c = s) {
                        serve(c, new DataInputStream(c.getInputStream()), c.getOutputStream());
                    } catch (EOFException e) {
                        // the app closed its socket
                    } catch (IOException e) {
                        if (!server.isClosed()) System.err.println(getClass().getSimpleName() + ": " + e);
                    } finally {
                        clients.remove(s);
                    }
                }, getClass().getSimpleName() + "-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println(getClass().getSimpleName() + " accept: " + e);
            }
        }
    }

    /** Handles one connection until EOF; the socket is closed afterwards. */
    abstract void serve(Socket socket, DataInputStream in, OutputStream out) throws IOException;

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : clients) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    /** Reads an int length and that many bytes, and drops the trailing '\0'. */
    static String readText(DataInputStream in) throws IOException {
        int len = readInt(in);
        if (len < 0 || len > 1 << 20) throw new IOException("bad length " + len);
        byte[] b = new byte[len];
        in.readFully(b);
        String s = new String(b, StandardCharsets.UTF_8);
        int nul = s.indexOf('\0');
        return nul >= 0 ? s.substring(0, nul) : s;
    }

    static byte[] intBytes(int v) {
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }

    static void writeInt(OutputStream out, int v) throws IOException {
        out.write(intBytes(v));
        out.flush();
    }
}
