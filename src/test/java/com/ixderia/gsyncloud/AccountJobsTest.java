/*
 * Runs each account job's successful path from the launcher, through the AppTest helpers and the
 * stub servers. A screen's result is not delivered to the screen that started it, so handBack
 * checks the finished child's code and replays it into the parent. Each test then checks the
 * screens, the DataManager singleton and the stub's account data. The code a screen finishes with
 * decides what its parent does next: 2 after a password change, 3 after sign-up, 5 after device
 * registration.
 */
package com.ixderia.gsyncloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Start, log in, auto log in, find and change password, sign up, register device, scan, back keys. */
public class AccountJobsTest extends AppTest {

    @Test
    public void startMakesChannelAndOpensLogin() throws Exception {
        java.io.File temp = new java.io.File(Define.DCIM_GSynCloud_temp);
        temp.mkdirs();
        Files.writeString(new java.io.File(temp, "old.jpg").toPath(), "x");
        LoginActivity login = launch();
        assertFalse(temp.exists());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("channel_id"));
        // The device width is recorded during start-up.
        assertTrue(DataManager.getInstance().getDeviceWidth() > 0);
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void startWithoutPermissionsAsksForThem() {
        // Robolectric grants what the manifest requests; a permission the package doesn't hold is left out.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET};
        ActivityController<IntroActivity> started = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = started.get();
        // After the intro's 1.5-second delay the only activity started is the system permission
        // request (276), asking for these four permissions in this order.
        later(1500);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(intro).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);

        // The user denies them: the permission screen closes and the intro moves on, once, even
        // when it is left and shown again within its delay.
        started.pause().resume();
        later(500);
        started.pause().resume();
        later(1500);
        next(intro, LoginActivity.class);
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void logInReadsCarsAndModels() throws Exception {
        // The stub's device file names three channels. After login the car shows 3 as max_ch and
        // "Cabin" as the name of channel 3.
        device("SN0001", "channels=3\nch1=Front\nch2=Rear\nch3=Cabin\nmodel=DC3\n");
        StatusActivity status = openStatus("kim@example.com", "SN0001", "12ga3456");
        ArrayAdapters.CarInfo car = DataManager.getInstance().getCarInfoArrayList().get(0);
        assertEquals("12ga3456", car.get_plate_num());
        assertEquals(3, car.get_max_ch());
        assertEquals("Cabin", car.get_name3());
        // A successful login turns auto login on.
        assertTrue(DataManager.getInstance().get_auto_login());
    }

    /** Hands the finished child's result to the screen that started it, as the host does. */
    private static void handBack(Activity child, Activity parent, int code) {
        // The child must already be finishing, with exactly the expected code. The parent receives
        // the child's own start intent as the request, and idle runs what its result handler
        // queued.
        assertTrue(child.isFinishing());
        assertEquals(code, shadowOf(child).getResultCode());
        shadowOf(parent).receiveResult(child.getIntent(), code, shadowOf(child).getResultIntent());
        idle();
    }

    @Test
    public void autoLogInAfterRestart() throws Exception {
        StatusActivity status = openStatus("kim@example.com", "SN0001", "12ga3456");
        status.onBackPressed();
        status.onBackPressed();             // the user leaves the app; setting.dat keeps the login
        Field f = DataManager.class.getDeclaredField("uniqueInstance");
        f.setAccessible(true);
        Object before = f.get(null);
        f.set(null, null);                  // a new process: IntroActivity reads setting.dat
        try {
            LoginActivity login = launch();
            assertTrue(DataManager.getInstance() != before);
            // No credentials are typed: the login screen moves on to status by itself from the
            // saved login.
            next(login, StatusActivity.class);
            assertEquals("SN0001", DataManager.getInstance().getCarInfoArrayList().get(0).get_sn());
        } finally {
            f.set(null, before);            // other classes keep the first instance in statics
        }
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTempPassword() throws Exception {
        signUp("kim@example.com", "password1", "SN0001", "12ga3456");
        LoginActivity login = launch();
        click(login, R.id.btn_find_pwd);
        // The spaced address is trimmed and accepted.
        type(login, R.id.edit_find_pwd_email, " kim@example.com ");
        click(login, R.id.btn_find_pwd_send);
        assertDialog(R.string.find_pwd_popup_msg);
        clickOk();
        assertEquals(View.GONE, login.findViewById(R.id.find_pwd_view).getVisibility());
        // The stub writes the mail to a file; the temporary password is taken from its text.
        Matcher m = Pattern.compile("temporary password: (\\w+)")
                .matcher(Files.readString(servers.accounts.mailFile("kim@example.com").toPath()));
        assertTrue(m.find());
        logIn(login, "kim@example.com", m.group(1));
        // Logging in with the temporary password asks for a new one, and OK opens the change form
        // in RANDOM_PWD_CHANGE mode.
        assertDialog(R.string.change_random_pwd_msg);
        clickOk();
        SignupActivity change = next(login, SignupActivity.class);
        assertEquals("RANDOM_PWD_CHANGE", change.getIntent().getStringExtra("MODE"));
        type(change, R.id.edit_random_pwd_change_new_pwd, "newpass123");
        type(change, R.id.edit_random_pwd_change_new_pwd_check, "newpass123");
        click(change, R.id.btn_random_pwd_change);
        assertDialog(R.string.change_pwd_success_msg);
        clickOk();
        // Code 2 from the change screen returns to login, where the new password then works.
        handBack(change, login, 2);
        logIn(login, "kim@example.com", "newpass123");
        next(login, StatusActivity.class);
    }

    @Test
    public void signUpReturnsToAClearedLogin() {
        LoginActivity login = launch();
        // Text typed before sign-up; after the sign-up result (code 3) the field is empty.
        type(login, R.id.edit_login_email, "old@example.com");
        click(login, R.id.btn_signup_gnet);
        SignupActivity signup = next(login, SignupActivity.class);
        type(signup, R.id.edit_signup_email, "lee@example.com");
        type(signup, R.id.edit_signup_pwd, "password1");
        type(signup, R.id.edit_signup_pwd_check, "password1");
        type(signup, R.id.edit_signup_last_name, "Lee");
        type(signup, R.id.edit_signup_first_name, "Min");
        type(signup, R.id.edit_signup_phone_num, "01099998888");
        click(signup, R.id.toggle_cloud_check);
        click(signup, R.id.toggle_personal_check);
        click(signup, R.id.btn_signup);
        assertDialog(R.string.signup_success);
        clickOk();
        handBack(signup, login, 3);
        assertEquals("", text(login, R.id.edit_login_email));
        assertTrue(servers.accounts.checkPassword("lee@example.com", "password1"));
    }

    @Test
    public void changePasswordFromSettings() {
        StatusActivity status = openStatus("kim@example.com", "SN0001", "12ga3456");
        click(status, R.id.btn_settings);
        waitFor(() -> status.findViewById(R.id.settings_list) != null);
        ListView rows = status.findViewById(R.id.settings_list);
        // Both the position and the id passed are 14.
        rows.performItemClick(null, 14, 14);   // row 7, "change password"
        SignupActivity change = next(status, SignupActivity.class);
        assertEquals("PWD_CHANGE", change.getIntent().getStringExtra("MODE"));
        type(change, R.id.edit_pwd_change_pwd, "password1");
        type(change, R.id.edit_pwd_change_new_pwd, "newpass123");
        type(change, R.id.edit_pwd_change_new_pwd_check, "newpass123");
        click(change, R.id.btn_pwd_change);
        assertDialog(R.string.change_pwd_success_msg);
        clickOk();
        handBack(change, status, 2);
        // Code 2 on the status screen closes it and turns auto login off.
        assertTrue(status.isFinishing());
        assertFalse(DataManager.getInstance().get_auto_login());
        assertTrue(servers.accounts.checkPassword("kim@example.com", "newpass123"));
    }

    @Test
    public void registerDeviceFromStatusAddsACar() {
        StatusActivity status = openStatus("kim@example.com", "SN0001", "12ga3456");
        click(status, R.id.btn_register_device);
        RegisterDeviceActivity reg = next(status, RegisterDeviceActivity.class);
        type(reg, R.id.edit_device, "sn0002");
        type(reg, R.id.edit_vehicle_num, "34NA5678");
        click(reg, R.id.btn_register_device);
        assertDialog(R.string.register_device_success_msg);
        clickOk();
        handBack(reg, status, 5);
        // Advancing the looper clock by 10 seconds lets a status poll run; the second car then
        // shows up in the spinner.
        later(10000);                       // the next status poll rebuilds the car spinner
        Spinner cars = status.findViewById(R.id.status_plate_num_spinner);
        waitFor(() -> cars.getAdapter().getCount() == 2);
        assertEquals("SN0002", DataManager.getInstance().getCarInfoArrayList().get(1).get_sn());
        assertEquals("34na5678", DataManager.getInstance().getCarInfoArrayList().get(1).get_plate_num());
    }

    @Test
    public void newUserWithNoCarRegistersOneAndLogsIn() {
        signUp("new@example.com", "password1");
        LoginActivity login = launch();
        logIn(login, "new@example.com", "password1");
        assertDialog(R.string.no_car_info);
        clickOk();
        RegisterDeviceActivity reg = next(login, RegisterDeviceActivity.class);
        type(reg, R.id.edit_device, "SN0003");
        type(reg, R.id.edit_vehicle_num, "56da7890");
        click(reg, R.id.btn_register_device);
        assertDialog(R.string.register_device_success_msg);
        clickOk();
        handBack(reg, login, 5);            // login logs in again with the same fields
        next(login, StatusActivity.class);
        assertEquals("SN0003", DataManager.getInstance().getCarInfoArrayList().get(0).get_sn());
    }

    @Test
    public void scanFillsTheSerial() {
        launch();
        RegisterDeviceActivity reg = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
        click(reg, R.id.btn_register_device_barcode);
        // The scan button starts CustomScannerActivity for a result.
        Intent scan = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());
        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, scan).setup().get();
        assertFalse(scanner.isFinishing());
        // A cancelled scan leaves the field empty; an OK result copies SCAN_RESULT into it.
        shadowOf(reg).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("", text(reg, R.id.edit_device));
        shadowOf(reg).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN0004"));
        assertEquals("SN0004", text(reg, R.id.edit_device));
    }

    @Test
    public void backKeysToastThenLeave() throws Exception {
        LoginActivity login = launch();
        click(login, R.id.btn_find_pwd);
        login.onBackPressed();              // closes the find-password form first
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_view).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        // The first back press on the bare login screen only shows toast_back.
        login.onBackPressed();
        assertEquals(app.getString(R.string.toast_back), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);                 // the app reads the wall clock: too late, it toasts again
        login.onBackPressed();
        // Because the wait passed the app's window, this press counts as a new first press and
        // toasts again. The next press, inside the window, finishes the screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());

        StatusActivity status = openStatus("kim@example.com", "SN0001", "12ga3456");
        // The status screen uses the same rule: a third toast, then the second press finishes it
        // with result code 1.
        status.onBackPressed();
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(status.isFinishing());
        status.onBackPressed();
        assertTrue(status.isFinishing());
        assertEquals(1, shadowOf(status).getResultCode());
    }
}
