/*
 * Shows where the currently selected car is on a Google map. It polls the server for car status,
 * opens a live-view WebView and shows a settings overlay over the main layout. Each server request
 * follows the same path: a click calls serverLoading, which shows a loading dialog and creates
 * serverHandler. A worker Thread then calls the socket from DataManager and posts a Message whose
 * arg1 is one of the CMD_ codes, and the handler acts on it on the main thread. Status polling
 * runs in a separate loop: statusHandler ticks every 10000 ms, starts a Status thread, and that
 * thread posts CMD_GET_STATUS back so the map is redrawn. The DataManager singleton holds the car
 * list and the selected index, which both the main thread and the worker threads read. onPause and
 * finish clear and null both handlers, and the threads check for null before they post.
 */
package com.ixderia.gsyncloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixderia.gsyncloud.ArrayAdapters.CarInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementing OnMapReadyCallback lets onResume pass this activity to getMapAsync, and the map
 * then arrives in onMapReady. onMapReady is also called directly when the one-shot location fix
 * comes in.
 */
public class StatusActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Process-wide state shared with the worker threads below: the car list, the selected car
     * index, the user credentials, the socket and the last live-view reply.
     */
    private DataManager dataManager = DataManager.getInstance();
    private Context context;
    /**
     * Recreated by every serverLoading call and set to null in onPause and finish. Worker threads
     * read this field when they post, so a reply that arrives after it was cleared is dropped.
     */
    private Handler serverHandler = null;                   // 서버와의 통신을 위한 핸들러
    /**
     * Drives the 10-second status poll. It is recreated in each onResume because onPause removes
     * its messages and sets it to null.
     */
    private Handler statusHandler = null;
    /**
     * Stays null until onPause/onResume has delivered the map through onMapReady.
     * makeGoogleMapData dereferences it without a check, so a status reply must not be handled
     * before the map is ready.
     */
    GoogleMap mMap;
    /**
     * makeGoogleMapData reuses this object, while onMapReady replaces it with a fresh one. If a
     * car status is neither "0" nor "1", the marker keeps the position and icon that were last
     * set.
     */
    MarkerOptions markerOptions = new MarkerOptions();
    /**
     * True while the settings overlay is attached. While it is open, poll ticks skip the status
     * request and a back press closes the overlay first.
     */
    private boolean b_settings_on;
    /**
     * True while the live-view WebView is shown. It changes what btn_register_device and the back
     * button do.
     */
    private boolean b_webview_on;
    private WebView webView;
    private View status_settings;
    private Button btn_settings_close;
    private TextView txt_user_name;
    private TextView txt_user_email;

    /**
     * Time in milliseconds of the last back press that only showed the toast. A second press
     * within 2000 ms of it finishes the activity.
     */
    private long backpress_time;

    // layout - 실시간 지도, 운행정보 레이아웃, GPS 장착차량 스피너, 설정버튼
    private LinearLayout btn_live;
    private LinearLayout btn_drive_info;
    private Spinner status_plate_num_spinner;
    private Button btn_settings;

    private Button btn_register_device;
    private TextView txt_status_live_sub;
    private TextView txt_status_drive_info_sub;
    Handler spinner_handler;
    /**
     * Set by onActivityResult after RESULT_LOGIN so that the next status reply rebuilds the
     * spinner from the refreshed car list. makeCarSpinner clears it again.
     */
    private boolean b_spinner_load;

    private LocationManager locationManager;
    /**
     * Starting map coordinates, used until a location fix arrives or the selected car reports a
     * usable GPS string.
     */
    private double gps_cur_latitude = 51.29983;
    private double gps_cur_longitude = -2.404405;
    private Dialog custom_loading_Dialog;
    private Dialog custom_Dialog;
    /**
     * Passed to initLocalConnector. Every arg1 branch is empty and it returns false, so
     * local-connector messages have no effect on this screen.
     */
    Handler lc_handler;

    // For ServerHandler
    private final int CMD_SERVER_CONNECTION_ERROR = 0;
    private final int CMD_SERVER_CONNECTION_ERROR_RECONNECT = 1;
    private final int CMD_GET_SETTINGS_INFO = 2;
    private final int CMD_GET_SETTINGS_INFO_FAIL = 3;
    private final int CMD_SET_SETTINGS_INFO = 4;
    private final int CMD_SET_SETTINGS_INFO_FAIL = 5;
    private final int CMD_LOGOUT = 6;
    private final int CMD_LOGOUT_FAIL = 7;
    private final int CMD_GET_LIVE_IP_PORT = 8;
    private final int CMD_GET_STATUS = 9;
    private final int CMD_CUSTOMER_DEL = 10;
    private final int CMD_CUSTOMER_DEL_FAIL = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        context = this;

        // Keeps the screen on for as long as this window is visible, so the map and the live view
        // are not interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        b_settings_on = false;
        b_webview_on = false;
        b_spinner_load = false;
        backpress_time = 0;

        // Selects the first car by default. A push message below may override this with a matching
        // car.
        dataManager.set_selected_car_idx(0);

        // push message
        String push_message = getIntent().getStringExtra("push_data");
        if (push_message != null) {
            // The push extra is read as "key=value;key=value" with the serial number ending at the
            // first CRLF. For example "p=AB12;s=X1\r\nrest" gives plate_num "AB12" and sn "X1". A
            // car is selected only if both serial and plate match, ignoring case. If several cars
            // match, the last one wins.
            String plate_num = push_message.split(";")[0].split("=")[1];
            String sn = push_message.split(";")[1].split("=")[1].split("\r\n")[0];
            for (int i = 0; i < dataManager.getCarInfoArrayList().size(); i++) {
                if (dataManager.getCarInfoArrayList().get(i).get_sn().equalsIgnoreCase(sn)) {
                    if (dataManager.getCarInfoArrayList().get(i).get_plate_num().equalsIgnoreCase(plate_num)) {
                        dataManager.set_selected_car_idx(i);
                    }
                }
            }
        }

        loadResources();
        setListener();
        makeCarSpinner();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no permission
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg));
            return;
        }

        // Asks the network provider for updates with no minimum time and a 1 m minimum distance.
        // The listener removes itself on the first callback, so in effect it takes one fix.
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0,
                1,
                new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        locationManager.removeUpdates(this);
                        if (location == null) {
                            // Falls back to the most accurate last known fix across the enabled
                            // providers. If none exists, the previous coordinates are kept.
                            location = getLastKnownLocation();
                            if (location != null) {
                                gps_cur_latitude = location.getLatitude();
                                gps_cur_longitude = location.getLongitude();
                            }
                        } else {
                            gps_cur_latitude = location.getLatitude();
                            gps_cur_longitude = location.getLongitude();
                        }

                        if (mMap != null) {
                            // Redraws with the new coordinates if the map is already available.
                            // onMapReady still replaces them with the car's own GPS when that
                            // string is usable, so the device fix only positions the map when the
                            // car has no valid GPS.
                            onMapReady(mMap);
                        }
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                    public void onProviderEnabled(String provider) {}

                    public void onProviderDisabled(String provider) {}
                });

        // webView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        String url = "https://www.live-viewer.example/mLiveEx.html";
        // The page is loaded once here and kept for later. btn_live makes the WebView visible and
        // a back press hides it with GONE again.
        webView.loadUrl(url);

        // 로컬 연결 핸들러
        lc_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                }
                else if (msg.arg1 == 1) {
                }
                else if (msg.arg1 == 2) {
                }
                else if (msg.arg1 == 3) {
                }
                else if (msg.arg1 == 4) {
                }
                else if (msg.arg1 == 5) {
                }
                else if (msg.arg1 == 6) {
                }
                else if (msg.arg1 == 7) {
                }
                else if (msg.arg1 == 8) {
                }
                return false;
            }
        });

        // init local connect
        dataManager.initLocalConnector(lc_handler, dataManager.get_user_email(), dataManager.get_user_pwd());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause paused the live view.
        webView.onResume();

        statusHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // CMD_GET_STATUS is posted by a finished Status thread. The spinner is rebuilt
                // only after a login result, and the map is then redrawn for the selected car.
                if (msg.arg1 == CMD_GET_STATUS) {
                    if (b_spinner_load) {
                        makeCarSpinner();
                    }

                    makeGoogleMapData();
                }
                else {
                    if (!b_settings_on) {
                        makeStatusGoogleMapData();
                    }
                    statusHandler.sendEmptyMessageDelayed(0, 10000);
                }
                return false;
            }
        });
        statusHandler.sendEmptyMessageDelayed(0, 10000);

        // Restores the click targets that the settings overlay may have disabled before the
        // activity was paused.
        btn_live.setClickable(true);
        btn_drive_info.setClickable(true);

        // Get a handle to the Map Fragment
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        webView.onPause();

        dataManager.saveInstanceData(context);

        if(custom_Dialog != null){
            custom_Dialog.dismiss();
        }

        if(custom_loading_Dialog != null) {
            custom_loading_Dialog.dismiss();
        }

        if(serverHandler != null) {
            serverHandler.removeCallbacksAndMessages(null);
            serverHandler = null;
        }

        if(statusHandler != null) {
            statusHandler.removeCallbacksAndMessages(null);
            statusHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Every exit path goes through this override: the double back press, logout, customer deletion
     * and the finishing results in onActivityResult. It also logs the session out locally by
     * clearing the login flag and disconnecting the shared socket, and it stops both handlers the
     * same way onPause does.
     */
    public void finish() {
        super.finish();
        dataManager.setIsLogin(false);
        ManagerSocket managerSocket = dataManager.getManagerSocket();
        managerSocket.disconnect();
        dataManager.saveInstanceData(context);

        if(serverHandler != null) {
            serverHandler.removeCallbacksAndMessages(null);
            serverHandler = null;
        }

        if(statusHandler != null) {
            statusHandler.removeCallbacksAndMessages(null);
            statusHandler = null;
        }
    }

    /**
     * Every startActivityForResult call in this class uses request code 0, so all child screens
     * report here. A login-mode or logout result closes this screen. A login result marks the
     * spinner for rebuilding on the next status reply.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Define.RESULT_APP_FINISH) {

            }
            else if (resultCode == Define.RESULT_LOGIN_MODE) {
                this.finish();
            }
            else if (resultCode == Define.RESULT_SIGNUP_SUCCESS) {

            }
            else if (resultCode == Define.RESULT_LOGOUT) {
                this.finish();
            }
            else if (resultCode == Define.RESULT_LOGIN) {
                b_spinner_load = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        long current_time = System.currentTimeMillis();
        if (b_settings_on) {
            loadStatusSettings(false);
        }
        else if(b_webview_on) {
            btn_register_device.setBackgroundResource(R.drawable.btn_register_device_selector);
            // Lets the page shut its stream down through its auto_closed function before the view
            // is hidden. The button background goes back from the reload icon to the register
            // icon.
            webView.loadUrl("javascript:auto_closed()");
            b_webview_on = false;
            findViewById(R.id.webview).setVisibility(View.GONE);
        }
        else if (current_time - backpress_time > 2000) {
            backpress_time = current_time;
            Toast.makeText(context, getString(R.string.toast_back), Toast.LENGTH_SHORT).show();
        }
        else {
            setResult(Define.RESULT_APP_FINISH);
            finish();
        }
    }

    // GPS service ve Google map등록
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // 위치 권한 확인
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no permission
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg));
            return;
        }
        mMap.setMyLocationEnabled(true);
        // The my-location button is hidden on the first draw; makeGoogleMapData turns it on for
        // later redraws.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // NUll check & GPS
        if (!bNullGPS(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_gps())) {
            // The car GPS string is "lat,lng". For example "12.5,45.25" gives latitude 12.5 and
            // longitude 45.25. An unusable string leaves the device or default coordinates in
            // place.
            gps_cur_latitude = Double.parseDouble(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_gps().split(",")[0]);
            gps_cur_longitude = Double.parseDouble(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_gps().split(",")[1]);
        }

        String status = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_status();

        LatLng gps_cur = new LatLng(gps_cur_latitude, gps_cur_longitude);

        markerOptions = new MarkerOptions();

        // Status "0" gets the offline icon and text and "1" the online ones. For any other value,
        // the fresh MarkerOptions gets no position or icon here.
        if (status.equalsIgnoreCase("0")) {
            txt_status_live_sub.setText(getString(R.string.status_bb_power_off));
            markerOptions.position(gps_cur).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_gps_offline));
        }
        else if (status.equalsIgnoreCase("1")) {
            txt_status_live_sub.setText(getString(R.string.status_bb_power_on));
            markerOptions.position(gps_cur).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_gps_online));
        }

        mMap.addMarker(markerOptions);

        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Zoom level 15 is used on every redraw, so the camera jumps back to the car even if the
        // user has moved the map.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gps_cur, 15));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    // GPS status 받기
    private Location getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no permission
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg));
            return null;
        }

        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    private void loadResources() {
        // These lookups must run before setListener and before any WebView use; until then the
        // fields are null.
        btn_live = (LinearLayout) findViewById(R.id.btn_live);
        btn_drive_info = (LinearLayout) findViewById(R.id.btn_drive_info);
        status_plate_num_spinner = (Spinner) findViewById(R.id.status_plate_num_spinner);
        btn_settings = (Button) findViewById(R.id.btn_settings);
        btn_register_device = (Button) findViewById(R.id.btn_register_device);
        txt_status_live_sub = (TextView) findViewById(R.id.txt_status_live_sub);
        txt_status_drive_info_sub = (TextView) findViewById(R.id.txt_status_drive_info_sub);
        webView = (WebView)findViewById(R.id.webview);
    }

    private void setListener() {
        btn_live.setOnClickListener(new View.OnClickListener() {
            // A car with status "0" cannot stream, so only a dialog appears. Otherwise the WebView
            // is shown at once and GetLiveIpPort runs, and its reply arrives at serverHandler as
            // CMD_GET_LIVE_IP_PORT.
            public void onClick(View view) {
                if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_status().equalsIgnoreCase("0")) {
                    OkDialog(getString(R.string.status_live_title), getString(R.string.status_bb_power_off_msg));
                }
                else {
                    b_webview_on = true;
                    findViewById(R.id.webview).setVisibility(View.VISIBLE);
                    serverLoading();
                    new GetLiveIpPort().start();    // 스마트폰을 위한 ip port 요청
                }
            }
        });

        btn_drive_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens a two-choice dialog whose buttons lead to VideoListActivity or
                // EventListActivity.
                OkCancelDialog(getString(R.string.video_title), getString(R.string.video_msg), "video");
            }
        });

        btn_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Fetches the settings first. The overlay opens only when serverHandler receives
                // CMD_GET_SETTINGS_INFO; on failure a dialog appears instead.
                serverLoading();
                new SettingsInfo().start();
            }
        });

        btn_register_device.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The same button has two jobs: while the live view is shown it calls the page's
                // rotate(0), and otherwise it opens device registration under request code 0.
                if (b_webview_on) {
                    webView.loadUrl("javascript:rotate(0)");
                }
                else {
                    Intent intent = new Intent(context, RegisterDeviceActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Returns true when the GPS text cannot be used: "(null)", empty, or not exactly two
     * comma-separated parts. For example "1.5,2.5" gives false, while "1.5" and "1,2,3" give true.
     * It does not check that the parts are numbers, and callers pass them straight to
     * Double.parseDouble.
     */
    private boolean bNullGPS(String strGPS) {
        boolean ret = true;         // null true, not null false
        if (strGPS.equalsIgnoreCase("(null)") ||
                strGPS.equalsIgnoreCase("") ||
                strGPS.length() == 0 ||
                !(strGPS.split(",").length == 2)
                )
        {
            ret = true;
        }
        else {
            ret = false;
        }

        return ret;
    }

    // put data into car select spinner
    private void makeCarSpinner() {
        // Cleared first so that a rebuild is done once per login result, not on every status
        // reply.
        b_spinner_load = false;
        ArrayList<String> data_plate_num = new ArrayList<String>();

        // Plates are added in car-list order, so a spinner position equals the index into the car
        // list.
        for (int i = 0; i < dataManager.getCarInfoArrayList().size(); i++) {
            data_plate_num.add(dataManager.getCarInfoArrayList().get(i).get_plate_num());
        }

        // The custom adapter reports a choice through this handler with the position in arg1. That
        // position becomes the selected car index and the map is redrawn at once. The spinner's
        // own OnItemSelectedListener below is left empty.
        spinner_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int mPosition = msg.arg1;
                dataManager.set_selected_car_idx(mPosition);
                makeGoogleMapData();

                return false;
            }
        });

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, data_plate_num);
        // Sets the adapter's initial selection to the current car, so a rebuild after a login
        // keeps the same car highlighted.
        adapter.setSelected(dataManager.get_selected_car_idx());
        adapter.setListener(spinner_handler);
        status_plate_num_spinner.setAdapter(adapter);
        status_plate_num_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long l) {
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }

    private void makeStatusGoogleMapData() {
        // Called from each poll tick. It runs the request off the main thread, and the result
        // returns through statusHandler.
        new Status().start();
    }

    /**
     * Needs mMap from onMapReady. The map is cleared first so only one car marker remains. Invalid
     * GPS shows a dialog and keeps the previous coordinates. The location layer needs a location
     * permission, which onMapReady may have found denied.
     */
    private void makeGoogleMapData() {
        // Clearing removes the previous marker before the new one is added, so one car marker
        // stays on the map.
        mMap.clear();

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        // Unlike onMapReady, this turns the my-location button on, so it appears after the first
        // status refresh or spinner change.
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // NUll check & GPS
        if (bNullGPS(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_gps())) {
            OkDialog(getString(R.string.popup_location_wrong_title), getString(R.string.popup_location_wrong_msg_2));
        }
        else {
            gps_cur_latitude = Double.parseDouble(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_gps().split(",")[0]);
            gps_cur_longitude = Double.parseDouble(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_gps().split(",")[1]);
        }

        String status = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_car_status();

        LatLng gps_cur = new LatLng(gps_cur_latitude, gps_cur_longitude);

        // markerOptions is the field that onMapReady or the last redraw left behind. A status
        // other than "0" or "1" therefore draws the marker again with the old position and icon.
        if (status.equalsIgnoreCase("0")) {
            txt_status_live_sub.setText(getString(R.string.status_bb_power_off));
            markerOptions.position(gps_cur).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_gps_offline));
        }
        else if (status.equalsIgnoreCase("1")) {
            txt_status_live_sub.setText(getString(R.string.status_bb_power_on));
            markerOptions.position(gps_cur).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_gps_online));
        }

        mMap.addMarker(markerOptions);

        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gps_cur, 15));
    }

    private void loadStatusSettings(boolean is_open) {
        // Opening inflates the overlay and adds it on top of the content view. It then dims and
        // disables every main control, so only the overlay can be used.
        if (is_open) {
            b_settings_on = true;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            status_settings = inflater.inflate(R.layout.status_settings, null);
            addContentView(status_settings, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            btn_settings.setClickable(false);
            btn_register_device.setAlpha(0.5f);
            btn_register_device.setClickable(false);
            btn_live.setAlpha(0.5f);
            btn_live.setClickable(false);
            btn_drive_info.setAlpha(0.5f);
            btn_drive_info.setClickable(false);
            status_plate_num_spinner.setEnabled(false);

            // Resources must be looked up before the table is filled, because
            // loadStatusSettingsTable writes into txt_user_name and txt_user_email.
            loadStatusSettingsResources();
            loadStatusSettingsTable();
        }
        else {
            // Closing expects the overlay to have been opened, since status_settings is null until
            // the first open. It removes the overlay from its parent and undoes every change made
            // on opening.
            b_settings_on = false;
            ((ViewManager) status_settings.getParent()).removeView(status_settings);
            btn_settings.setClickable(true);
            btn_register_device.setAlpha(1.0f);
            btn_register_device.setClickable(true);
            btn_live.setAlpha(1.0f);
            btn_live.setClickable(true);
            btn_drive_info.setAlpha(1.0f);
            btn_drive_info.setClickable(true);
            status_plate_num_spinner.setEnabled(true);
        }
    }

    private void loadStatusSettingsResources() {
        // 고객 이름, 이메일
        txt_user_name = (TextView) status_settings.findViewById(R.id.txt_user_name);
        txt_user_email = (TextView) status_settings.findViewById(R.id.txt_user_email);

        // 닫기 버튼
        btn_settings_close = (Button) status_settings.findViewById(R.id.btn_menu_close);
        // The close button takes the same path as a back press while the overlay is open.
        btn_settings_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadStatusSettings(false);
            }
        });
    }

    /**
     * Each CELL_INFO gets an index, title, value, layout type (0 header, 1 divider, 2 basic, 3
     * switch) and a clickable flag. Separator rows use index -1. The click handler only acts on
     * clickable rows with index 7, 8 or 9, so the repeated index 4 on the last, non-clickable row
     * has no effect.
     */
    private void loadStatusSettingsTable() {
        // CELL_INFO 항목 : 0(header), 1(divider), 2(basic), 3(switch)
        txt_user_name.setText(dataManager.get_user());
        txt_user_email.setText(dataManager.get_user_email());

        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ArrayList<CELL_INFO> cellInfoArrayList = new ArrayList<>();
        cellInfoArrayList.add(new CELL_INFO(0, getString(R.string.settings_plate_num), dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_plate_num(), 2, false));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 1, false));
        cellInfoArrayList.add(new CELL_INFO(1, getString(R.string.settings_car_group), dataManager.get_car_group(), 2, false));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 1, false));
        cellInfoArrayList.add(new CELL_INFO(2, getString(R.string.settings_driver), dataManager.get_driver(), 2, false));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 1, false));
        cellInfoArrayList.add(new CELL_INFO(3, getString(R.string.signup_phone_num), dataManager.get_phone_num(), 2, false));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 0, false));
        cellInfoArrayList.add(new CELL_INFO(4, getString(R.string.settings_device), dataManager.get_device(), 2, false));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 1, false));
        cellInfoArrayList.add(new CELL_INFO(5, getString(R.string.settings_sn), dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), 2, false));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 0, false));
        // The only switch row. Its toggle state comes from dataManager.get_use_cloud() in the
        // adapter, not from this empty value.
        cellInfoArrayList.add(new CELL_INFO(6, getString(R.string.settings_use_cloud), "", 3, false));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 0, false));
        cellInfoArrayList.add(new CELL_INFO(7, getString(R.string.change_pwd_title), "", 2, true));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 0, false));
        cellInfoArrayList.add(new CELL_INFO(8, getString(R.string.settings_logout), "", 2, true));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 0, false));
        cellInfoArrayList.add(new CELL_INFO(9, getString(R.string.settings_customer_del), "", 2, true));
        cellInfoArrayList.add(new CELL_INFO(-1, "", "", 0, false));
        cellInfoArrayList.add(new CELL_INFO(4, getString(R.string.version), "2.0.6", 2, false));

        final StatusSettingsAdapter statusSettingsAdapter = new StatusSettingsAdapter(context, R.layout.listview_basic, cellInfoArrayList);
        ListView statusSettingsList = (ListView) status_settings.findViewById(R.id.settings_list);
        statusSettingsList.setAdapter(statusSettingsAdapter);

        statusSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked row is read back from the adapter by position. Password change opens
                // SignupActivity in "PWD_CHANGE" mode under request code 0. Logout and customer
                // deletion first ask for confirmation through OkCancelDialog.
                CELL_INFO thisCell = (CELL_INFO) parent.getAdapter().getItem(position);

                if (thisCell.get_clickable()) {
                    if (thisCell.get_cell_index() == 7) {
                        // 비밀번호 변경
                        Intent intent = new Intent(context, SignupActivity.class);
                        intent.putExtra("MODE", "PWD_CHANGE");
                        startActivityForResult(intent, 0);
                    }
                    else if (thisCell.get_cell_index() == 8) {
                        // 로그아웃
                        OkCancelDialog(getString(R.string.settings_logout), getString(R.string.settings_logout_msg), "logout");
                    }
                    else if (thisCell.get_cell_index() == 9) {
                        // 회원탈퇴
                        OkCancelDialog(getString(R.string.settings_customer_del), getString(R.string.settings_customer_del_msg), "customer_del");
                    }
                }
            }
        });
    }

    /**
     * Any earlier loading dialog is dismissed before a new one replaces it. It cannot be cancelled
     * by the user and closes when serverHandler gets any reply, or in onPause.
     */
    private void LoadingDialog() {
        if (custom_loading_Dialog != null) {
            custom_loading_Dialog.dismiss();
        }

        custom_loading_Dialog = new Dialog(context, 0, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int which) {

            }
        });
        custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        custom_loading_Dialog.setCancelable(false);
        custom_loading_Dialog.setProgressBarMax();
        custom_loading_Dialog.setProgressBar(0);
        custom_loading_Dialog.show();
    }

    /**
     * custom_Dialog holds one dialog at a time, so a new one dismisses the one before. The
     * follow-up for button 2 is chosen by comparing the message with resource strings. After a
     * failed settings change the overlay closes. After a successful customer deletion, auto-login
     * and the stored user info are cleared and the activity finishes.
     */
    private void OkDialog(String title, final String msg) {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }

        custom_Dialog = new Dialog(context, 2, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int which) {
                if (which == 1) {

                }
                else if (which == 2) {
                    // 설정값 설정 실패 했을 경우
                    if (msg.equalsIgnoreCase(getString(R.string.popup_set_settings_fail_msg))) {
                        loadStatusSettings(false);
                    }
                    else if (msg.equalsIgnoreCase(getString(R.string.settings_customer_del_success_msg))) {
                        // 자동로그인이 아닌 경우와 이메일, 비밀번호, 서버 인덱스 초기화
                        dataManager.set_auto_login(false);
                        dataManager.set_user_info(null, null, 0);
                        finish();
                    }
                }
            }
        });
        custom_Dialog.setTitle(title);
        custom_Dialog.setMsg(msg);
        custom_Dialog.setBtnOk(getString(R.string.popup_ok));
        custom_Dialog.setCancelable(false);
        custom_Dialog.show();
    }

    /**
     * Uses the same single custom_Dialog field as OkDialog. Button 2 confirms logout or customer
     * deletion by starting the matching thread behind a loading dialog. In "video" mode the two
     * buttons are relabelled, and the two which values open VideoListActivity or
     * EventListActivity.
     */
    private void OkCancelDialog(String title, String msg, final String dialog_mode) {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }

        custom_Dialog = new Dialog(context, 1, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int which) {
                if (which == 1) {
                    if (dialog_mode.equalsIgnoreCase("logout")) {

                    }
                    else if (dialog_mode.equalsIgnoreCase("customer_del")) {

                    }
                    else if (dialog_mode.equalsIgnoreCase("video")) {
                        Intent intent = new Intent(context, VideoListActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
                else if (which == 2) {
                    if (dialog_mode.equalsIgnoreCase("logout")) {
                        serverLoading();
                        new Logout().start();
                    }
                    else if (dialog_mode.equalsIgnoreCase("customer_del")) {
                        serverLoading();
                        new CustomerDel().start();
                    }
                    else if (dialog_mode.equalsIgnoreCase("video")) {
                        Intent intent = new Intent(context, EventListActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        custom_Dialog.setTitle(title);
        custom_Dialog.setMsg(msg);
        if (dialog_mode.equalsIgnoreCase("video")) {
            custom_Dialog.setBtnCancel(getString(R.string.video));
            custom_Dialog.setBtnOk(getString(R.string.image));
        } else {
            custom_Dialog.setBtnCancel(getString(R.string.popup_no));
            custom_Dialog.setBtnOk(getString(R.string.popup_yes));
        }
        // Unlike OkDialog and the loading dialog, this one can be cancelled, which simply does
        // nothing.
        custom_Dialog.setCancelable(true);
        custom_Dialog.show();
    }

    // 로딩 다이얼로그를 띄우고 서버 응답을 처리할 핸들러 생성
    private void serverLoading() {
        LoadingDialog();

        serverHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The loading dialog is dismissed for every reply, whatever its code, including
                // the two connection-error codes that do nothing else.
                if(custom_loading_Dialog != null){
                    custom_loading_Dialog.dismiss();
                }

                if(msg.arg1 == CMD_SERVER_CONNECTION_ERROR) {
                    // 연결 에러
                }
                else if(msg.arg1 == CMD_SERVER_CONNECTION_ERROR_RECONNECT) {
                    // 서버와 연결 실패
                }
                else if(msg.arg1 == CMD_GET_SETTINGS_INFO) { // 2
                    // 설정화면 정보 성공
                    loadStatusSettings(true);
                }
                else if(msg.arg1 == CMD_GET_SETTINGS_INFO_FAIL) { // 3
                    // 설정화면 정보 실패
                    OkDialog(getString(R.string.settings_title), getString(R.string.popup_settings_fail_msg));
                }
                else if(msg.arg1 == CMD_SET_SETTINGS_INFO) { // 4
                    // 설정값 설정 성공
                    if (dataManager.get_use_cloud() == 0) {
                        dataManager.set_use_cloud(1);
                    } else {
                        dataManager.set_use_cloud(0);
                    }
                }
                else if(msg.arg1 == CMD_SET_SETTINGS_INFO_FAIL) { // 5
                    // 설정값 설정 실패
                    OkDialog(getString(R.string.settings_use_cloud), getString(R.string.popup_set_settings_fail_msg));
                }
                else if(msg.arg1 == CMD_LOGOUT) { // 6
                    // 로그아웃
                    dataManager.set_auto_login(false);
                    // Auto-login is cleared before finish, and finish then disconnects the socket
                    // and saves the state.
                    finish();
                }
                else if(msg.arg1 == CMD_LOGOUT_FAIL) { // 7
                    // 로그아웃 실패
                    OkDialog(getString(R.string.settings_logout), getString(R.string.settings_logout_fail_msg));
                }
                else if(msg.arg1 == CMD_GET_LIVE_IP_PORT) { // 8
                    // live 정보 (sn;외부ip;내부ip;채널수;채널1명;채널2명;채널3명;채널4명)
                    // A reply without its two address lines (an error, or the car is not
                    // registered) cannot start the stream.
                    if (dataManager.get_live_ip_port().split("\r\n").length < 2) {
                        OkDialog(getString(R.string.status_live_title), getString(R.string.server_connection_error));
                        return false;
                    }

                    // webview for smartphone
                    String strLive = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn() + ";"
                            + (dataManager.get_live_ip_port().split("\r\n")[0]).split(";")[1] + ";"
                            + (dataManager.get_live_ip_port().split("\r\n")[1]).split(";")[1] + ";"   // 외부, 내부 있음
                            + dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() + ";"
                            + dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name1() + ";"
                            + dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name2() + ";"
                            + dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name3() + ";"
                            + dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name4();

                    // 자바스크립트 문자열 리터럴 안에 넣기 위해 이스케이프
                    strLive = strLive.replace("\\", "\\\\").replace("'", "\\'");

                    String url = "javascript:startLive('" + strLive + "')";
                    webView.loadUrl(url);
                    // The button now shows a reload icon. While the live view is open, a click on
                    // it rotates the view instead of opening registration.
                    btn_register_device.setBackgroundResource(R.drawable.btn_reload_selector);

                }
                else if(msg.arg1 == CMD_GET_STATUS) { // 9
                    // 차량 상태 정보 받기
                    if (b_spinner_load) {
                        // Same handling as the CMD_GET_STATUS branch of statusHandler, for a
                        // status reply that arrives here instead.
                        makeCarSpinner();
                    }
                    makeGoogleMapData();
                }
                else if(msg.arg1 == CMD_CUSTOMER_DEL) { // 10
                    // 회원탈퇴 성공
                    OkDialog(getString(R.string.settings_customer_del), getString(R.string.settings_customer_del_success_msg));
                }
                else if(msg.arg1 == CMD_CUSTOMER_DEL_FAIL) { // 11
                    // 회원탈퇴 실패
                    OkDialog(getString(R.string.settings_customer_del), getString(R.string.settings_customer_del_fail_msg));
                }
                return false;
            }
        });
    }

    /**
     * Renders the settings rows by their CELL_INFO type. getInflaterView inflates a new view for
     * each of types 0 to 3, so the recycled view passed in is not reused.
     */
    class StatusSettingsAdapter extends ArrayAdapter<CELL_INFO> {
        private Context context;
        private ArrayList<CELL_INFO> thisArrayList;
        private CELL_INFO thisCell;

        public StatusSettingsAdapter(Context context, int textViewResourceId, ArrayList<CELL_INFO> objects) {
            super(context, textViewResourceId, objects);
            thisArrayList = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View row = v;

            // Overwritten on every getView call; it only holds the row currently being built.
            thisCell = getItem(position);
            row = getInflaterView(v, thisCell.get_type());

            // Header and divider rows have no title view, so only the other types get a title set.
            if ((thisCell.get_type() == 0) || (thisCell.get_type() == 1)) {

            }
            else {
                TextView txtTitle = (TextView) row.findViewById(R.id.menu_title);
                txtTitle.setText(thisCell.get_title());
            }

            if (thisCell.get_type() == 2) {
                TextView txtSubTitle = (TextView) row.findViewById(R.id.menu_subtitle);
                txtSubTitle.setText(thisCell.get_subtitle());

                // Rows that cannot be clicked get a solid background, and clickable ones get a
                // selector so a press shows feedback.
                if (!thisCell.get_clickable()) {
                    row.setBackgroundColor(Color.rgb(66,79,181));

                }
                else {
                    row.setBackground(getResources().getDrawable(R.drawable.listview_selector));
                }
            }
            else if (thisCell.get_type() == 3) {
                // The toggle is set from the stored value before its listener is attached, so this
                // setChecked call does not start a request. Each later change by the user starts
                // UseCloudSend behind a loading dialog.
                ToggleButton toggleButton = (ToggleButton) row.findViewById(R.id.menu_switch);
                if (dataManager.get_use_cloud() == 0) {
                    toggleButton.setChecked(false);
                }
                else {
                    toggleButton.setChecked(true);
                }
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        serverLoading();
                        new UseCloudSend().start();
                    }
                });
            }

            return row;
        }

        /**
         * The layout follows the row type. For a type outside 0 to 3 the passed view is returned
         * unchanged and may be null.
         */
        private View getInflaterView(View v, int type) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 0) {
                v = inflater.inflate(R.layout.listview_header, null);
            } else if (type == 1) {
                v = inflater.inflate(R.layout.listview_divider, null);
            } else if (type == 2) {
                v = inflater.inflate(R.layout.listview_basic, null);
            } else if (type == 3) {
                v = inflater.inflate(R.layout.listview_switch, null);
            }

            return v;
        }
    }

    /**
     * Holds the data for one settings row. Its fields are set only in the constructor.
     */
    public final static class CELL_INFO {
        // 리스트뷰에 들어갈 정보
        private int cell_index; // 리스트 인덱스
        private String title;
        private String subtitle;
        /**
         * Chooses the inflated layout in getInflaterView and which views getView fills in.
         */
        private int type; // 0(header), 1(divider), 2(basic), 3(toggle button)
        private boolean clickable;

        CELL_INFO(int index, String name, String value, int type, boolean clickable) {
            this.cell_index = index;
            this.title = name;
            this.subtitle = value;
            this.type = type;
            this.clickable = clickable;
        }

        public int get_cell_index() { return this.cell_index; }                // 리스트 인덱스 반환
        public String get_title() { return this.title; }                       // 리스트 이름 반환
        public String get_subtitle() { return this.subtitle; }                 // 리스트 값 반환
        public int get_type() { return this.type; }                            // 리스트 타입 반환
        public boolean get_clickable() { return this.clickable; }              // 리스트 클릭 여부 반환
    }

    class SettingsInfo extends Thread {
        @Override
        public void run() {
            // 설정 정보 요청
            String result = dataManager.getManagerSocket().Settings(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn());
            // An empty reply or the connection-error text counts as failure, and the overlay stays
            // closed.
            if (result.equalsIgnoreCase("server_connection_error\r\n") || result.equalsIgnoreCase("")) {
                // 설정화면 정보 실패
                if(serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_GET_SETTINGS_INFO_FAIL;             // 실패
                    serverHandler.sendMessage(msg);
                }
            }
            else {
                // 설정화면 정보 성공
                String car_group = (result.split("\r\n")[5]).split(";").length < 2 ? "" : (result.split("\r\n")[5]).split(";")[1];
                String plate_num = (result.split("\r\n")[0]).split(";").length < 2 ? "" : (result.split("\r\n")[0]).split(";")[1];
                String phone_num = (result.split("\r\n")[2]).split(";").length < 2 ? "" : (result.split("\r\n")[2]).split(";")[1];
                String max_ch = (result.split("\r\n")[3]).split(";").length < 2 ? "" : (result.split("\r\n")[3]).split(";")[1];
                String device = (result.split("\r\n")[4]).split(";").length < 2 ? "" : (result.split("\r\n")[4]).split(";")[1];
                String driver = (result.split("\r\n")[6]).split(";").length < 2 ? "" : (result.split("\r\n")[6]).split(";")[1];

                dataManager.set_car_info(plate_num, car_group, driver, phone_num, device, Integer.parseInt(max_ch));

                if (serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_GET_SETTINGS_INFO;
                    serverHandler.sendMessage(msg);
                }
            }
        }
    }

    class UseCloudSend extends Thread {
        @Override
        public void run() {
            // 클라우드 사용 유무 설정 요청
            int result;
            // Sends the opposite of the current use_cloud value. The local flag is changed only
            // when serverHandler receives CMD_SET_SETTINGS_INFO.
            if (dataManager.get_use_cloud() == 1) {     // 현재 사용 중일 경우
                result = dataManager.getManagerSocket().UseCloudSend(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), 0);
            } else {
                result = dataManager.getManagerSocket().UseCloudSend(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), 1);
            }

            // The socket call returns -1 on failure; any other value counts as success.
            if (result == -1) {
                // 설정값 설정 실패
                if(serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_SET_SETTINGS_INFO_FAIL;             // 실패
                    serverHandler.sendMessage(msg);
                }
            }
            else {
                // 설정값 설정 성공
                if(serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_SET_SETTINGS_INFO;
                    serverHandler.sendMessage(msg);
                }
            }
        }
    }

    class Logout extends Thread {
        @Override
        public void run() {
            // 로그아웃 요청
            dataManager.getManagerSocket().Logout();
            if(serverHandler != null) {
                Message msg = serverHandler.obtainMessage();
                msg.arg1 = CMD_LOGOUT;
                serverHandler.sendMessage(msg);
            }
        }
    }

    class CustomerDel extends Thread {
        @Override
        public void run() {
            // 회원탈퇴 요청
            int res = dataManager.getManagerSocket().CustomerDel(dataManager.get_user_email());
            // The socket returns 0 on success; any other value is reported as failure.
            if (res == 0) {
                // 회원탈퇴 성공
                if(serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_CUSTOMER_DEL;             // 성공
                    serverHandler.sendMessage(msg);
                }
            } else {
                // 회원탈퇴 실패
                if(serverHandler != null) {
                    Message msg = serverHandler.obtainMessage();
                    msg.arg1 = CMD_CUSTOMER_DEL_FAIL;             // 실패
                    serverHandler.sendMessage(msg);
                }
            }
        }
    }

    class GetLiveIpPort extends Thread {
        @Override
        public void run() {
            // 스마트폰 라이브영상을 위한 IP, PORT 요청
            String result = dataManager.getManagerSocket().GetLiveIpPort(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn());
            // The reply is stored only while the handler still exists. The handler then checks
            // that the reply has at least two lines before it builds the live string.
            if(serverHandler != null) {
                dataManager.set_live_ip_port(result);
                Message msg = serverHandler.obtainMessage();
                msg.arg1 = CMD_GET_LIVE_IP_PORT;             // 성공
                serverHandler.sendMessage(msg);
            }
        }
    }

    class Status extends Thread {
        @Override
        public void run() {
            // 차량 상태 정보 요청
            String result = dataManager.getManagerSocket().Status(dataManager.get_user_email());
            // The handler field is read again at post time. A reply arriving after onPause cleared
            // it is dropped, and so is a failed one ("" or an error text), until the next poll.
            if(statusHandler != null && result.startsWith("total;")) {
                int len = Integer.parseInt((result.split("\r\n")[0]).split(";")[1]);
                String[] strResult = result.split("\r\n");
                dataManager.set_user_info(dataManager.get_user_email(), dataManager.get_user_pwd(), len);
                ArrayList<CarInfo> carInfoArrayList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    carInfoArrayList.add(new CarInfo((strResult[i*4 + 1].split(";"))[1], (strResult[i*4 + 2].split(";"))[1], (strResult[i*4 + 3].split(";"))[1], (strResult[i*4 + 4].split(";"))[1]));
                }

                // The whole car list is replaced on every poll. A selection past its end (a car was
                // removed) falls back to the first car.
                dataManager.setCarInfoArrayList(carInfoArrayList);
                if (dataManager.get_selected_car_idx() >= len) {
                    dataManager.set_selected_car_idx(0);
                }

                // The model info starts with a count line whose second field M gives the number of
                // entries, so j runs from 1 to M. Each entry line is matched to a car by its first
                // field, ignoring case.
                String[] model_strResult = dataManager.get_model_info().split("\r\n");
                for (int i = 0; i < dataManager.getCarInfoArrayList().size(); i++) {
                    for (int j = 1; j < Integer.parseInt((model_strResult[0].split(";"))[1]) + 1; j++) {
                        if (dataManager.getCarInfoArrayList().get(i).get_sn().equalsIgnoreCase(model_strResult[j].split(";")[0])) {
                            // The third field of the entry, 2, 3 or 4, decides how many
                            // comma-separated parts of the fourth field are passed; the remaining
                            // slots are filled with "". Any other value leaves that car's model
                            // unchanged.
                            if (Integer.parseInt((model_strResult[j].split(";"))[2]) == 2) {
                                dataManager.getCarInfoArrayList().get(i).set_model((model_strResult[j].split(";"))[1], Integer.parseInt(model_strResult[j].split(";")[2]), model_strResult[j].split(";")[3].split(",")[0], model_strResult[j].split(";")[3].split(",")[1], "", "");

                            }
                            else if (Integer.parseInt((model_strResult[j].split(";"))[2]) == 3) {
                                dataManager.getCarInfoArrayList().get(i).set_model((model_strResult[j].split(";"))[1], Integer.parseInt(model_strResult[j].split(";")[2]), model_strResult[j].split(";")[3].split(",")[0], model_strResult[j].split(";")[3].split(",")[1], model_strResult[j].split(";")[3].split(",")[2], "");

                            }
                            else if (Integer.parseInt((model_strResult[j].split(";"))[2]) == 4) {
                                dataManager.getCarInfoArrayList().get(i).set_model((model_strResult[j].split(";"))[1], Integer.parseInt(model_strResult[j].split(";")[2]), model_strResult[j].split(";")[3].split(",")[0], model_strResult[j].split(";")[3].split(",")[1], model_strResult[j].split(";")[3].split(",")[2], model_strResult[j].split(";")[3].split(",")[3]);
                            }
                        }
                    }
                }

                // Today's date is formatted as yyyy-MM-dd and split into three integers for
                // autoCarDeleteNoSerial in the event history.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c1 = Calendar.getInstance();
                String strToday = sdf.format(c1.getTime());
                int iyear = Integer.parseInt(strToday.split("-")[0]);
                int imonth = Integer.parseInt(strToday.split("-")[1]);
                int iday = Integer.parseInt(strToday.split("-")[2]);
                dataManager.get_event_history().autoCarDeleteNoSerial(iyear, imonth, iday);

                // The refreshed list is saved before the UI is told, so the stored state matches
                // what the next redraw shows.
                dataManager.saveInstanceData(context);

                // statusHandler is checked again because onPause may have set it to null while the
                // reply was being parsed. In that case the data stays saved but no redraw is
                // posted.
                if (statusHandler != null) {
                    Message msg = statusHandler.obtainMessage();
                    msg.arg1 = CMD_GET_STATUS;            // 성공
                    statusHandler.sendMessage(msg);
                }
            }
        }
    }

}
