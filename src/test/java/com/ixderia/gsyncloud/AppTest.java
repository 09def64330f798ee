package com.ixderia.gsyncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/** The app under Robolectric against fresh replacement servers for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected StubServers servers;
    protected Application app;
    /** What the app's worker threads threw; on a phone each would have ended the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        resetDataManager();
        servers = StubServers.start(tmp.newFolder("data"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /**
     * Downloads and requests still running end against the stopped servers; their replies are
     * handled here, while the app's environment stands, not in the next test's set-up. A worker
     * thread that crashed fails the test.
     */
    @After
    public void stopServers() throws InterruptedException {
        servers.stop();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && appWorking(); ) {
            idle();
            Thread.sleep(20);
        }
        idle();
        if (!crashes.isEmpty()) throw new AssertionError("a worker thread crashed", crashes.get(0));
    }

    private static boolean appWorking() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement e : t.getValue())
                if (e.getClassName().startsWith("com.ixderia.") || e.getClassName().startsWith("com.amazonaws.")) return true;
        }
        return false;
    }

    /** The singleton outlives a test in the sandbox; classes keep it in statics, so it is emptied in place. */
    private static void resetDataManager() throws Exception {
        DataManager dm = DataManager.getInstance();
        if (dm == null) return;
        DataManager fresh = new DataManager();
        for (Field f : DataManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            f.set(dm, f.get(fresh));
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's worker threads talk to the servers. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing OK dialog (or OK/cancel dialog) and returns its message. */
    protected static String dialogMessage() {
        waitFor(() -> dialog() != null && dialog().isShowing()
                && (dialog().findViewById(R.id.ok_msg) != null || dialog().findViewById(R.id.okcancel_msg) != null));
        TextView msg = dialog().findViewById(R.id.ok_msg);
        if (msg == null) msg = dialog().findViewById(R.id.okcancel_msg);
        return msg.getText().toString();
    }

    protected void assertDialog(int messageId) {
        assertEquals(app.getString(messageId), dialogMessage());
    }

    protected static void clickOk() {
        android.app.Dialog d = dialog();
        (d.findViewById(R.id.ok_btn_ok) != null ? d.findViewById(R.id.ok_btn_ok) : d.findViewById(R.id.okcancel_btn_ok)).performClick();
        idle();
    }

    protected static void clickCancel() {
        dialog().findViewById(R.id.okcancel_btn_cancel).performClick();
        idle();
    }

    /** The activity that `from` started, created and resumed with the intent it was given. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from its launcher as a user does and returns the login screen. */
    protected LoginActivity launch() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        later(1500);
        return next(intro, LoginActivity.class);
    }

    protected void signUp(String email, String pwd, String... serialAndPlate) {
        servers.accounts.signUp(email, pwd, "Gil", "Hong", "01012345678");
        for (int i = 0; i + 1 < serialAndPlate.length; i += 2)
            assertEquals(0, servers.accounts.registerDevice(email, serialAndPlate[i], serialAndPlate[i + 1]));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A finger's tap just inside the view's top edge, halfway across, delivered from the window's root as the screen does. */
    protected static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(v.isShown() && v.getWidth() > 0);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + 10;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        later(1000);
    }

    /** Types the credentials into the login screen and presses btn_login. */
    protected static void logIn(LoginActivity login, String email, String pwd) {
        type(login, R.id.edit_login_email, email);
        type(login, R.id.edit_login_pwd, pwd);
        click(login, R.id.btn_login);
    }

    /** A user with these cars (serial, plate, ...) logs in from the launcher and reaches the status screen. */
    protected StatusActivity openStatus(String email, String... serialAndPlate) {
        signUp(email, "password1", serialAndPlate);
        LoginActivity login = launch();
        logIn(login, email, "password1");
        StatusActivity status = next(login, StatusActivity.class);
        assertNotNull(status);
        return status;
    }

    /** Writes the replacement server's per-device file (what the dashcam itself would report). */
    protected void device(String sn, String properties) throws Exception {
        File dir = new File(servers.dataDir, sn);
        dir.mkdirs();
        java.nio.file.Files.writeString(new File(dir, "device.properties").toPath(), properties);
    }
}
