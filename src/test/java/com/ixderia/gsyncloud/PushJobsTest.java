/*
 * Covers the push path: a data message handled by CustomFirebaseMessagingService becomes a
 * notification whose content intent opens PushActivity. PushActivity then goes to StatusActivity
 * when a user is logged in, or to LoginActivity when not, and the car that plate and serial name
 * is selected. PushActivity_test is started directly with an EVENT_MSG to check that the pushed
 * event screen downloads its images from the data server. The token test checks that
 * CustomFirebaseInstanceIdService keeps the token in DataManager and in setting.dat, and that
 * login sends it.
 */
package com.ixderia.gsyncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;

/** Push message, open push, pushed event screen, token refresh. */
public class PushJobsTest extends AppTest {

    /** A data message reaches the app through the Firebase stand-in; returns notification 0. */
    private Notification push(String title, String msg) {
        // title and msg are the data-message keys the service reads.
        Intent data = new Intent().putExtra("title", title).putExtra("msg", msg);
        // startCommand(flags 0, startId 1) runs a single message delivery.
        Robolectric.buildService(CustomFirebaseMessagingService.class, data).create().startCommand(0, 1);
        // Every push posts notification id 0, so each push() call reads the newest one.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** The user taps the notification: PushActivity opens with the intent it carries. */
    private PushActivity tap(Notification n) {
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent.
        return Robolectric.buildActivity(PushActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
    }

    /** The pushed event screen for the impact event of car sn (plate 34na5678) at this time on 2024-01-15. */
    private PushActivity_test eventScreen(String sn, String time) {
        // EVENT_MSG fields are separated by ';': plate, "sn = serial", "date = yyyy-MM/dd", time,
        // event code.
        return Robolectric.buildActivity(PushActivity_test.class, new Intent(app, PushActivity_test.class)
                .putExtra("EVENT_MSG", "34na5678;sn = " + sn + ";date = 2024-01/15;" + time + ";02")).setup().get();
    }

    private static String selectedPlate(StatusActivity status) {
        return ((TextView) status.findViewById(R.id.txt_selected_car)).getText().toString();
    }

    @Test
    public void messageBecomesNotificationOpeningPush() {
        Notification n = push("Impact", "plate=12ga3456;sn=SN0001\r\n");
        assertEquals("channel_id", n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Impact", open.getStringExtra("EVENT_TITLE"));
        assertEquals("plate=12ga3456;sn=SN0001\r\n", open.getStringExtra("EVENT_MSG"));
        // A message without the plate=...;sn=... fields gets a notification with no content
        // intent.
        assertNull(push("Impact", "임시메시지").contentIntent);
    }

    @Test
    public void pushWhileLoggedInSelectsTheMatchingCar() {
        assertEquals("12ga3456", selectedPlate(openStatus("kim@example.com", "SN0001", "12ga3456", "SN0002", "34na5678")));
        // Plate and serial match regardless of case, and text after the CRLF ("event=02") does not
        // affect the selection.
        assertEquals("34na5678", selectedPlate(next(tap(push("Impact", "plate=34NA5678;sn=sn0002\r\nevent=02")), StatusActivity.class)));
        // plate and serial must both match; otherwise the first car stays selected
        assertEquals("12ga3456", selectedPlate(next(tap(push("Impact", "plate=12ga3456;sn=SN0002\r\n")), StatusActivity.class)));
    }

    @Test
    public void pushWhileLoggedOutPassesThroughLogin() {
        // Registers the account without logging in, so the tap has to go through LoginActivity.
        signUp("kim@example.com", "password1", "SN0001", "12ga3456", "SN0002", "34na5678");
        LoginActivity login = next(tap(push("Impact", "plate=34na5678;sn=SN0002\r\n")), LoginActivity.class);
        logIn(login, "kim@example.com", "password1");
        assertEquals("34na5678", selectedPlate(next(login, StatusActivity.class)));
    }

    @Test
    public void pushedEventScreenFetchesImages() throws Exception {
        String sn = "PU000001";
        File day = new File(servers.dataDir, sn + "/2024/01/15");
        day.mkdirs();
        // Copies the sample day folder with the serial in each file name replaced, so the server
        // holds files for sn.
        for (File f : new File("stubs/data/DEMO00000001/2024/01/15").listFiles())
            Files.copy(f.toPath(), new File(day, f.getName().replace("DEMO00000001", sn)).toPath());
        assertEquals("12ga3456", selectedPlate(openStatus("kim@example.com", "SN0001", "12ga3456", sn, "34na5678")));    // the push is for the other car
        PushActivity_test screen = eventScreen(sn, "09:30:12");
        assertFalse(screen.mMap.getMarkers().isEmpty());
        // Downloads are named serial_yyyyMMdd_hhmmss_CH_EV.jpg; 09:30:12 becomes 093012 with
        // channels 00 (front) and 01 (rear).
        File front = new File(Define.AWS_GET_PATH, sn + "_20240115_093012_00_02.jpg");
        File rear = new File(Define.AWS_GET_PATH, sn + "_20240115_093012_01_02.jpg");
        // Both files and the info window must be present before the image panel is opened.
        waitFor(() -> front.isFile() && rear.isFile() && screen.mMap.getInfoWindow() != null);
        screen.mMap.getInfoWindow().performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.push_img_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.push_img_front_none_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.push_img_rear_none_view).getVisibility());

        // An event with no front image: the rear slot keeps nothing of the event before.
        screen.finish();
        // No file for 09:45:00 exists in the copied sample folder, so both none views show.
        PushActivity_test frontless = eventScreen(sn, "09:45:00");
        waitFor(() -> frontless.findViewById(R.id.push_img_view).isShown());
        assertEquals(View.VISIBLE, frontless.findViewById(R.id.push_img_front_none_view).getVisibility());
        assertEquals(View.VISIBLE, frontless.findViewById(R.id.push_img_rear_none_view).getVisibility());

        // Without a location permission the screen says so, and OK closes it.
        frontless.finish();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PushActivity_test denied = eventScreen(sn, "09:30:12");
        assertDialog(R.string.popup_location_denied_msg);
        clickOk();
        assertTrue(denied.isFinishing());
    }

    @Test
    public void refreshedTokenIsStoredAndSentAtLogin() throws Exception {
        signUp("kim@example.com", "password1", "SN0001", "12ga3456");
        LoginActivity login = launch();
        // Starting the service makes it fetch the current token and store it.
        Robolectric.buildService(CustomFirebaseInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(token.length() > 30);
        assertEquals(token, DataManager.getInstance().get_fcmToken());
        // setting.dat holds a serialized DataManager; reading it back shows the token was written
        // to disk, not only kept in memory.
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("setting.dat"))) {
            assertEquals(token, ((DataManager) in.readObject()).get_fcmToken());
        }
        logIn(login, "kim@example.com", "password1");
        assertNotNull(next(login, StatusActivity.class));
        // The server stored the same token during login.
        assertEquals(token, servers.tokenOf("kim@example.com"));
    }
}
