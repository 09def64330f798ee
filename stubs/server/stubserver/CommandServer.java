// Stands in for the command server (server.example, www.signup-server.example,
// push-server.example, TCP 7565). One socket carries many commands in turn: an int command, then
// (all but Logout) a length-prefixed text, either a bare value or "key;value\r\n" lines. Text
// replies are int n, n-1 bytes, '\0' (an empty reply is n = 0 alone); int replies are one int.
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CommandServer extends TcpServer {
    private static final String[] DEFAULT_CH_NAMES = { "Front", "Rear", "Ch3", "Ch4" };
    private final Accounts accounts;

    public CommandServer(int port, Accounts accounts) throws IOException {
        super(port);
        this.accounts = accounts;
        listen();
    }

    @Override
    void serve(Socket socket, DataInputStream in, OutputStream out) throws IOException {
        String session = null;                       // email of this connection's last login
        while (true) {
            int cmd = readInt(in);
            if (cmd == 2) {                          // Logout: no parameter, no reply
                if (session != null) accounts.setToken(session, null);
                session = null;
                continue;
            }
            String param = readText(in);
            Map<String, String> kv = keyed(param);
            switch (cmd) {
                case 0: text(out, signUp(kv)); break;
                case 1: {
                    String reply = login(kv);
                    if (reply.startsWith("login success") || reply.startsWith("temp password")) session = kv.get("id");
                    text(out, reply);
                    break;
                }
                case 3: text(out, settings(param)); break;
                case 4: text(out, cars(param)); break;
                case 7: writeInt(out, accounts.setUseCloud(kv.getOrDefault("sn", ""), parse(kv.get("use_cloud"), -1)) ? 0 : -1); break;
                case 8: text(out, liveIpPort(param)); break;
                case 9: writeInt(out, accounts.registerDevice(kv.get("id"), kv.get("sn"), kv.get("car_no"))); break;
                case 10: writeInt(out, accounts.delete(param) ? 0 : -1); break;
                case 11: writeInt(out, findPwd(param)); break;
                case 12: writeInt(out, accounts.changePassword(kv.get("id"), kv.get("new_pw")) ? 0 : -1); break;
                case 13: text(out, model(param)); break;
                default: throw new IOException("unknown command " + cmd);
            }
        }
    }

    private static Map<String, String> keyed(String param) {
        Map<String, String> kv = new HashMap<>();
        for (String line : param.split("\r\n")) {
            int i = line.indexOf(';');
            if (i > 0) kv.put(line.substring(0, i), line.substring(i + 1));
        }
        return kv;
    }

    private static int parse(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private String signUp(Map<String, String> kv) {
        String id = kv.get("id"), pw = kv.get("pw");
        if (id == null || id.isEmpty() || pw == null || pw.isEmpty()) return "sign up fail\r\n";
        boolean made = accounts.signUp(id, pw, kv.getOrDefault("first_name", ""), kv.getOrDefault("last_name", ""), kv.getOrDefault("phoneno", ""));
        return made ? "sign up success\r\n" : "sign up user\r\n";
    }

    private String login(Map<String, String> kv) {
        String id = kv.get("id");
        if (id == null || !accounts.exists(id)) return "not registered\r\n";
        if (!accounts.checkPassword(id, kv.get("pw"))) return "invalid password\r\n";
        accounts.setToken(id, kv.get("token"));
        if (accounts.isTempPassword(id)) return "temp password\r\n";
        String cars = cars(id);
        if (cars.equals("total;0\r\n")) return "car info zero\r\n";
        return "login success\r\n" + cars;
    }

    /** "total;N" then four lines per car: plate, gps "lat,lng", status 0/1 (power), sn. */
    private String cars(String id) {
        List<Accounts.Car> cars = accounts.carsOf(id);
        StringBuilder sb = new StringBuilder("total;" + cars.size() + "\r\n");
        for (Accounts.Car c : cars) {
            Properties d = accounts.device(c.sn);
            sb.append("plate;").append(c.plate).append("\r\n")
              .append("gps;").append(d.getProperty("gps", "(null)")).append("\r\n")
              .append("status;").append(d.getProperty("power", "0")).append("\r\n")
              .append("sn;").append(c.sn).append("\r\n");
        }
        return sb.toString();
    }

    /** "total;N" then "SN;model;channels;name1,...,nameN" per car. */
    private String model(String id) {
        List<Accounts.Car> cars = accounts.carsOf(id);
        StringBuilder sb = new StringBuilder("total;" + cars.size() + "\r\n");
        for (Accounts.Car c : cars) {
            Properties d = accounts.device(c.sn);
            int ch = Math.max(2, Math.min(4, parse(d.getProperty("channels"), 2)));
            sb.append(c.sn).append(';').append(d.getProperty("model", "DASHCAM")).append(';').append(ch).append(';');
            for (int i = 0; i < ch; i++) sb.append(i > 0 ? "," : "").append(d.getProperty("ch" + (i + 1), DEFAULT_CH_NAMES[i]));
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /** Lines plate, sn, phone, use_cloud, device, group, driver (StatusActivity reads them by position). */
    private String settings(String sn) {
        Accounts.Car c = accounts.car(sn);
        String owner = accounts.ownerOf(sn);
        if (c == null || owner == null) return "";
        Properties d = accounts.device(c.sn);
        return "plate;" + c.plate + "\r\n"
             + "sn;" + c.sn + "\r\n"
             + "phone;" + d.getProperty("phone", accounts.phoneOf(owner)) + "\r\n"
             + "use_cloud;" + c.useCloud + "\r\n"
             + "device;" + d.getProperty("model", "DASHCAM") + "\r\n"
             + "group;" + d.getProperty("group", "") + "\r\n"
             + "driver;" + d.getProperty("driver", accounts.nameOf(owner)) + "\r\n";
    }

    /** "ext;address" and "int;address" of the dashcam's live stream. */
    private String liveIpPort(String sn) {
        Accounts.Car c = accounts.car(sn);
        if (c == null) return "not registered\r\n";
        Properties d = accounts.device(c.sn);
        return "ext;" + d.getProperty("live_ext", "127.0.0.1") + "\r\n" + "int;" + d.getProperty("live_int", "127.0.0.1") + "\r\n";
    }

    /** 0 sent, -100 unknown email, -1 the mail could not be written. */
    private int findPwd(String email) {
        try {
            return accounts.sendTempPassword(email) == null ? -100 : 0;
        } catch (IOException e) {
            System.err.println("FindPwdSend: " + e);
            return -1;
        }
    }

    private static void text(OutputStream out, String s) throws IOException {
        if (s.isEmpty()) {
            writeInt(out, 0);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] msg = new byte[4 + b.length + 1];
        System.arraycopy(intBytes(b.length + 1), 0, msg, 0, 4);
        System.arraycopy(b, 0, msg, 4, b.length);
        out.write(msg);
        out.flush();
    }
}
