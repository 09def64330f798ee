/*
 * Drives each account form through its checks one field at a time, so every validation and server
 * failure fires in turn. Each step presses the form's button and compares the dialog's title and
 * message with the expected resources. Some tests change the stub servers' state partway through a
 * flow to reach the failure branches: they delete an account, stop the servers or block mail. The
 * last test skips the screens and talks to ManagerSocket over a loopback socket that the test
 * controls.
 */
package com.ixderia.gsyncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The checks and error branches of log in, find and change password, sign up and device
 * registration, in the order the code tries them.
 */
public class AccountErrorsTest extends AppTest {

    /** Presses the button and expects the OK dialog with this title and message, then closes it. */
    private void expect(Activity a, int button, int title, int msg) {
        // click idles the main looper. assertDialog then keeps idling for up to 20 seconds, so
        // this also catches dialogs that appear only after a server reply. The title is read from
        // ok_title, so only the plain OK dialog fits this helper.
        click(a, button);
        assertDialog(msg);
        assertEquals(app.getString(title), ((TextView) dialog().findViewById(R.id.ok_title)).getText().toString());
        clickOk();
    }

    /**
     * Builds the screen straight from an intent that names its component and carries MODE, the
     * same shape as the intents the app starts. Each mode shows a different form.
     */
    private static SignupActivity signup(String mode) {
        return Robolectric.buildActivity(SignupActivity.class,
                new Intent().setClassName("com.ixderia.gsyncloud", SignupActivity.class.getName()).putExtra("MODE", mode)).setup().get();
    }

    @Test
    public void logInErrors() throws Exception {
        // The account is valid and owns a car, so each case below fails on exactly one field.
        signUp("kim@example.com", "password1", "SN0001", "12ga3456");
        LoginActivity login = launch();
        // The empty email is caught with check_email, before the format check that "kim" trips
        // next.
        logIn(login, "", "password1");
        assertDialog(R.string.check_email);
        clickOk();
        logIn(login, "kim", "password1");
        assertDialog(R.string.signup_wrong_email);
        clickOk();
        logIn(login, " kim@example.com ", "");
        assertDialog(R.string.check_pwd);
        clickOk();
        assertEquals("kim@example.com", ((TextView) login.findViewById(R.id.edit_login_email)).getText().toString());
        // A wrong password gets the same check_pwd message as an empty one.
        logIn(login, "kim@example.com", "wrongpass1");          // invalid password
        assertDialog(R.string.check_pwd);
        clickOk();
        logIn(login, "lee@example.com", "password1");           // not registered: OK opens sign-up
        assertDialog(R.string.signup_not_register_email);
        clickOk();
        // OK on the "not registered" dialog starts SignupActivity in SIGNUP_IOT mode.
        assertEquals("SIGNUP_IOT", next(login, SignupActivity.class).getIntent().getStringExtra("MODE"));

        // The car is removed after the login reply and before the model request: the model
        // request finds none, and OK offers to register one.
        type(login, R.id.edit_login_email, "kim@example.com");
        // performClick is called directly, not through click, so the main looper is not idled. The
        // work queued there after the login reply stays pending while the account is changed.
        type(login, R.id.edit_login_pwd, "password1");
        login.findViewById(R.id.btn_login).performClick();
        // The loop polls without idling, for up to 20 seconds, until the worker has stored the car
        // list from the login reply.
        for (long end = System.currentTimeMillis() + 20000; DataManager.getInstance().getCarInfoArrayList() == null; Thread.sleep(20))
            assertTrue(System.currentTimeMillis() < end);
        servers.accounts.delete("kim@example.com");
        // The account is re-created with the same password but with no serial and plate pairs, so
        // the model request finds no car.
        signUp("kim@example.com", "password1");
        assertDialog(R.string.no_car_info);
        // The no-car branch leaves the login flag unset.
        assertFalse(DataManager.getInstance().getIsLogin());
        clickOk();
        next(login, RegisterDeviceActivity.class);
        // With the servers stopped, the same valid login ends in server_connection_error.
        servers.stop();
        logIn(login, "kim@example.com", "password1");
        assertDialog(R.string.server_connection_error);
    }

    @Test
    public void findPasswordErrors() throws Exception {
        LoginActivity login = launch();
        click(login, R.id.btn_find_pwd);
        // All find-password dialogs share find_pwd_title. An empty field gets the placeholder text
        // as its message.
        expect(login, R.id.btn_find_pwd_send, R.string.find_pwd_title, R.string.signup_email_placeholder);
        type(login, R.id.edit_find_pwd_email, "kim");
        expect(login, R.id.btn_find_pwd_send, R.string.find_pwd_title, R.string.signup_wrong_email);
        type(login, R.id.edit_find_pwd_email, "kim@example.com");
        // A well-formed address that no account uses.
        expect(login, R.id.btn_find_pwd_send, R.string.find_pwd_title, R.string.check_email);   // -100
        signUp("kim@example.com", "password1");
        new File(servers.dataDir, "mail").createNewFile();     // the mail can't be delivered: -1
        expect(login, R.id.btn_find_pwd_send, R.string.find_pwd_title, R.string.find_pwd_popup_fail_msg);
        // On failure the find-password form stays visible; after a successful send it is hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.find_pwd_view).getVisibility());
    }

    @Test
    public void signUpChecksInOrder() {
        // The account exists only on the server, so every local check can pass and only the final
        // server check rejects the address.
        servers.accounts.signUp("lee@example.com", "password1", "Min", "Lee", "010");
        launch();
        SignupActivity s = signup("SIGNUP_IOT");
        int b = R.id.btn_signup;
        // The dialog title names the field that failed, and the message is that field's hint.
        expect(s, b, R.string.signup_email, R.string.signup_email_placeholder);
        type(s, R.id.edit_signup_email, "lee");
        expect(s, b, R.string.signup_wrong_email, R.string.signup_email_placeholder);
        // The spaced address passes the email check, so the next failure is the empty password.
        type(s, R.id.edit_signup_email, " lee@example.com ");
        expect(s, b, R.string.signup_pwd, R.string.signup_pwd_placeholder);
        // An empty confirmation is reported before the password length is judged.
        type(s, R.id.edit_signup_pwd, "abcdefghij12345");
        expect(s, b, R.string.signup_pwd_check, R.string.signup_check_pwd);
        // 14 characters against 15: they differ, so the match check fails.
        type(s, R.id.edit_signup_pwd_check, "abcdefghij1234");
        expect(s, b, R.string.signup_pwd_check, R.string.signup_check_pwd);
        type(s, R.id.edit_signup_pwd_check, "abcdefghij12345");
        // The length is checked only after the two entries match: 15 characters is rejected here,
        // and 14 passes at 126.
        expect(s, b, R.string.signup_pwd, R.string.signup_pwd_placeholder);   // 15 letters: too long
        type(s, R.id.edit_signup_pwd, "abcdefghij1234");
        type(s, R.id.edit_signup_pwd_check, "abcdefghij1234");
        expect(s, b, R.string.signup_last_name, R.string.signup_last_name_placeholder);
        type(s, R.id.edit_signup_last_name, "Lee");
        expect(s, b, R.string.signup_first_name, R.string.signup_first_name_placeholder);
        type(s, R.id.edit_signup_first_name, "Min");
        expect(s, b, R.string.signup_phone_num, R.string.signup_phone_num_placeholder);
        type(s, R.id.edit_signup_phone_num, "01099998888");
        // Both agreement toggles are required, the cloud one first.
        expect(s, b, R.string.signup_cloud_check, R.string.signup_cloud_input);
        click(s, R.id.toggle_cloud_check);
        expect(s, b, R.string.signup_personal_check, R.string.signup_personal_input);
        click(s, R.id.toggle_personal_check);
        // The duplicate address is rejected by the server, and the screen stays open.
        expect(s, b, R.string.signup_btn, R.string.signup_used);    // "sign up user"
        assertEquals(false, s.isFinishing());
    }

    @Test
    public void changePasswordChecksAndFailure() {
        // openStatus leaves kim logged in with password1. A wrong current password (147) is caught
        // before the new fields are judged.
        openStatus("kim@example.com", "SN0001", "12ga3456");
        SignupActivity s = signup("PWD_CHANGE");
        int b = R.id.btn_pwd_change, t = R.string.change_pwd_title;
        expect(s, b, t, R.string.change_pwd_ex_placeholder);
        type(s, R.id.edit_pwd_change_pwd, "password2");
        expect(s, b, t, R.string.change_pwd_check);
        type(s, R.id.edit_pwd_change_pwd, "password1");
        type(s, R.id.edit_pwd_change_new_pwd, "newpass123");
        expect(s, b, t, R.string.change_pwd_new_placeholder);
        type(s, R.id.edit_pwd_change_new_pwd_check, "short1");
        // A new password and a confirmation that are badly formed are rejected by format, with
        // signup_wrong_pwd, before they are compared at 154.
        expect(s, b, t, R.string.signup_wrong_pwd);
        type(s, R.id.edit_pwd_change_new_pwd_check, "newpass124");
        expect(s, b, t, R.string.change_pwd_new_check);
        type(s, R.id.edit_pwd_change_new_pwd_check, "newpass123");
        // With the account deleted, a request that passes every local check fails at the server.
        servers.accounts.delete("kim@example.com");             // the server refuses: failure dialog
        expect(s, b, t, R.string.change_pwd_fail_msg);
        assertEquals(false, s.isFinishing());

        // The random-password form has no current-password field, so its first check is the empty
        // new password.
        SignupActivity r = signup("RANDOM_PWD_CHANGE");
        b = R.id.btn_random_pwd_change;
        expect(r, b, t, R.string.change_pwd_new_placeholder);
        // Spaces are rejected by format even when both entries match.
        type(r, R.id.edit_random_pwd_change_new_pwd, "new pass 1");
        type(r, R.id.edit_random_pwd_change_new_pwd_check, "new pass 1");
        expect(r, b, t, R.string.signup_wrong_pwd);
        type(r, R.id.edit_random_pwd_change_new_pwd, "newpass123");
        type(r, R.id.edit_random_pwd_change_new_pwd_check, "newpass124");
        // A mismatch here is reported with change_pwd_check, not change_pwd_new_check as in the
        // other mode.
        expect(r, b, t, R.string.change_pwd_check);
    }

    @Test
    public void registerDeviceChecksAndFailure() {
        // lee owns SN0009, so kim's attempt to register it fails at the server.
        signUp("lee@example.com", "password1", "SN0009", "99za9999");
        StatusActivity status = openStatus("kim@example.com", "SN0001", "12ga3456");
        click(status, R.id.btn_register_device);
        RegisterDeviceActivity reg = next(status, RegisterDeviceActivity.class);
        int b = R.id.btn_register_device, t = R.string.register_device_title;
        expect(reg, b, t, R.string.register_device_placeholder);
        // The lowercase serial matches kim's SN0001 at 184, so serials are compared without regard
        // to case.
        type(reg, R.id.edit_device, "sn0001");
        expect(reg, b, t, R.string.register_device_vehicle_placeholder);
        // A 9-character plate is rejected under the settings_plate_num title; 8 characters pass.
        type(reg, R.id.edit_vehicle_num, "123456789");
        expect(reg, b, R.string.settings_plate_num, R.string.register_device_vehicle_input_8);
        type(reg, R.id.edit_vehicle_num, "12345678");
        expect(reg, b, t, R.string.register_device_sn_used);     // serial already on the list
        type(reg, R.id.edit_device, "SN0002");
        // The plate matches kim's 12ga3456 without regard to case.
        type(reg, R.id.edit_vehicle_num, "12GA3456");
        expect(reg, b, t, R.string.register_device_vehicle_used);
        type(reg, R.id.edit_device, "SN0009");                  // another account's dashcam
        type(reg, R.id.edit_vehicle_num, "34na5678");
        expect(reg, b, t, R.string.register_device_fail_msg);
        assertEquals(false, reg.isFinishing());

        // Left with the home key while the request is on its way: the late reply is dropped (the
        // worker must not crash, see AppTest).
        ActivityController<RegisterDeviceActivity> away = Robolectric.buildActivity(RegisterDeviceActivity.class).setup();
        type(away.get(), R.id.edit_device, "SN0003");
        type(away.get(), R.id.edit_vehicle_num, "56da7890");
        // The stub's lock is held while the button is pressed and the screen is paused, so the
        // reply can only arrive after the pause.
        synchronized (servers.accounts) {    // the server answers once the screen has paused
            away.get().findViewById(b).performClick();
            away.pause();
        }
        // The request still completes on the server; the paused screen drops the reply.
        // stopServers then fails the test if the worker threw.
        waitFor(() -> "kim@example.com".equals(servers.accounts.ownerOf("SN0003")));
        away.resume();
    }

    @Test
    public void emptyAndCutOffRepliesComeBackEmpty() throws Exception {
        // Port 0 takes a free port, and the backlog of 1 holds the client's connection until
        // accept.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ManagerSocket ms = new ManagerSocket("127.0.0.1", server.getLocalPort());
            assertEquals(0, ms.connect());
            try (Socket s = server.accept()) {
                s.getOutputStream().write(new byte[8]);    // two text replies of length 0
                // A zero-length reply comes back as an empty string, not null.
                assertEquals("", ms.SignUp("kim@example.com", "password1", "Gil", "Hong", "01012345678"));
                assertEquals("", ms.GetLiveIpPort("SN0001"));
                // After the server closes its output, Status reaches end of stream. It must return
                // "" promptly, and the 5-second bound catches a read that waits for data that will
                // never come.
                s.shutdownOutput();                        // then the server closes its side
                long asked = System.currentTimeMillis();
                assertEquals("", ms.Status("kim@example.com"));
                assertTrue(System.currentTimeMillis() - asked < 5000);
            }
        }
    }
}
