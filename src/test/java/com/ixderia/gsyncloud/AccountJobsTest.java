package com.ixderia.gsyncloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/** J1 start and J2 log in. */
public class AccountJobsTest extends AppTest {

    @Test
    public void startMakesChannelAndOpensLogin() {
        LoginActivity login = launch();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("channel_id"));
        assertTrue(DataManager.getInstance().getDeviceWidth() > 0);
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void startWithoutPermissionsAsksForThem() {
        // Robolectric grants what the manifest requests; a permission the package doesn't hold is left out.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET};
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        later(1500);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(intro).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void logInReadsCarsAndModels() throws Exception {
        device("SN0001", "channels=3\nch1=Front\nch2=Rear\nch3=Cabin\nmodel=DC3\n");
        StatusActivity status = openStatus("kim@example.com", "SN0001", "12ga3456");
        ArrayAdapters.CarInfo car = DataManager.getInstance().getCarInfoArrayList().get(0);
        assertEquals("12ga3456", car.get_plate_num());
        assertEquals(3, car.get_max_ch());
        assertEquals("Cabin", car.get_name3());
        assertTrue(DataManager.getInstance().get_auto_login());
    }
}
