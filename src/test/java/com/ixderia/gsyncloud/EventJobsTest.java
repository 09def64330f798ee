/*
 * Runs the app's event screens end to end: it seeds the data server with sample JPEGs and a
 * gps.txt for today, logs in through the status screen, and checks what the event list, the event
 * detail, enlarge-and-save and my-location flows show. The Gazetteer shadow replaces Geocoder for
 * the whole class, so each address depends only on the coordinates in gps.txt. The helpers run in
 * a fixed order: uploads first, then openEventList, which loads whatever the server holds at that
 * moment, then openEvent. The last test calls EVENT_HISTORY directly and opens no screen.
 */
package com.ixderia.gsyncloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Event list, event detail, enlarge and save, my location. */
@Config(shadows = EventJobsTest.Gazetteer.class)
public class EventJobsTest extends AppTest {
    /**
     * SEOUL and YEOUIDO are the address lines the geocoder shadow returns, so list rows and event
     * titles are compared against these constants.
     */
    static final String SN = "SN0001", SEOUL = "110 Sejong-daero, Seoul", YEOUIDO = "1 Yeoui-dong, Seoul";
    /**
     * Captured once when the test instance is built; today (yyyyMMdd) names both the server files
     * and the downloaded files.
     */
    final Calendar now = Calendar.getInstance();
    final String today = new SimpleDateFormat("yyyyMMdd").format(now.getTime());
    /**
     * Calendar.MONTH counts from zero, so January is 0 and the +1 gives the calendar month that
     * history lookups take.
     */
    final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);

    /** The host's geocoder: the two places the sample gps.txt names, nothing (null) elsewhere; like a phone's, it refuses coordinates out of range. */
    @Implements(Geocoder.class)
    public static class Gazetteer {
        /**
         * Replaces Geocoder.getFromLocation inside the Robolectric sandbox; max is ignored and at
         * most one address is returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The gps.txt row with latitude -95 reaches this throw, so the app has to survive a
            // failing lookup.
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) throw new IllegalArgumentException("out of range");
            List<Address> found = new ArrayList<>();
            // Locale.US keeps a dot as the decimal separator, and rounding to four places lets
            // gps.txt values match: 37.566500,126.978000 becomes "37.5665,126.9780" and resolves
            // to SEOUL.
            String at = String.format(Locale.US, "%.4f,%.4f", lat, lng);
            String name = at.equals("37.5665,126.9780") ? SEOUL : at.equals("37.5512,126.9882") ? YEOUIDO : null;
            if (name != null) {
                Address a = new Address(Locale.US);
                a.setAddressLine(0, name);
                found.add(a);
            }
            // An unknown place gives null rather than an empty list, and the list test's row for
            // "nowhere the geocoder knows" depends on that.
            return found.isEmpty() ? null : found;
        }
    }

    /** Define's folders are fixed once per sandbox, so files of an earlier test are cleared. */
    @Before
    public void clearFolders() {
        // Downloads land in AWS_GET_PATH and gallery saves in DCIM_GSynCloud; without this,
        // fetched() and the saved-file checks could match files left by an earlier test.
        delete(new File(Define.AWS_GET_PATH));
        delete(new File(Define.DCIM_GSynCloud));
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) delete(c);
        f.delete();
    }

    /** Today's uploads of SN: sample JPEGs renamed to "hhmmss_CH_EV", and the sample gps.txt. */
    private void uploads(String... events) throws Exception {
        File sample = new File("stubs/data/DEMO00000001/2024/01/15");
        // served("") names a file inside today's server folder (dataDir/SN/yyyy/MM/dd), so its
        // parent is the day folder to create.
        File day = served("").getParentFile();
        day.mkdirs();
        // Files.copy without options throws if the target already exists, so uploads can run only
        // once per test.
        Files.copy(new File(sample, "gps.txt").toPath(), new File(day, "gps.txt").toPath());
        // Names that contain "_01_" (the rear channel) get the sample rear JPEG and all others get
        // the front one, so "093012_02_02" is served the front sample's bytes.
        for (String e : events)
            Files.copy(new File(sample, "DEMO00000001_20240115_093012_" + (e.contains("_01_") ? "01" : "00") + "_02.jpg").toPath(),
                    served(e).toPath());
    }

    /** Status screen, btn_drive_info, "image": the event list of today once loaded. */
    private EventListActivity openEventList() {
        StatusActivity status = openStatus("kim@example.com", SN, "12ga3456");
        // The drive-info button is tapped only after the data socket reports it is connected.
        waitFor(() -> DataManager.getInstance().getManagerSocket().isConnected_data());
        click(status, R.id.btn_drive_info);
        // The video_msg dialog has to be confirmed before EventListActivity starts.
        assertDialog(R.string.video_msg);
        clickOk();
        EventListActivity list = next(status, EventListActivity.class);
        // The list counts as loaded once the loading dialog closes.
        waitFor(() -> !dialog().isShowing());
        return list;
    }

    /**
     * Asks the adapter for a freshly inflated row (convertView null) instead of a laid-out child,
     * so any position works even if it is off screen.
     */
    private static View row(EventListActivity list, int i) {
        ListView rows = list.findViewById(R.id.event_list);
        return rows.getAdapter().getView(i, null, rows);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps row i of the list and returns the event screen once its front image is downloaded. */
    private static EventActivity openEvent(EventListActivity list, int i) {
        ListView rows = list.findViewById(R.id.event_list);
        rows.performItemClick(row(list, i), i, i);
        EventActivity event = next(list, EventActivity.class);
        // && binds tighter than ||: ready means either the map's info window exists or the image
        // panel is already shown.
        waitFor(() -> event.mMap != null && event.mMap.getInfoWindow() != null || event.findViewById(R.id.event_img_view).isShown());
        return event;
    }

    /** The OK dialog still showing under later loading dialogs. */
    private static android.app.Dialog okDialog() {
        // Several dialogs can be showing at once, so it returns the first still-showing one with
        // an ok_msg view, or null.
        for (android.app.Dialog dl : ShadowDialog.getShownDialogs())
            if (dl.isShowing() && dl.findViewById(R.id.ok_msg) != null) return dl;
        return null;
    }

    private File downloaded(String event) {
        // AWS_GET_PATH is joined without a separator, giving for example
        // SN0001_yyyyMMdd_093012_00_02.jpg under that folder.
        return new File(Define.AWS_GET_PATH + SN + "_" + today + "_" + event + ".jpg");
    }

    private File served(String event) {
        // Splits today into year, month and day folders, the layout the data server is read from.
        return new File(servers.dataDir, SN + "/" + today.substring(0, 4) + "/" + today.substring(4, 6) + "/" + today.substring(6) + "/" + SN + "_" + today + "_" + event + ".jpg");
    }

    private boolean fetched(String event) {
        // Equal length counts as fully downloaded: a missing file has length 0 and a file still
        // being written is shorter.
        return downloaded(event).length() == served(event).length();
    }

    @Test
    public void eventListShowsTheDayFromTheDataServer() throws Exception {
        // Nine files give six rows: the two channels of 09:30:12 make one event, and codes 00 and
        // 09 are dropped. Rows follow time order.
        uploads("093012_00_02", "093012_01_02", "100000_00_00", "110000_00_09", "120000_00_04", "141500_00_03",
                "130000_00_02", "131500_00_02", "133000_00_02");
        // Appended "hhmmss;lat,lng" lines give three failure cases: an empty latitude, latitude
        // -95 (the geocoder throws), and a valid point the geocoder does not know (null).
        Files.writeString(new File(served("").getParentFile(), "gps.txt").toPath(),
                "130000;,126.978000\n131500;-95.000000,126.900000\n133000;36.000000,127.000000\n", StandardOpenOption.APPEND);
        EventListActivity list = openEventList();

        ListView rows = list.findViewById(R.id.event_list);
        assertEquals(6, rows.getAdapter().getCount());    // codes 00 and 09 are left out
        assertEquals(SEOUL, text(row(list, 0), R.id.menu_title));
        // The subtitle is "label - hh:mm:ss"; code 02 shows as Impact and 04 as Sudden stop.
        assertEquals("Impact - 09:30:12", text(row(list, 0), R.id.menu_subtitle));
        assertEquals(app.getString(R.string.event_wrong), text(row(list, 1), R.id.menu_title));    // no GPS for 12:00:00
        assertEquals("Sudden stop - 12:00:00", text(row(list, 1), R.id.menu_subtitle));
        for (int i = 2; i <= 4; i++)    // no latitude, latitude out of range, nowhere the geocoder knows
            assertEquals(app.getString(R.string.event_wrong), text(row(list, i), R.id.menu_title));
        assertEquals(YEOUIDO, text(row(list, 5), R.id.menu_title));
        assertEquals(View.GONE, list.findViewById(R.id.event_list_none_view).getVisibility());
        // Date tab 7 is today, labelled MM/dd.
        assertEquals(today.substring(4, 6) + "/" + today.substring(6), text(list, R.id.txt_event_list_date_7));

        // The history is kept in the DataManager singleton, so the list's loads can be read back
        // here.
        EventListActivity.EVENT_HISTORY history = DataManager.getInstance().get_event_history();
        assertEquals(6, history.getCarDayEventCount(SN, y, m, d));
        // Field index 2 of an event row holds its address; the history test reads the time at
        // index 0.
        assertEquals(SEOUL, history.getCarDayEventMode(SN, 0, 2, y, m, d));

        // Tab 6 is the day before today.
        click(list, R.id.btn_event_list_date_6);    // yesterday: nothing uploaded
        waitFor(() -> list.findViewById(R.id.event_list_none_view).getVisibility() == View.VISIBLE && !dialog().isShowing());
        assertEquals(app.getString(R.string.popup_none), text(list, R.id.txt_event_list_none));
        tap(list, R.id.event_list_none_view);    // it takes the tap; today's rows lie under it
        // Tapping the none view started no activity.
        assertEquals(null, shadowOf(list).peekNextStartedActivity());

        click(list, R.id.btn_event_list_date_7);    // today again: its stored events are replaced, not added again
        waitFor(() -> list.findViewById(R.id.event_list_none_view).getVisibility() == View.GONE && !dialog().isShowing());
        // Reloading the same day overwrites its stored events, so the count stays 6 instead of 12.
        assertEquals(6, history.getCarDayEventCount(SN, y, m, d));
    }

    @Test
    public void eventDetailShowsImagesUpToMaxChannels() throws Exception {
        // channels=3 sets how many image slots the detail screen fills: front, rear and 3ch.
        device(SN, "channels=3\n");
        // Rows become 09:30:12 (three channels), 10:00:00 (rear only) and 14:15:00 (front only),
        // at indices 0, 1 and 2.
        uploads("093012_00_02", "093012_01_02", "093012_02_02", "100000_01_02", "141500_00_03");
        EventListActivity list = openEventList();
        EventActivity event = openEvent(list, 0);

        // Uses the most recently added marker.
        Marker marker = event.mMap.getMarkers().get(event.mMap.getMarkers().size() - 1);
        assertEquals(37.5665, marker.getPosition().latitude, 0);
        assertEquals(126.978, marker.getPosition().longitude, 0);
        // Code 02 is drawn with the impact icon.
        assertEquals(R.drawable.icon_impact, marker.getIcon().getResourceId());
        assertEquals(SEOUL, text(event, R.id.txt_event_address));
        assertEquals("Impact - 09:30:12", text(event, R.id.txt_event_date));
        // Byte-for-byte check that the front image downloaded intact.
        assertArrayEquals(Files.readAllBytes(served("093012_00_02").toPath()), Files.readAllBytes(downloaded("093012_00_02").toPath()));
        View window = event.mMap.getInfoWindow();
        assertEquals(View.GONE, window.findViewById(R.id.googlemap_thumbnail_none).getVisibility());
        assertNotNull(((ImageView) window.findViewById(R.id.googlemap_thumbnail)).getDrawable());

        // Waits until the 3ch file is fully downloaded before the panel opens, so its slot is
        // filled.
        waitFor(() -> fetched("093012_02_02"));
        window.performClick();
        idle();
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_img_view).getVisibility());
        for (int id : new int[]{R.id.event_img_front_none_view, R.id.event_img_rear_none_view, R.id.event_img_3ch_none_view})
            assertEquals(View.GONE, event.findViewById(id).getVisibility());
        // The 4ch slot is INVISIBLE rather than GONE when the device reports three channels.
        assertEquals(View.INVISIBLE, event.findViewById(R.id.event_img_4ch_view).getVisibility());
        assertEquals(downloaded("093012_02_02").getPath(), DataManager.getInstance().get_3ch_file_path());
        // Glide stores its Request as the view's tag, so a tag of that type shows a load was
        // started into the rear view.
        assertTrue(event.findViewById(R.id.img_event_rear).getTag() instanceof com.bumptech.glide.request.Request);

        // 10:00:00 has no front image: no slot keeps the images of 09:30:12
        event.finish();
        EventActivity frontless = openEvent(list, 1);
        for (int id : new int[]{R.id.event_img_front_none_view, R.id.event_img_rear_none_view, R.id.event_img_3ch_none_view})
            assertEquals(View.VISIBLE, frontless.findViewById(id).getVisibility());

        // 14:15:00 has only its front image: the rear and 3ch slots show their none views
        frontless.finish();
        EventActivity second = openEvent(list, 2);
        // openEvent may return on the info window alone, so this also waits for the image panel.
        waitFor(() -> second.findViewById(R.id.event_img_view).isShown());
        assertEquals(View.GONE, second.findViewById(R.id.event_img_front_none_view).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.event_img_rear_none_view).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.event_img_3ch_none_view).getVisibility());
    }

    @Test
    public void imageEnlargesAndSavesToGallery() throws Exception {
        uploads("093012_00_02", "093012_01_02");
        EventActivity event = openEvent(openEventList(), 0);
        // The rear image must be fully on disk before the panel opens.
        waitFor(() -> fetched("093012_01_02"));
        event.mMap.getInfoWindow().performClick();
        idle();

        // Tapping the front image opens the enlarge overlay with the front title.
        click(event, R.id.img_event_front_view);
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_img_expansion_view).getVisibility());
        assertEquals(app.getString(R.string.event_img_front), text(event, R.id.txt_event_title));
        click(event, R.id.btn_event_close);
        assertEquals(View.GONE, event.findViewById(R.id.event_img_expansion_view).getVisibility());

        click(event, R.id.btn_event_img_front_save);
        // The dialog shows the gallery folder, a newline, then the saved message.
        assertEquals(Define.DCIM_GSynCloud + "\n" + app.getString(R.string.event_img_save_msg), dialogMessage());
        // The saved name prefixes the serial again, e.g. SN0001_SN0001_yyyyMMdd_093012_00_02.jpg.
        File saved = new File(Define.DCIM_GSynCloud, SN + "_" + downloaded("093012_00_02").getName());
        assertArrayEquals(Files.readAllBytes(downloaded("093012_00_02").toPath()), Files.readAllBytes(saved.toPath()));
        clickOk();

        // With the rear download gone, saving the rear image has to fail.
        downloaded("093012_01_02").delete();
        click(event, R.id.btn_event_img_rear_save);
        assertDialog(R.string.event_img_save_fail);
    }

    @Test
    public void myLocationMovesTheCameraToTheDeviceFix() throws Exception {
        uploads("120000_00_04");    // no GPS for this event
        EventListActivity list = openEventList();
        EventActivity event = openEvent(list, 0);
        // The location-wrong OK dialog stays under later loading dialogs, so it is found by its
        // ok_msg view.
        android.app.Dialog gps = okDialog();
        assertEquals(app.getString(R.string.popup_location_wrong_msg), text(gps.getWindow().getDecorView(), R.id.ok_msg));
        assertEquals(app.getString(R.string.event_wrong), text(event, R.id.txt_event_address));
        gps.findViewById(R.id.ok_btn_ok).performClick();

        LocationManager lm = app.getSystemService(LocationManager.class);
        // Listeners are snapshotted before the tap, so the one the button registers is found by
        // difference.
        List<LocationListener> asked = new ArrayList<>(shadowOf(lm).getRequestLocationUpdateListeners());
        click(event, R.id.btn_mylocation);
        List<LocationListener> now = new ArrayList<>(shadowOf(lm).getRequestLocationUpdateListeners());
        now.removeAll(asked);
        now.get(0).onLocationChanged((Location) null);    // no fix and none known
        // A null location with no last known fix produces this toast.
        assertEquals(app.getString(R.string.popup_location_wrong_msg_2), ShadowToast.getTextOfLatestToast());

        click(event, R.id.btn_mylocation);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.1796);
        fix.setLongitude(129.0756);
        // simulateLocation delivers the fix to every registered listener, including the one from
        // the second tap.
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertEquals(35.1796, event.mMap.getCameraPosition().target.latitude, 0);
        assertEquals(129.0756, event.mMap.getCameraPosition().target.longitude, 0);
        // The camera centres on the fix at zoom 15.
        assertEquals(15f, event.mMap.getCameraPosition().zoom, 0);

        // With both location permissions denied the event screen says so, and OK closes it.
        event.finish();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((ListView) list.findViewById(R.id.event_list)).performItemClick(row(list, 0), 0, 0);
        EventActivity denied = next(list, EventActivity.class);
        assertDialog(R.string.popup_location_denied_msg);
        clickOk();
        assertTrue(denied.isFinishing());
    }

    @Test
    public void historyKeepsDaysApartAndDropsTheWeekOld() {
        EventListActivity.EVENT_HISTORY h = new EventListActivity.EVENT_HISTORY();
        h.setCarEventData(SN, 2024, 1, 29, "10:00:00", "02", "a", "1,2");
        h.setCarEventData(SN, 2024, 1, 30, "10:00:00", "02", "a", "1,2");
        // Stored under the lowercase serial but read back under SN, so serial lookups ignore case.
        h.setCarEventData("sn0001", 2024, 2, 1, "11:00:00", "03", "b", "1,2");
        // Each day keeps its own list: one event on the second day, not two.
        assertEquals(1, h.getCarDayEventCount(SN, 2024, 1, 30));
        assertEquals("11:00:00", h.getCarDayEventMode(SN, 0, 0, 2024, 2, 1));

        // Days seven or more days before the given day are dropped; six days before is kept.
        h.autoCarDeleteNoSerial(2024, 2, 5);    // a week after Jan 29
        assertEquals(0, h.getCarDayEventCount(SN, 2024, 1, 29));
        assertEquals(1, h.getCarDayEventCount(SN, 2024, 1, 30));
        assertEquals(1, h.getCarDayEventCount(SN, 2024, 2, 1));
        // A history that never loaded a day returns -1, not 0, so "not loaded" differs from "no
        // events".
        assertEquals(-1, new EventListActivity.EVENT_HISTORY().getCarDayEventCount(SN, 2024, 2, 1));
    }
}
