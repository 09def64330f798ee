// Stands in for the video server (http://www.videoserver.example/data/...): serves the .mp4
// files of the data folder over HTTP/1.1, GET /data/SN/yyyy/MM/dd/<file>.mp4 -> dataDir/SN/yyyy/MM/dd/<file>.mp4,
// with Content-Length, Content-Type video/mp4 and single byte ranges ("Range: bytes=a-b", "a-", "-n").
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoServer {
    private static final Pattern PATH = Pattern.compile("/data/([A-Za-z0-9_-]+/\\d{4}/\\d{2}/\\d{2}/[A-Za-z0-9_-]+\\.mp4)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer server;
    private final File dataDir;

    public VideoServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "VideoServer-client");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            File f = m.matches() ? new File(dataDir, m.group(1)) : null;
            if (!ex.getRequestMethod().equals("GET")) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            if (f == null || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long size = f.length(), from = 0, to = size - 1;
            int code = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher r = range == null ? null : RANGE.matcher(range.trim());
            if (r != null && r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
                if (r.group(1).isEmpty()) {
                    from = Math.max(0, size - Long.parseLong(r.group(2)));
                } else {
                    from = Long.parseLong(r.group(1));
                    if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
                }
                if (from >= size || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            }
            long len = to - from + 1;
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.sendResponseHeaders(code, len == 0 ? -1 : len);
            try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(from);
                byte[] buf = new byte[8192];
                while (len > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, len));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    len -= n;
                }
            }
        }
    }
}
