/*
 * Checks StatusActivity after a real login: the map marker and camera for the selected car, the
 * car spinner, the ten-second status poll, starting the live view, and the settings overlay with
 * its use-cloud toggle, log out and account deletion. device(serial, config) sets what the servers
 * report for a car (gps, power, channels and more), and later(ms) moves the clock forward so polls
 * fire. Several tests delete the account on the server partway through to reach the app's failure
 * dialogs.
 */
package com.ixderia.gsyncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

/** The status screen's map, car spinner, poll, live view and settings overlay. */
public class StatusJobsTest extends AppTest {
    private static final String EMAIL = "kim@example.com";
    /**
     * open() keeps the LoginActivity here so the log-out test can hand it StatusActivity's result.
     */
    private LoginActivity login;

    /** A user with these cars (serial, plate, ...) logs in and reaches the status screen with its map ready. */
    private StatusActivity open(String... serialAndPlate) {
        signUp(EMAIL, "password1", serialAndPlate);
        login = launch();
        logIn(login, EMAIL, "password1");
        StatusActivity status = next(login, StatusActivity.class);
        // Lets the map-ready and first-draw callbacks run before any assertions.
        idle();
        return status;
    }

    private static Marker marker(StatusActivity s) {
        // The newest marker is the selected car's.
        return s.mMap.getMarkers().get(s.mMap.getMarkers().size() - 1);
    }

    /**
     * Checks the icon, that both the marker and the camera target sit on the point, and the power
     * subtitle.
     */
    private static void assertMarker(StatusActivity s, int icon, double lat, double lng, int sub) {
        assertEquals(icon, marker(s).getIcon().getResourceId());
        assertAt(lat, lng, marker(s).getPosition());
        assertAt(lat, lng, s.mMap.getCameraPosition().target);
        assertEquals(s.getString(sub), ((TextView) s.findViewById(R.id.txt_status_live_sub)).getText().toString());
    }

    private static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 0);
        assertEquals(lng, at.longitude, 0);
    }

    private static ListView settings(StatusActivity s) {
        click(s, R.id.btn_settings);
        // The settings list is inflated only after the button is tapped, so it is polled for.
        waitFor(() -> s.findViewById(R.id.settings_list) != null);
        return s.findViewById(R.id.settings_list);
    }

    /** The list's row view at this position, with the whole list laid out as scrolling through it would. */
    private static View row(ListView list, int position) {
        // An exact 20000-pixel height lays out every row at once with nothing scrolled, so child
        // index equals adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position);
    }

    private static String subtitle(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.menu_subtitle)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    @Test
    public void mapShowsSelectedCarAndSpinnerPickMovesIt() throws Exception {
        device("SN0001", "gps=37.5,127.0\npower=1\n");
        device("SN0002", "gps=35.1,129.0\npower=0\n");
        StatusActivity status = open("SN0001", "12ga3456", "SN0002", "34na5678");
        // power=1 draws the online icon with the power-on subtitle; power=0 draws the offline
        // icon.
        assertMarker(status, R.drawable.ic_map_gps_online, 37.5, 127.0, R.string.status_bb_power_on);

        Spinner spinner = status.findViewById(R.id.status_plate_num_spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        View row = spinner.getAdapter().getDropDownView(1, null, spinner);
        assertEquals("34na5678", ((TextView) row.findViewById(R.id.txt_registered_car)).getText().toString());
        // Tapping the toggle in drop-down row 1 selects the second car.
        row.findViewById(R.id.toggle_registered_car).performClick();
        idle();
        assertEquals(1, DataManager.getInstance().get_selected_car_idx());
        // Only one marker remains, so the first car's marker is removed when the selection
        // changes.
        assertEquals(1, status.mMap.getMarkers().size());
        assertMarker(status, R.drawable.ic_map_gps_offline, 35.1, 129.0, R.string.status_bb_power_off);
    }

    @Test
    public void pollEveryTenSecondsRedrawsFromStatusReply() throws Exception {
        device("SN0001", "gps=37.5,127.0\npower=0\nchannels=3\n");
        StatusActivity status = open("SN0001", "12ga3456");
        device("SN0001", "gps=37.6,127.1\npower=1\nchannels=3\n");
        // Nine seconds in, no poll has run yet, so the stored status is still "0"; the next second
        // reaches the ten-second poll.
        later(9000);
        idle();
        assertEquals("0", DataManager.getInstance().getCarInfoArrayList().get(0).get_car_status());
        later(1000);
        waitFor(() -> marker(status).getPosition().latitude == 37.6);
        assertMarker(status, R.drawable.ic_map_gps_online, 37.6, 127.1, R.string.status_bb_power_on);
        ArrayAdapters.CarInfo car = DataManager.getInstance().getCarInfoArrayList().get(0);
        assertEquals("1", car.get_car_status());
        // channels=3 from the reply is stored as max_ch.
        assertEquals(3, car.get_max_ch());

        servers.stop();    // a poll that finds no server is dropped (the worker must not crash, see AppTest)
        later(10000);
        // After a failed poll the last drawn state stays on screen.
        assertMarker(status, R.drawable.ic_map_gps_online, 37.6, 127.1, R.string.status_bb_power_on);
    }

    @Test
    public void withoutLocationPermissionThePollStillDrawsTheCar() throws Exception {
        device("SN0001", "gps=37.5,127.0\npower=1\n");
        signUp(EMAIL, "password1", "SN0001", "12ga3456");
        login = launch();
        // Permissions are denied before login, so StatusActivity starts without them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        logIn(login, EMAIL, "password1");
        StatusActivity status = next(login, StatusActivity.class);
        assertDialog(R.string.popup_location_denied_msg);
        clickOk();
        later(10000);
        waitFor(() -> !status.mMap.getMarkers().isEmpty());
        assertMarker(status, R.drawable.ic_map_gps_online, 37.5, 127.0, R.string.status_bb_power_on);
        // The car is still drawn, but the my-location layer stays off.
        assertFalse(status.mMap.isMyLocationEnabled());
    }

    @Test
    public void carRemovedElsewhereFailsItsLiveViewAndTheSelectionFallsBack() throws Exception {
        device("SN0001", "gps=37.5,127.0\npower=1\n");
        device("SN0002", "gps=35.1,129.0\npower=1\n");
        StatusActivity status = open("SN0001", "12ga3456", "SN0002", "34na5678");
        Spinner spinner = status.findViewById(R.id.status_plate_num_spinner);
        spinner.getAdapter().getDropDownView(1, null, spinner).findViewById(R.id.toggle_registered_car).performClick();
        idle();
        servers.accounts.delete(EMAIL);    // SN0002 is removed from the account on another phone
        // Re-registers the account with SN0001 only, while the app still has SN0002 selected.
        signUp(EMAIL, "password1", "SN0001", "12ga3456");
        click(status, R.id.btn_live);      // the server no longer knows SN0002
        assertDialog(R.string.server_connection_error);
        clickOk();
        later(10000);
        waitFor(() -> marker(status).getPosition().latitude == 37.5);
        assertEquals(1, DataManager.getInstance().getCarInfoArrayList().size());
        // The next poll reloads a one-car list and the selection falls back to index 0.
        assertEquals(0, DataManager.getInstance().get_selected_car_idx());
        assertMarker(status, R.drawable.ic_map_gps_online, 37.5, 127.0, R.string.status_bb_power_on);
    }

    @Test
    public void liveViewNeedsPowerThenStartsStream() throws Exception {
        // The ch3 label holds an apostrophe, to check the quoting of the JavaScript call.
        String dashcam = "gps=37.5,127.0\nchannels=3\nch3=Driver's\nlive_ext=203.0.113.5:9000\nlive_int=192.168.0.2:9000\n";
        device("SN0001", dashcam + "power=0\n");
        StatusActivity status = open("SN0001", "12ga3456");
        click(status, R.id.btn_live);
        assertDialog(R.string.status_bb_power_off_msg);
        clickOk();

        device("SN0001", dashcam + "power=1\n");
        later(10000);
        waitFor(() -> DataManager.getInstance().getCarInfoArrayList().get(0).get_car_status().equals("1"));
        click(status, R.id.btn_live);
        WebView web = status.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // The argument joins serial, external address, internal address, channel count and one
        // label per channel, each followed by ';'. Channels 1 and 2 show as Front and Rear, and
        // the apostrophe is escaped as \'.
        assertEquals("javascript:startLive('SN0001;203.0.113.5:9000;192.168.0.2:9000;3;Front;Rear;Driver\\'s;')",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void settingsOverlayFilledFromReplyAndClosed() throws Exception {
        device("SN0001", "gps=37.5,127.0\npower=1\nmodel=DC3\ngroup=Fleet A\ndriver=Lee\nphone=0109998888\n");
        StatusActivity status = open("SN0001", "12ga3456");
        ListView list = settings(status);
        // Rows are read at even positions: plate, group, driver, phone, model and serial.
        assertEquals("12ga3456", subtitle(list, 0));
        assertEquals("Fleet A", subtitle(list, 2));
        assertEquals("Lee", subtitle(list, 4));
        assertEquals("0109998888", subtitle(list, 6));
        assertEquals("DC3", subtitle(list, 8));
        assertEquals("SN0001", subtitle(list, 10));
        // The use-cloud switch in row 12 starts checked.
        assertTrue(((ToggleButton) row(list, 12).findViewById(R.id.menu_switch)).isChecked());
        assertEquals("2.0.6", subtitle(list, 20));

        click(status, R.id.btn_menu_close);
        assertNull(status.findViewById(R.id.settings_list));
        // Closing the overlay leaves the live button clickable.
        assertTrue(status.findViewById(R.id.btn_live).isClickable());
        settings(status);
        // Back closes the overlay instead of finishing the activity.
        status.onBackPressed();
        assertNull(status.findViewById(R.id.settings_list));
        assertFalse(status.isFinishing());
    }

    @Test
    public void useCloudToggleSendsInverseAndShowsFailure() throws Exception {
        StatusActivity status = open("SN0001", "12ga3456");
        ListView list = settings(status);
        assertEquals(1, DataManager.getInstance().get_use_cloud());
        // The switch sends the inverse of the current value (1 becomes 0), and the server stores
        // it.
        row(list, 12).findViewById(R.id.menu_switch).performClick();
        waitFor(() -> DataManager.getInstance().get_use_cloud() == 0);
        assertEquals(0, servers.accounts.car("SN0001").useCloud);

        // The account was deleted from another phone: the server knows the serial no more and refuses.
        servers.accounts.delete(EMAIL);
        row(list, 12).findViewById(R.id.menu_switch).performClick();
        assertDialog(R.string.popup_set_settings_fail_msg);
        // On refusal the local value stays 0, and OK on the failure dialog also closes the
        // overlay.
        assertEquals(0, DataManager.getInstance().get_use_cloud());
        clickOk();
        assertNull(status.findViewById(R.id.settings_list));
    }

    @Test
    public void logOutTurnsAutoLoginOffAndLeaves() throws Exception {
        StatusActivity status = open("SN0001", "12ga3456");
        // Before log out the server's token record is the text "null", unlike the null it becomes
        // afterwards.
        assertEquals("null", servers.tokenOf(EMAIL));
        // Row 16 is log out and row 18 is delete account.
        clickRow(settings(status), 16);
        assertDialog(R.string.settings_logout_msg);
        clickOk();
        waitFor(status::isFinishing);
        assertFalse(DataManager.getInstance().get_auto_login());
        assertFalse(DataManager.getInstance().getIsLogin());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(status).getResultCode());
        // A RESULT_CANCELED from StatusActivity keeps LoginActivity open.
        shadowOf(login).receiveResult(status.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        // The server clears the token after the activity finishes, so this has to wait.
        waitFor(() -> servers.tokenOf(EMAIL) == null);
    }

    @Test
    public void deleteAccountRefusedThenDone() throws Exception {
        StatusActivity status = open("SN0001", "12ga3456");
        ListView list = settings(status);
        // Already deleted from another phone: CustomerDel refuses.
        servers.accounts.delete(EMAIL);
        clickRow(list, 18);
        assertDialog(R.string.settings_customer_del_msg);
        clickOk();
        assertDialog(R.string.settings_customer_del_fail_msg);
        clickOk();
        // A refused deletion leaves the status screen open.
        assertFalse(status.isFinishing());

        signUp(EMAIL, "password1", "SN0001", "12ga3456");
        clickRow(list, 18);
        clickOk();
        assertDialog(R.string.settings_customer_del_success_msg);
        assertFalse(servers.accounts.exists(EMAIL));
        clickOk();
        assertTrue(status.isFinishing());
        assertFalse(DataManager.getInstance().get_auto_login());
        assertNull(DataManager.getInstance().get_user_email());
        // A successful deletion clears auto login, email and password stored locally.
        assertNull(DataManager.getInstance().get_user_pwd());
    }
}
