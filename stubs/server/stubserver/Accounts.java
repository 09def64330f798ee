// Stands in for the account and device database behind the command server (server.example,
// www.signup-server.example, push-server.example): accounts, their registered dashcams and the
// per-car cloud flag live in memory; what a dashcam itself reports (GPS, power, model, channels,
// group/driver/phone, live address) is read from dataDir/<SN>/device.properties when asked.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class Accounts {
    public static final class Car {
        public final String sn, plate;
        public int useCloud = 1;
        Car(String sn, String plate) { this.sn = sn; this.plate = plate; }
    }

    static final class Account {
        String pw, first, last, phone, token;
        boolean tempPw;
        final List<Car> cars = new ArrayList<>();
    }

    private final File dataDir;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Accounts(File dataDir) { this.dataDir = dataDir; }

    private static String key(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    /** true: made; false: the email is already taken. */
    public synchronized boolean signUp(String email, String pw, String first, String last, String phone) {
        if (accounts.containsKey(key(email))) return false;
        Account a = new Account();
        a.pw = pw; a.first = first; a.last = last; a.phone = phone;
        accounts.put(key(email), a);
        return true;
    }

    public synchronized boolean exists(String email) { return accounts.containsKey(key(email)); }

    /** Password check used by Login and by the data server's greeting. */
    public synchronized boolean checkPassword(String email, String pw) {
        Account a = accounts.get(key(email));
        return a != null && a.pw.equals(pw);
    }

    public synchronized boolean isTempPassword(String email) {
        Account a = accounts.get(key(email));
        return a != null && a.tempPw;
    }

    public synchronized void setToken(String email, String token) {
        Account a = accounts.get(key(email));
        if (a != null) a.token = token;
    }

    /** The push token the last Login sent for this account (null after Logout or when unknown). */
    public synchronized String tokenOf(String email) {
        Account a = accounts.get(key(email));
        return a == null ? null : a.token;
    }

    /** Makes a temporary password and delivers it: stdout and dataDir/mail/<email>.txt. Null: unknown email. */
    public String sendTempPassword(String email) throws IOException {
        String temp;
        synchronized (this) {
            Account a = accounts.get(key(email));
            if (a == null) return null;
            String chars = "abcdefghijkmnpqrstuvwxyz23456789";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            temp = sb.toString();
            a.pw = temp;
            a.tempPw = true;
        }
        String text = "To: " + key(email) + "\nYour temporary password: " + temp + "\n\n";
        System.out.print("[mail] " + text);
        File mail = mailFile(email);
        mail.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(mail, true), StandardCharsets.UTF_8)) {
            w.write(text);
        }
        return temp;
    }

    /** Where FindPwdSend delivers mail for this address. */
    public File mailFile(String email) {
        return new File(new File(dataDir, "mail"), key(email).replaceAll("[^a-z0-9@._-]", "_") + ".txt");
    }

    public synchronized boolean changePassword(String email, String pw) {
        Account a = accounts.get(key(email));
        if (a == null || pw == null || pw.isEmpty()) return false;
        a.pw = pw;
        a.tempPw = false;
        return true;
    }

    public synchronized boolean delete(String email) { return accounts.remove(key(email)) != null; }

    /** 0 success, -1 unknown account or bad input, -2 serial on an account already, -3 plate already on this account. */
    public synchronized int registerDevice(String email, String sn, String plate) {
        Account a = accounts.get(key(email));
        if (a == null || sn == null || plate == null || plate.isEmpty() || !sn.matches("[A-Za-z0-9_-]+")) return -1;
        if (ownerOf(sn) != null) return -2;
        for (Car c : a.cars) if (c.plate.equalsIgnoreCase(plate)) return -3;
        a.cars.add(new Car(sn, plate));
        return 0;
    }

    public synchronized List<Car> carsOf(String email) {
        Account a = accounts.get(key(email));
        return a == null ? new ArrayList<>() : new ArrayList<>(a.cars);
    }

    public synchronized Car car(String sn) {
        for (Account a : accounts.values()) for (Car c : a.cars) if (c.sn.equalsIgnoreCase(sn)) return c;
        return null;
    }

    /** Email of the account the serial is registered to, or null. */
    public synchronized String ownerOf(String sn) {
        for (Map.Entry<String, Account> e : accounts.entrySet())
            for (Car c : e.getValue().cars) if (c.sn.equalsIgnoreCase(sn)) return e.getKey();
        return null;
    }

    public synchronized boolean setUseCloud(String sn, int use) {
        Car c = car(sn);
        if (c == null || (use != 0 && use != 1)) return false;
        c.useCloud = use;
        return true;
    }

    public synchronized String nameOf(String email) {
        Account a = accounts.get(key(email));
        return a == null ? "" : (a.first + " " + a.last).trim();
    }

    public synchronized String phoneOf(String email) {
        Account a = accounts.get(key(email));
        return a == null ? "" : a.phone;
    }

    /** What the dashcam reports about itself: dataDir/<SN>/device.properties, empty when absent. */
    public Properties device(String sn) {
        Properties p = new Properties();
        File f = new File(new File(dataDir, sn), "device.properties");
        if (sn.matches("[A-Za-z0-9_-]+") && f.isFile()) {
            try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (IOException e) {
                System.err.println("device file " + f + ": " + e);
            }
        }
        return p;
    }
}
