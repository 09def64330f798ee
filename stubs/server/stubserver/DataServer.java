// Stands in for the data server (www.cloudserver.example, TCP 8800) that hands the app the event
// images and video lists its dashcams uploaded.
//
// Wire: the client sends the bytes "cloud" (no length), then a length-prefixed "user;password\0";
// a wrong greeting or an unknown user/password closes the connection. Then, repeatedly, an int
// command and a length-prefixed path with backslashes:
//   2 event list  "SN\yyyy\MM\dd\SN_yyyyMMdd_"  -> int byte count + "total;N\r\nhhmmss;EV;lat,lng\r\n..."
//   3 video list  "SN\yyyy\MM\dd\"              -> int byte count + "total;N\r\nHHmmss_CH_EV\r\n..."
//   1 file        "SN\yyyy\MM\dd\<file name>"   -> int size + bytes (-1: none)
// An empty list is the count 0 alone. Only serials registered to the greeting's user are served.
//
// Data folder layout (dataDir):
//   <SN>/device.properties                       what the dashcam reports (see Accounts/CommandServer)
//   <SN>/<yyyy>/<MM>/<dd>/<SN>_<yyyyMMdd>_<hhmmss>_<CH>_<EV>.jpg   event image, channel CH 00..03, event code EV
//   <SN>/<yyyy>/<MM>/<dd>/<SN>_<yyyyMMdd>_<hhmmss>_<CH>_<EV>.mp4   recorded video (also served by VideoServer)
//   <SN>/<yyyy>/<MM>/<dd>/gps.txt                lines "hhmmss;lat,lng": where the car was at that time
//   mail/<email>.txt                             mail written by FindPwdSend
// One event-list line per distinct (hhmmss, EV) among the day's .jpg files; its position is the
// gps.txt line for hhmmss, or "(null)" when there is none.
package stubserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer extends TcpServer {
    private final File dataDir;
    private final Accounts accounts;

    public DataServer(int port, File dataDir, Accounts accounts) throws IOException {
        super(port);
        this.dataDir = dataDir.getCanonicalFile();
        this.accounts = accounts;
        listen();
    }

    @Override
    void serve(Socket socket, DataInputStream in, OutputStream out) throws IOException {
        byte[] hello = new byte[5];
        in.readFully(hello);
        if (!new String(hello, StandardCharsets.US_ASCII).equals("cloud")) return;
        String[] login = readText(in).split(";", 2);
        if (login.length < 2 || !accounts.checkPassword(login[0], login[1])) return;
        String user = login[0];
        while (true) {
            int cmd = readInt(in);
            String[] seg = readText(in).replace('\\', '/').split("/");
            if (cmd != 1 && cmd != 2 && cmd != 3) throw new IOException("unknown command " + cmd);
            File day = dayDir(user, seg);
            if (cmd == 1) {
                File f = day == null || seg.length != 5 ? null : new File(day, seg[4]);
                if (f == null || !f.isFile() || !inside(f, day)) {
                    writeInt(out, -1);
                } else {
                    byte[] b = Files.readAllBytes(f.toPath());
                    out.write(intBytes(b.length));
                    out.write(b);
                    out.flush();
                }
            } else {
                list(out, day, day == null ? "" : seg[0] + "_" + seg[1] + seg[2] + seg[3] + "_", cmd == 2);
            }
        }
    }

    /** SN/yyyy/MM/dd of a path whose serial belongs to user, or null. */
    private File dayDir(String user, String[] seg) throws IOException {
        if (seg.length < 4 || !seg[0].matches("[A-Za-z0-9_-]+") || !seg[1].matches("\\d{4}")
                || !seg[2].matches("\\d{2}") || !seg[3].matches("\\d{2}")) return null;
        String owner = accounts.ownerOf(seg[0]);
        if (owner == null || !owner.equalsIgnoreCase(user.trim())) return null;
        File day = new File(dataDir, seg[0] + "/" + seg[1] + "/" + seg[2] + "/" + seg[3]);
        return inside(day, dataDir) ? day : null;
    }

    private static boolean inside(File f, File dir) throws IOException {
        return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }

    /** Lists the day's SN_yyyyMMdd_hhmmss_CH_EV files: .jpg as event lines, .mp4 as video lines. */
    private void list(OutputStream out, File day, String prefix, boolean events) throws IOException {
        TreeSet<String> lines = new TreeSet<>();
        String[] names = day == null ? null : day.list();
        if (names != null) {
            Pattern file = Pattern.compile(Pattern.quote(prefix) + "(\\d{6})_(\\d{2})_(\\d{2})\\." + (events ? "jpg" : "mp4"));
            Map<String, String> gps = events ? gps(new File(day, "gps.txt")) : null;
            for (String name : names) {
                Matcher m = file.matcher(name);
                if (!m.matches()) continue;
                lines.add(events ? m.group(1) + ";" + m.group(3) + ";" + gps.getOrDefault(m.group(1), "(null)")
                                 : m.group(1) + "_" + m.group(2) + "_" + m.group(3));
            }
        }
        if (lines.isEmpty()) {
            writeInt(out, 0);
            return;
        }
        StringBuilder sb = new StringBuilder("total;" + lines.size() + "\r\n");
        for (String l : lines) sb.append(l).append("\r\n");
        byte[] b = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.write(intBytes(b.length));
        out.write(b);
        out.flush();
    }

    private static Map<String, String> gps(File f) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] p = line.trim().split(";");
                if (p.length == 2) m.put(p[0], p[1]);
            }
        }
        return m;
    }
}
