/*
 * Shows one pushed vehicle event, taken from the intent extra "EVENT_MSG", as a marker on a Google
 * map and then fetches that event's images, one per camera channel. onResume parses the
 * ';'-separated message, builds the local file names and then does one of two things: it requests
 * the front image through DataManager.get_event_image, or it posts CMD_IMG_FRONT_EXIST to
 * serverHandler when the file is already on disk. Download results come back through lc_handler,
 * which DataManager holds. Each success requests the next channel up to the car's channel count,
 * and each failure empties the remaining paths and opens the image screen. Tapping the marker's
 * info window runs check_file, which reuses files already on disk.
 */
package com.ixderia.gsyncloud;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The activity is its own map callback. onMapReady builds the marker once, onMarkerClick keeps the
 * map's default marker handling, and onInfoWindowClick starts the same file check as the
 * info-window listener registered in onMapReady.
 */
public class PushActivity_test extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    //region 1. init
    private LocationManager locationManager;
    // GPS
    private boolean gps_loading;
    /**
     * Starting marker coordinates. The one-shot location listener overwrites them with a device
     * fix. onMapReady overwrites them again with the event's own GPS field whenever bNullGPS
     * accepts that field.
     */
    private double gps_cur_latitude = 51.29983;
    private double gps_cur_longitude = -2.404405;

    /**
     * Raw event message read in onResume and split on ';' by index in several methods. It must
     * hold at least five fields, or split()[n] throws ArrayIndexOutOfBoundsException.
     */
    private String push_data;
    /**
     * Set in onCreate: true when no login session was present and this activity created and stored
     * the socket itself.
     */
    private boolean push_start;
    /**
     * Static, so the reference outlives this activity instance. onCreate falls back to
     * getInstance(context) when the no-argument getInstance returns null.
     */
    private static DataManager dataManager;
    private Context context;
    // 이미지 Path
    private String img_front_file_path;
    private String img_rear_file_path;
    private String img_3ch_file_path;
    private String img_4ch_file_path;
    // 로딩 창
    private Dialog custom_loading_Dialog;
    // 메세지 창
    private Dialog custom_Dialog;
    // 서버 핸들러
    private Handler serverHandler = null;

    //Loading Cmd 값 설정
    private final int CMD_IMG_FRONT = 0;
    /**
     * arg1 codes understood by serverHandler. In this class, only onResume posts one,
     * CMD_IMG_FRONT_EXIST.
     */
    private final int CMD_IMG_FRONT_EXIST = 1;
    private final int CMD_IMG_REAR = 2;
    private final int CMD_IMG_3CH = 3;
    private final int CMD_IMG_4CH = 4;
    //endregion

    //region 2. Variable View
    private ImageView img_push_icon_view;
    private RelativeLayout push_google_map_view;
    private RelativeLayout push_google_map_title_view;
    private ImageView img_push_front;
    private ImageView img_push_rear;
    private ImageView img_push_3ch;
    private ImageView img_push_4ch;
    private RelativeLayout push_img_view;
    private RelativeLayout push_img_front_view;
    private RelativeLayout push_img_rear_view;
    private RelativeLayout push_img_3ch_view;
    private RelativeLayout push_img_4ch_view;
    private RelativeLayout push_img_front_title_view;
    private RelativeLayout push_img_rear_title_view;
    private RelativeLayout push_img_3ch_title_view;
    private RelativeLayout push_img_4ch_title_view;
    private RelativeLayout img_push_front_view;
    private RelativeLayout img_push_rear_view;
    private RelativeLayout img_push_3ch_view;
    private RelativeLayout img_push_4ch_view;
    private RelativeLayout push_img_front_none_view;
    private RelativeLayout push_img_rear_none_view;
    private RelativeLayout push_img_3ch_none_view;
    private RelativeLayout push_img_4ch_none_view;
    private RelativeLayout push_img_expansion_view;
    private RelativeLayout img_push_expansion_view;
    private ImageView img_push_expansion;
    private Button btn_push_back;
    private Button btn_push_close;
    private Button btn_push_img_front_save;
    private Button btn_push_img_rear_save;
    private Button btn_push_img_3ch_save;
    private Button btn_push_img_4ch_save;
    private Button btn_mylocation;
    private TextView txt_push_title;
    private TextView txt_push_address;
    private TextView txt_push_date;
    //endregion

    GoogleMap mMap;

    // 구글 맵
    private boolean is_recv_img;

    // Event Image 저장 경로
    private StringBuffer furl = new StringBuffer(Define.AWS_GET_PATH);

    // 구글 맵 변수
    private Marker googlemap_thumbnail;

    //Looper 설정 핸들러
    private Handler lc_handler;

    //region 3. 초기화 설정, onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window, DataManager, views and listeners, and hides the channel slots the
        // selected car lacks. It then asks for the map, takes a single location fix and registers
        // lc_handler to receive image results.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        // setStatusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. TRANSPARENT lets the layout show behind the
        // status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // Must run before anything else in onCreate, because every later step reads car, channel
        // and screen data from dataManager.
        dataManager = DataManager.getInstance();
        if (dataManager == null) {
            dataManager = DataManager.getInstance(context);
        }

        // Without a login, this branch creates the socket and records the screen size.
        // loadResources below sizes every image slot from getDeviceWidth and getDeviceHeight, so
        // these values have to be stored first.
        if (!dataManager.getIsLogin()) {
            push_start = true;

            ManagerSocket managerSocket;
            managerSocket = new ManagerSocket("push-server.example", Define.SERVER_PORT);
            dataManager.setManagerSocket(managerSocket);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            // getMetrics fills outMetrics in pixels. Width drives every 16:9 image slot and height
            // drives the map view.
            display.getMetrics(outMetrics);
            dataManager.setDeviceWidth(outMetrics.widthPixels);
            dataManager.setDeviceHeight(outMetrics.heightPixels);
        } else {
            push_start = false;
        }

        // push_data stays null until onResume reads the intent. Resetting is_recv_img lets the
        // first onMapReady call run.
        push_data = null;
        is_recv_img = false;

        loadResources();  // 뷰 설정
        setListener();

        // All "no image" placeholders start hidden, and makeEventImgView shows them per empty
        // path. The thumbnail tap listeners open the enlarged view only while the matching
        // placeholder is GONE.
        push_img_front_none_view.setVisibility(View.GONE);
        push_img_rear_none_view.setVisibility(View.GONE);
        push_img_3ch_none_view.setVisibility(View.GONE);
        push_img_4ch_none_view.setVisibility(View.GONE);
        btn_push_close.setVisibility(View.GONE);

        // get_max_ch is the selected car's channel count. INVISIBLE keeps the slot's space in the
        // layout, unlike GONE. For example, a count of 2 hides both the third and fourth slots,
        // and a count of 3 hides only the fourth.
        if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 3) {
            push_img_3ch_view.setVisibility(View.INVISIBLE);
            push_img_4ch_view.setVisibility(View.INVISIBLE);
        } else if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 4) {
            push_img_4ch_view.setVisibility(View.INVISIBLE);
        }

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback arrives later on the main thread, so mMap and googlemap_thumbnail stay null
        // until onMapReady runs. onMapReady also reads push_data, which onResume sets.
        mapFragment.getMapAsync(this);


        //Looper 부분 작업 시작--
        // Location Manager 생성
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // 위치 권한 체크
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With neither location permission granted, onCreate shows the denial dialog and
            // returns here. As a result, neither the location listener nor lc_handler is created
            // or registered with dataManager. The dialog's mode finishes the activity when its
            // button reports value 2.
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg), "location_permission_denied");
            return;
        }

        // minTime 0 and minDistance 1 m ask for updates as soon as they come. The listener removes
        // itself on its first call, so only one network fix is ever used from this request.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, new LocationListener() {
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);

                // A null location falls back to the most precise last-known fix from
                // getLastKnownLocation. When that is null too, the default coordinates stay in
                // place.
                if (location == null) {
                    location = getLastKnownLocation();
                    if (location != null) {
                        gps_cur_latitude = location.getLatitude();
                        gps_cur_longitude = location.getLongitude();
                    }
                } else {
                    gps_cur_latitude = location.getLatitude();
                    gps_cur_longitude = location.getLongitude();
                }
                // mMap is assigned only inside onMapReady, after is_recv_img is set. This repeat
                // call therefore meets the is_recv_img guard and returns without redrawing the
                // marker.
                if (mMap != null) {
                    onMapReady(mMap);
                }
            }

            // Provider enable, disable and status events are ignored; only the first location
            // update is used.
            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        });
        //---Looper 부분 작업 종료


        // 서버 Looper 활용한 핸들러
        lc_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only HANDLE_CMD_GET_IMAGE does any work. arg2 is either the channel that
                // finished (0 front, 1 rear, 2 third, 3 fourth) or a negative code for a failed
                // channel, from -1 for front down to -4 for fourth. Each success stores that
                // channel's full path and requests the next channel. Each failure empties the
                // failed path and every later one, then opens the image screen.
                if (msg.arg1 == Define.HANDLE_CMD_LOGIN) {

                } else if (msg.arg1 == Define.HANDLE_CMD_GET_EVENT_LIST) {

                } else if (msg.arg1 == Define.HANDLE_CMD_GET_IMAGE) {
                    switch (msg.arg2) {
                        case 0: {
                            // getPushRearImg opens a new loading dialog through LoadingDialog,
                            // which replaces custom_loading_Dialog. The dismiss two lines down
                            // therefore acts on that new dialog. The front path is stored as furl
                            // plus the file name, the same form check_file uses.
                            getPushRearImg();
                            dataManager.set_front_file_path(furl.toString() + img_front_file_path);
                            custom_loading_Dialog.dismiss();
                            googlemap_thumbnail.showInfoWindow();
                        }
                        break;

                        case 1: {
                            // For a car with fewer than three channels, nothing more runs in this
                            // case: no request, no path update and no dismissal.
                            if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 3) {
                                break;
                            }
                            getPush3chImg();
                            dataManager.set_rear_file_path(furl.toString() + img_rear_file_path);
                            custom_loading_Dialog.dismiss();
                            googlemap_thumbnail.showInfoWindow();
                        }
                        break;

                        case 2: {
                            // Same rule one channel later: a car with fewer than four channels
                            // gets no fourth request, and the third path is not stored here.
                            if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 4) {
                                break;
                            }
                            getPush4chImg();
                            dataManager.set_3ch_file_path(furl.toString() + img_3ch_file_path);
                            custom_loading_Dialog.dismiss();
                            googlemap_thumbnail.showInfoWindow();
                        }
                        break;

                        case 3: {
                            // The fourth channel is the last one, so storing its path ends the
                            // download chain.
                            dataManager.set_4ch_file_path(furl.toString() + img_4ch_file_path);
                            custom_loading_Dialog.dismiss();
                            googlemap_thumbnail.showInfoWindow();
                        }
                        break;
                        case -1: {
                            // The later channels are not fetched, so none keeps an earlier event's path.
                            dataManager.set_front_file_path("");
                            dataManager.set_rear_file_path("");
                            dataManager.set_3ch_file_path("");
                            dataManager.set_4ch_file_path("");
                            custom_loading_Dialog.dismiss();
                            makeEventImgView();
                        }
                        break;
                        case -2: {
                            // The rear channel failed. The front path stored in case 0 is kept,
                            // and only the rear and later paths are emptied, so makeEventImgView
                            // shows a placeholder for each of them.
                            dataManager.set_rear_file_path("");
                            dataManager.set_3ch_file_path("");
                            dataManager.set_4ch_file_path("");
                            custom_loading_Dialog.dismiss();
                            makeEventImgView();
                        }
                        break;
                        case -3: {
                            // -3 and -4 apply the same rule from the third and the fourth channel
                            // onward, leaving earlier paths untouched.
                            dataManager.set_3ch_file_path("");
                            dataManager.set_4ch_file_path("");
                            custom_loading_Dialog.dismiss();
                            makeEventImgView();
                        }
                        break;
                        case -4: {
                            dataManager.set_4ch_file_path("");
                            custom_loading_Dialog.dismiss();
                            makeEventImgView();
                        }
                        break;
                    }
                }
                // Returning false lets Handler.handleMessage run as well; its default does nothing
                // here.
                return false;
            }
        });
        // 서버 핸들러 등록
        dataManager.set_lc_handler(lc_handler);
    }

    //endregion
    @Override
    protected void onResume() {
        // Runs on every resume. It asks for the map again, which is ignored once is_recv_img is
        // set, rereads the intent, shows the loading dialog and restarts the image lookup from the
        // front channel.
        super.onResume();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        push_data = getIntent().getStringExtra("EVENT_MSG");
        serverLoading();

        // Fields 1 and 2 are "name = value" pairs, and only the text after " = " is kept. Field 3
        // is read as an h:m:s time and field 4 as the type suffix of the file name.
        String sn = push_data.split(";")[1].split(" = ")[1];
        String datetime = push_data.split(";")[2].split(" = ")[1];      // datetime
        String time = push_data.split(";")[3];
        String type = push_data.split(";")[4];

        // Selects the car whose serial matches, ignoring case. With duplicate serials the last
        // match wins, and with no match the earlier selection stays and its serial is used below.
        for (int i = 0; i < dataManager.getCarInfoArrayList().size(); i++) {
            if (dataManager.getCarInfoArrayList().get(i).get_sn().equalsIgnoreCase(sn)) dataManager.set_selected_car_idx(i);
        }

        // 자동차 시리얼, 날짜, 시간
        String imgname_body = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn() + "_" + datetime.split("-")[0] + datetime.split("-")[1].split("/")[0] + datetime.split("-")[1].split("/")[1] + "_" + time.split(":")[0] + time.split(":")[1] + time.split(":")[2];
        // The body joins the selected car's serial, the three date parts and the three time parts
        // without separators. For serial "SN1", datetime "12-34/56", time "01:02:03" and type "T",
        // the front name is "SN1_123456_010203_00_T.jpg". The other channels use 01, 02 and 03 in
        // place of 00.
        img_front_file_path = imgname_body + "_00_" + type + ".jpg";
        img_rear_file_path = imgname_body + "_01_" + type + ".jpg";
        img_3ch_file_path = imgname_body + "_02_" + type + ".jpg";
        img_4ch_file_path = imgname_body + "_03_" + type + ".jpg";

        // A front file already on disk skips the download. serverLoading has just assigned
        // serverHandler, so the null check passes here, and CMD_IMG_FRONT_EXIST is handled on a
        // later turn of the main loop.
        File file_front = new File(furl.toString() + img_front_file_path);
        if (!file_front.exists()) {
            getPushFrontImg();
        } else {
            // 메세지 생성
            if (serverHandler != null) {
                Message msg = serverHandler.obtainMessage();
                msg.arg1 = CMD_IMG_FRONT_EXIST;
                serverHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //region 5. 멈춤, 마무리, 종료,Loading
    @Override
    protected void onPause() {
        // Dismissing both dialogs keeps no dialog window attached once the activity is paused.
        // Clearing serverHandler's queue and setting it to null drops any pending CMD message;
        // onResume builds a fresh handler.
        super.onPause();
        if (custom_loading_Dialog != null) {
            custom_loading_Dialog.dismiss();
        }
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        if (serverHandler != null) {
            serverHandler.removeCallbacksAndMessages(null);
            serverHandler = null;
        }
    }

    @Override
    public void finish() {
        // Every finish, whether from back navigation or the permission dialog, empties the
        // temporary image folder one level deep and then removes the folder itself. A null result
        // from listFiles ends the cleanup early and leaves the folder.
        super.finish();
        File file = new File(Define.DCIM_GSynCloud_temp);
        if (file.exists()) {
            File[] delete_files = file.listFiles();
            if (delete_files == null) return;
            for (File file2 : delete_files) {
                file2.delete();
            }
            file.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps out one screen at a time: from the enlarged image to the image list, from the
        // image list to the map, and from the map it finishes the activity. The back button's
        // listener in setListener repeats the same three steps, so both must change together.
        if (push_img_expansion_view.getVisibility() == View.VISIBLE) {
            push_img_expansion_view.setVisibility(View.GONE);
            btn_push_back.setVisibility(View.VISIBLE);
            btn_push_close.setVisibility(View.GONE);
            img_push_icon_view.setVisibility(View.VISIBLE);
            // Restores tapping on the thumbnails that makeEventExpansionImgView turned off while
            // the enlarged image was shown.
            img_push_front_view.setClickable(true);
            img_push_rear_view.setClickable(true);
            img_push_3ch_view.setClickable(true);
            img_push_4ch_view.setClickable(true);
            txt_push_title.setText(getString(R.string.event_title_img));

        } else if (push_img_view.getVisibility() == View.VISIBLE) {
            // Hiding the image list reveals the map screen again, with the event icon removed from
            // the title bar.
            push_img_view.setVisibility(View.GONE);
            img_push_icon_view.setVisibility(View.GONE);
            txt_push_title.setText(getString(R.string.status_drive_info_title));
        } else {
            finish();
        }
    }
    //endregion


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs at most once per activity instance, because the flag is set before any work and
        // never cleared. Repeat map callbacks from onResume and calls from the location listener
        // return here.
        if (is_recv_img) { // 이미 사진을 받은 경우는 구글 맵 부분을 중복을 방지함.
            return;
        }
        is_recv_img = true;
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg), "location_permission_denied");
        } else {
            // The my-location layer may only be enabled with a granted location permission. The
            // button setting after it shows nothing unless that layer is on.
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // The event's own GPS field, "lat,long", overrides any device fix. When bNullGPS rejects
        // it, the marker uses the last fix or the default coordinates. Double.parseDouble throws
        // NumberFormatException on a part that is not a number.
        if (bNullGPS(push_data.split(";")[3])) {
            // GPS 위치 없음 설정
        } else {
            String gps_str = push_data.split(";")[3];
            String[] str = gps_str.split(",");
            gps_cur_latitude = Double.parseDouble(str[0]);
            gps_cur_longitude = Double.parseDouble(str[1]);
        }

        // GPS 위치 지정
        LatLng current_position = new LatLng(gps_cur_latitude, gps_cur_longitude);
        // 마커 옵션 설정
        MarkerOptions markerOptions = new MarkerOptions();

        // Field 2 picks the marker icon. Each code is the Define constant with a '0' in front,
        // compared ignoring case, and unknown codes get the generic icon. makeEventImgView and
        // makeEventGoogleMapData use the same code list, so a new event type has to be added in
        // all three places.
        if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_NORMAL)) {        // 일반 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_normal));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_EMERGENCY)) {   // 긴급 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_emergency));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_IMPACT)) {  // 충격 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_impact));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_OVERSPEED)) {  // 과속 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_over_speed));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_SUDDENSTOP)) {  // 급감속 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_sudden_stop));
        }else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_ACCELERATEFAST)) {   //  급가속 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_sudden_start));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_PARKING_ON)) {  // 주차모드 진입
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking_start));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_PARKING_OFF)) {  // 주차모드 종료
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking_off));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_MOTION)) {  // 움직임 감지 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motion_detection));
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_PARKING)) {  // 주차모드 이벤트
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking));
        } else {
            markerOptions.position(current_position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
        }
        // This marker is not stored anywhere. The one kept in googlemap_thumbnail below is the one
        // the handlers call showInfoWindow on.
        mMap.addMarker(markerOptions);

        mMap.setOnMarkerClickListener(this);

        // The adapter has to be set before any showInfoWindow call so that CustomInfoWindow,
        // rather than the default window, renders the marker's info window.
        CustomInfoWindow mInfoWindow = new CustomInfoWindow(this);
        mMap.setInfoWindowAdapter(mInfoWindow);
        googlemap_thumbnail = mMap.addMarker(markerOptions);

        //마커 위치로 카메라 줌, 이동
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current_position, 15));
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // This anonymous listener is the one registered on the map, not the activity's own
        // onInfoWindowClick; both simply call check_file.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                check_file();
            }
        });

    }


    /**
     * Called when the user clicks an InfoWindow.
     *
     * @param marker The Marker that was clicked.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Same action as the listener set in onMapReady.
        check_file();
    }

    /**
     * Walks the channels in order (front, rear, third, fourth) and records the path of every file
     * already on disk. At the first missing file it starts that channel's download and stops, and
     * lc_handler continues the chain from there. When every channel up to get_max_ch already
     * exists, the image screen opens at once. For example, a two-channel car with both files
     * present goes straight to makeEventImgView.
     */
    public void check_file(){
        File file_front = new File(furl.toString() + img_front_file_path);
        File file_rear = new File(furl.toString() + img_rear_file_path);

        if (!file_front.exists()) {
            getPushFrontImg();
        } else {
            dataManager.set_front_file_path(furl.toString() + img_front_file_path);
            if (!file_rear.exists()) {
                getPushRearImg();
            } else {
                dataManager.set_rear_file_path(furl.toString() + img_rear_file_path);
                // Third and fourth files are checked only when get_max_ch is above 2 and above 3
                // respectively; smaller cars skip straight to the image screen.
                if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 2) {
                    File file_3ch = new File(furl.toString() + img_3ch_file_path);
                    if (!file_3ch.exists()) {
                        getPush3chImg();
                    } else {
                        dataManager.set_3ch_file_path(furl.toString() + img_3ch_file_path);
                        if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 3) {
                            File file_4ch = new File(furl.toString() + img_4ch_file_path);
                            if (!file_4ch.exists()) {
                                getPush4chImg();
                            } else {
                                dataManager.set_4ch_file_path(furl.toString() + img_4ch_file_path);
                                makeEventImgView();
                            }
                        } else {
                            makeEventImgView();
                        }
                    }
                } else {
                    makeEventImgView();
                }
            }
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default handling: the camera centers on the marker and
        // its info window opens.
        return false;
    }



    /**
     * Among the enabled providers, returns the last known fix with the smallest accuracy radius,
     * or null if none has a fix. Without either permission it shows the denial dialog and returns
     * null, which both callers treat as having no fix.
     */
    private Location getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg), "location_permission_denied");
            return null;
        }
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // getAccuracy is a radius in meters, so lower is more precise. For example, a 12 m fix
            // replaces a 40 m one.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }

        return bestLocation;
    }

    //region 6. 초기화 확인 및 부분
    private void loadResources() {
        // Binds every view and then sizes the map and image slots from the device size stored in
        // dataManager. It must run after onCreate has stored that size.
        push_google_map_view = (RelativeLayout) findViewById(R.id.push_google_map_view);
        push_google_map_title_view = (RelativeLayout) findViewById(R.id.push_google_map_title_view);

        push_img_view = (RelativeLayout) findViewById(R.id.push_img_view);
        push_img_front_view = (RelativeLayout) findViewById(R.id.push_img_front_view);
        push_img_rear_view = (RelativeLayout) findViewById(R.id.push_img_rear_view);
        push_img_3ch_view = (RelativeLayout) findViewById(R.id.push_img_3ch_view);
        push_img_4ch_view = (RelativeLayout) findViewById(R.id.push_img_4ch_view);

        push_img_front_title_view = (RelativeLayout) findViewById(R.id.push_img_front_title_view);
        push_img_rear_title_view = (RelativeLayout) findViewById(R.id.push_img_rear_title_view);
        push_img_3ch_title_view = (RelativeLayout) findViewById(R.id.push_img_3ch_title_view);
        push_img_4ch_title_view = (RelativeLayout) findViewById(R.id.push_img_4ch_title_view);

        img_push_front_view = (RelativeLayout) findViewById(R.id.img_push_front_view);
        img_push_rear_view = (RelativeLayout) findViewById(R.id.img_push_rear_view);
        img_push_3ch_view = (RelativeLayout) findViewById(R.id.img_push_3ch_view);
        img_push_4ch_view = (RelativeLayout) findViewById(R.id.img_push_4ch_view);
        push_img_front_none_view = (RelativeLayout) findViewById(R.id.push_img_front_none_view);
        push_img_rear_none_view = (RelativeLayout) findViewById(R.id.push_img_rear_none_view);
        push_img_3ch_none_view = (RelativeLayout) findViewById(R.id.push_img_3ch_none_view);
        push_img_4ch_none_view = (RelativeLayout) findViewById(R.id.push_img_4ch_none_view);
        push_img_expansion_view = (RelativeLayout) findViewById(R.id.push_img_expansion_view);
        img_push_expansion_view = (RelativeLayout) findViewById(R.id.img_push_expansion_view);

        btn_push_back = (Button) findViewById(R.id.btn_push_back);
        btn_push_close = (Button) findViewById(R.id.btn_push_close);

        btn_push_img_front_save = (Button) findViewById(R.id.btn_push_img_front_save);
        btn_push_img_rear_save = (Button) findViewById(R.id.btn_push_img_rear_save);
        btn_push_img_3ch_save = (Button) findViewById(R.id.btn_push_img_3ch_save);
        btn_push_img_4ch_save = (Button) findViewById(R.id.btn_push_img_4ch_save);

        btn_mylocation = (Button)findViewById(R.id.btn_mylocation);

        img_push_front = (ImageView) findViewById(R.id.img_push_front);
        img_push_rear = (ImageView) findViewById(R.id.img_push_rear);
        img_push_3ch = (ImageView) findViewById(R.id.img_push_3ch);
        img_push_4ch = (ImageView) findViewById(R.id.img_push_4ch);
        img_push_expansion = (ImageView) findViewById(R.id.img_push_expansion);
        img_push_icon_view = (ImageView) findViewById(R.id.img_push_icon_view);

        txt_push_title = (TextView) findViewById(R.id.txt_push_title);
        txt_push_address = (TextView) findViewById(R.id.txt_push_address);
        txt_push_date = (TextView) findViewById(R.id.txt_push_date);


        // Google Map View 크기 조절
        push_img_front_title_view.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the front title's getMeasuredHeight is its
        // natural height before any layout pass. The map view takes the full device height.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) push_google_map_view.getLayoutParams();
        param.height = dataManager.getDeviceHeight();
        push_google_map_view.setLayoutParams(param);

        // Event Front Image View 크기 조절
        RelativeLayout.LayoutParams param_push_front_view = (RelativeLayout.LayoutParams) push_img_front_view.getLayoutParams();
        // Each slot is a 16:9 picture area plus its title bar. Integer division truncates before
        // the multiply: a width of 1080 gives 1080 / 16 = 67, times 9 = 603, rather than 607.5.
        param_push_front_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_front_title_view.getMeasuredHeight();
        push_img_front_view.setLayoutParams(param_push_front_view);

        RelativeLayout.LayoutParams param_img_push_front_view = (RelativeLayout.LayoutParams) img_push_front_view.getLayoutParams();
        // The inner picture area on its own, without the title, so the image fills the 16:9 box.
        param_img_push_front_view.height = (dataManager.getDeviceWidth() / 16 * 9);
        img_push_front_view.setLayoutParams(param_img_push_front_view);

        // Event Rear Image View 크기 조절
        RelativeLayout.LayoutParams param_push_rear_view = (RelativeLayout.LayoutParams) push_img_rear_view.getLayoutParams();
        param_push_rear_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_rear_title_view.getMeasuredHeight();
        push_img_rear_view.setLayoutParams(param_push_rear_view);

        RelativeLayout.LayoutParams param_img_push_rear_view = (RelativeLayout.LayoutParams) img_push_rear_view.getLayoutParams();
        param_img_push_rear_view.height = (dataManager.getDeviceWidth() / 16 * 9);
        img_push_rear_view.setLayoutParams(param_img_push_rear_view);

        // Event 3ch Image View 크기 조절
        RelativeLayout.LayoutParams param_push_3ch_view = (RelativeLayout.LayoutParams) push_img_3ch_view.getLayoutParams();
        param_push_3ch_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_3ch_title_view.getMeasuredHeight();
        push_img_3ch_view.setLayoutParams(param_push_3ch_view);

        RelativeLayout.LayoutParams param_img_push_3ch_view = (RelativeLayout.LayoutParams) img_push_3ch_view.getLayoutParams();
        param_img_push_3ch_view.height = (dataManager.getDeviceWidth() / 16 * 9);
        img_push_3ch_view.setLayoutParams(param_img_push_3ch_view);

        // Event 4ch Image View 크기 조절
        RelativeLayout.LayoutParams param_push_4ch_view = (RelativeLayout.LayoutParams) push_img_4ch_view.getLayoutParams();
        param_push_4ch_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_4ch_title_view.getMeasuredHeight();
        push_img_4ch_view.setLayoutParams(param_push_4ch_view);

        RelativeLayout.LayoutParams param_img_push_4ch_view = (RelativeLayout.LayoutParams) img_push_4ch_view.getLayoutParams();
        param_img_push_4ch_view.height = (dataManager.getDeviceWidth() / 16 * 9);
        img_push_4ch_view.setLayoutParams(param_img_push_4ch_view);

        // Event Front (None) Image 크기 조절
        RelativeLayout.LayoutParams param_push_front_none_view = (RelativeLayout.LayoutParams) push_img_front_none_view.getLayoutParams();
        // Each placeholder takes the same height as its slot so that it covers the slot
        // completely.
        param_push_front_none_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_front_title_view.getMeasuredHeight();
        push_img_front_none_view.setLayoutParams(param_push_front_none_view);

        // Event Rear (None) Image 크기 조절
        RelativeLayout.LayoutParams param_push_rear_none_view = (RelativeLayout.LayoutParams) push_img_rear_none_view.getLayoutParams();
        param_push_rear_none_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_front_title_view.getMeasuredHeight();
        push_img_rear_none_view.setLayoutParams(param_push_rear_none_view);

        // Event 3ch (None) Image 크기 조절
        RelativeLayout.LayoutParams param_push_3ch_none_view = (RelativeLayout.LayoutParams) push_img_3ch_none_view.getLayoutParams();
        param_push_3ch_none_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_3ch_title_view.getMeasuredHeight();
        push_img_3ch_none_view.setLayoutParams(param_push_3ch_none_view);

        // Event 4ch (None) Image 크기 조절
        RelativeLayout.LayoutParams param_push_4ch_none_view = (RelativeLayout.LayoutParams) push_img_4ch_none_view.getLayoutParams();
        param_push_4ch_none_view.height = (dataManager.getDeviceWidth() / 16 * 9) + push_img_4ch_title_view.getMeasuredHeight();
        push_img_4ch_none_view.setLayoutParams(param_push_4ch_none_view);

        // Event Image Expansion 크기 조절
        RelativeLayout.LayoutParams param_img_push_expansion_view = (RelativeLayout.LayoutParams) img_push_expansion_view.getLayoutParams();
        // The enlarged view uses the same 16:9 height at full width, matching the Glide override
        // size.
        param_img_push_expansion_view.height = (dataManager.getDeviceWidth() / 16 * 9);
        img_push_expansion_view.setLayoutParams(param_img_push_expansion_view);
    }
    //endregion

    //region 7. Listener 설정
    private void setListener() {
        // 닫기 버튼 클릭 리스너
        btn_push_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-step back navigation as onBackPressed.
                if (push_img_expansion_view.getVisibility() == View.VISIBLE) {
                    push_img_expansion_view.setVisibility(View.GONE);
                    btn_push_back.setVisibility(View.VISIBLE);
                    btn_push_close.setVisibility(View.GONE);
                    img_push_icon_view.setVisibility(View.VISIBLE);
                    img_push_front_view.setClickable(true);
                    img_push_rear_view.setClickable(true);
                    img_push_3ch_view.setClickable(true);
                    img_push_4ch_view.setClickable(true);
                    txt_push_title.setText(getString(R.string.event_title_img));
                } else if (push_img_view.getVisibility() == View.VISIBLE) {
                    push_img_view.setVisibility(View.GONE);
                    img_push_icon_view.setVisibility(View.GONE);
                    txt_push_title.setText(getString(R.string.status_drive_info_title));
                } else {
                    finish();
                }
            }
        });

        // 이미지(확대) 닫기 버튼 클릭 리스너
        btn_push_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves only the enlarged view and undoes the changes makeEventExpansionImgView
                // made.
                push_img_expansion_view.setVisibility(View.GONE);
                btn_push_back.setVisibility(View.VISIBLE);
                btn_push_close.setVisibility(View.GONE);
                img_push_icon_view.setVisibility(View.VISIBLE);
                img_push_front_view.setClickable(true);
                img_push_rear_view.setClickable(true);
                img_push_3ch_view.setClickable(true);
                img_push_4ch_view.setClickable(true);
                txt_push_title.setText(getString(R.string.event_title_img));
            }
        });

        btn_mylocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permission the tap is ignored silently, unlike onCreate and
                // getLastKnownLocation, which show the denial dialog.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Takes one network fix, after which the listener removes itself and animates the
                // camera to that point at zoom 15. When neither the fix nor getLastKnownLocation
                // yields a location, a toast reports it. Every path dismisses
                // custom_loading_Dialog, although this listener opens none itself.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, new LocationListener() {
                    public void onLocationChanged(Location location) {
                        locationManager.removeUpdates(this);
                        if (location == null) {
                            location = getLastKnownLocation();
                            if (location != null) {
                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                mMap.animateCamera(cameraUpdate);
                                custom_loading_Dialog.dismiss();
                            } else {
                                Toast.makeText(context, getString(R.string.popup_location_wrong_msg_2), Toast.LENGTH_LONG).show();
                                custom_loading_Dialog.dismiss();
                            }

                        } else {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                            mMap.animateCamera(cameraUpdate);
                            custom_loading_Dialog.dismiss();
                        }
                    }

                    public void onProviderDisabled(String provider) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                });

            }
        });


        // 이미지(앞쪽 카메라) 저장 버튼 클릭 리스너
        btn_push_img_front_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the downloaded file from Define.AWS_GET_PATH, the same folder furl starts
                // with, into Define.DCIM_GSynCloud. The saved name puts the serial in front again,
                // so "SN1_123456_010203_00_T.jpg" is saved as "SN1_SN1_123456_010203_00_T.jpg".
                // The title argument labels the result dialog.
                String auto_name_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String auto_name_fn = auto_name_sn + "_" + img_front_file_path;
                    moveFile(Define.AWS_GET_PATH, img_front_file_path, auto_name_fn, Define.DCIM_GSynCloud, getString(R.string.event_img_front));
            }
        });

        // 이미지(뒤쪽 카메라) 저장 버튼 클릭 리스너
        btn_push_img_rear_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String auto_name_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String auto_name_fn = auto_name_sn + "_" + img_rear_file_path;
                    moveFile(Define.AWS_GET_PATH, img_rear_file_path, auto_name_fn, Define.DCIM_GSynCloud, getString(R.string.event_img_rear));
            }
        });

        // 이미지(3ch 카메라) 저장 버튼 클릭 리스너
        btn_push_img_3ch_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String auto_name_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String auto_name_fn = auto_name_sn + "_" + img_3ch_file_path;
                // The third channel's title depends on get_name3. A case-insensitive match with
                // the literal here gives the inner-camera title, and any other name gives the left
                // title. makeEventExpansionImgView applies the same test.
                if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name3().equalsIgnoreCase("내부 카메라")) {
                    moveFile(Define.AWS_GET_PATH, img_3ch_file_path, auto_name_fn, Define.DCIM_GSynCloud, getString(R.string.event_img_inner));
                } else {
                    moveFile(Define.AWS_GET_PATH, img_3ch_file_path, auto_name_fn, Define.DCIM_GSynCloud, getString(R.string.event_img_left));
                }
            }
        });

        // 이미지(4ch 카메라) 저장 버튼 클릭 리스너
        btn_push_img_4ch_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String auto_name_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String auto_name_fn = auto_name_sn + "_" + img_4ch_file_path;
                    moveFile(Define.AWS_GET_PATH, img_4ch_file_path, auto_name_fn, Define.DCIM_GSynCloud, getString(R.string.event_img_right));
            }
        });

        img_push_front_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the enlarged view only while the channel's placeholder is GONE, meaning a
                // path was present when makeEventImgView ran or the list has not been built yet.
                // The string picks the channel in makeEventExpansionImgView.
                if (push_img_front_none_view.getVisibility() == View.GONE) {
                    makeEventExpansionImgView("0");
                }
            }
        });

        img_push_rear_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (push_img_rear_none_view.getVisibility() == View.GONE) {
                    makeEventExpansionImgView("1");
                }
            }
        });

        img_push_3ch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (push_img_3ch_none_view.getVisibility() == View.GONE) {
                    makeEventExpansionImgView("2");
                }
            }
        });

        img_push_4ch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (push_img_4ch_none_view.getVisibility() == View.GONE) {
                    makeEventExpansionImgView("3");
                }
            }
        });
    }
    //endregion

    //region 8. 기타 함수
    private boolean bNullStr(String str) {
        // Treats "" and the literal text "(null)" as empty. A null reference throws
        // NullPointerException at the first equalsIgnoreCase.
        if (str.equalsIgnoreCase("")) return true;
        if (str.equalsIgnoreCase("(null)")) return true;
        if (str.length() == 0) return true;
        return false;
    }

    /**
     * Exactly two comma-separated parts are required, the first not empty. They are not checked to be numbers, so
     * Double.parseDouble in the callers can still throw NumberFormatException.
     */
    private boolean bNullGPS(String str) {
        if (str.equalsIgnoreCase("")) return true;
        if (str.equalsIgnoreCase("(null)")) return true;
        if (str.length() == 0) return true;
        // String.split drops trailing empty strings. So "5," yields one part and is rejected, ",5"
        // yields an empty first part and is rejected, and "1.5,2.5" passes.
        if (str.split(",").length != 2 || str.split(",")[0].equals("")) return true;
        return false;
    }

    // 구글 맵 Thumbnail 화면 생성
    private void makeEventGoogleMapData(String push_data) {
        // Event Google Map View 화면 처리
        push_google_map_view.setVisibility(View.VISIBLE);
        // Switches to the map screen and fills the address and date texts from message fields:
        // field 3 for "lat,long", field 0 for the date and field 2 for the event code.
        push_google_map_title_view.setVisibility(View.VISIBLE);
        push_img_view.setVisibility(View.GONE);
        push_img_expansion_view.setVisibility(View.GONE);
        txt_push_title.setText(getString(R.string.event_title));

        if (bNullStr(push_data)) {
            txt_push_address.setText(getString(R.string.event_wrong));
        } else {
            String gps = push_data.split(";")[3];
            if (bNullGPS(gps)) {
                txt_push_address.setText(getString(R.string.event_wrong));
            } else {
                String lati_str = gps.split(",")[0];
                String longi_str = gps.split(",")[1];
                double lati = Double.parseDouble(lati_str);
                double longi = Double.parseDouble(longi_str);

                // Geocoder(context) returns addresses in the device's default locale, so the
                // address text follows the phone's language.
                Geocoder geocoder = new Geocoder(context);
                List<Address> list = null;
                try {
                    // Up to 10 addresses are requested, but only the first is shown. On
                    // IOException, or coordinates out of range, the address text keeps whatever it
                    // showed before.
                    list = geocoder.getFromLocation(lati, longi, 10);
                    if (list != null && list.size() > 0) {
                        Address addr = list.get(0);
                        txt_push_address.setText(addr.getAddressLine(0));
                    } else {
                        txt_push_address.setText(getString(R.string.event_wrong));
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // The date is field 0 as it stands, and the status line reads "<event name> - <date>".
        // Codes carry the leading '0' as in onMapReady, and an unmatched code gives Event_Unknown.
        String date = push_data.split(";")[0];
        String event_idx = push_data.split(";")[2];
        String status = "";
        if (event_idx.equalsIgnoreCase("0" + Define.EVENT_NORMAL)) {
            status = getString(R.string.Event_Normal);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_EMERGENCY)) {
            status = getString(R.string.Event_Emergency);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_IMPACT)) {
            status = getString(R.string.Event_Impact);
        }  else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_OVERSPEED)) {
            status = getString(R.string.Event_OverSpeed);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_SUDDENSTOP)) {
            status = getString(R.string.Event_SuddenStop);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_ACCELERATEFAST)) {
            status = getString(R.string.Event_AccelerateFast);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_PARKING_ON)) {
            status = getString(R.string.Event_ParkingModeEnter);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_PARKING_OFF)) {
            status = getString(R.string.Event_ParkingModeLeave);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_MOTION)) {
            status = getString(R.string.Event_Motion);
        } else if (event_idx.equalsIgnoreCase("0" + Define.EVENT_PARKING)) {
            status = getString(R.string.Event_Parking);
        } else {
            status = getString(R.string.Event_Unknown);
        }
        // 이벤트 날짜 + 패킷 유형
        status = status + " - " + date;
        txt_push_date.setText(status);
    }


    // 확대된 이벤트 이미지 화면
    private void makeEventExpansionImgView(String idx) {
        // Shows one channel's picture at full width. idx "0" to "3" picks front, rear, third and
        // fourth; any other value changes visibility but loads nothing. Here only the front and
        // rear thumbnails are made unclickable, while the close and back handlers re-enable all
        // four.
        push_img_expansion_view.setVisibility(View.VISIBLE);
        img_push_icon_view.setVisibility(View.GONE);
        btn_push_back.setVisibility(View.GONE);
        btn_push_close.setVisibility(View.VISIBLE);
        img_push_front_view.setClickable(false);
        img_push_rear_view.setClickable(false);

        if (idx.equalsIgnoreCase("0")) {
            txt_push_title.setText(getString(R.string.event_img_front));
            // The time-based StringSignature gives every load a new cache key, so Glide reads the
            // file again instead of reusing a cached bitmap for the same path. override asks for
            // width by width/16*9 pixels.
            Glide.with(context).load(new File(dataManager.get_front_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_expansion);
        } else if (idx.equalsIgnoreCase("1")) {
            txt_push_title.setText(getString(R.string.event_img_rear));
            Glide.with(context).load(new File(dataManager.get_rear_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_expansion);
        } else if (idx.equalsIgnoreCase("2")) {
            // The third slot's title follows the same get_name3 test as the third save button.
            if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name3().equalsIgnoreCase("내부 카메라")) {
                txt_push_title.setText(getString(R.string.event_img_inner));
            } else {
                txt_push_title.setText(getString(R.string.event_img_left));
            }
            Glide.with(context).load(new File(dataManager.get_3ch_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_expansion);
        } else if (idx.equalsIgnoreCase("3")) {
            txt_push_title.setText(getString(R.string.event_img_right));
            Glide.with(context).load(new File(dataManager.get_4ch_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_expansion);
        }
    }


    // 이벤트 이미지 화면
    private void makeEventImgView() {
        // Opens the image list. It sets the event icon, and for each channel it either shows the
        // placeholder with a dimmed, unclickable save button when dataManager's path is empty, or
        // loads the picture and enables saving. The third and fourth slots are handled only when
        // get_max_ch is above 2 and above 3.
        push_img_view.setVisibility(View.VISIBLE);

        // Same event-code-to-icon mapping as onMapReady, but using the mipmap icons for the title
        // bar.
        if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_NORMAL)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_normal);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_EMERGENCY)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_emergency);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_IMPACT)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_impact);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_OVERSPEED)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_over_speed);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_SUDDENSTOP)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_sudden_stop);
        }else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_ACCELERATEFAST)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_sudden_start);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_PARKING_ON)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_parking_start);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_PARKING_OFF)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_parking_off);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_MOTION)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_motion_detection);
        } else if (push_data.split(";")[2].equalsIgnoreCase("0" + Define.EVENT_PARKING)) {
            img_push_icon_view.setImageResource(R.mipmap.icon_parking);
        } else {
            img_push_icon_view.setImageResource(R.mipmap.icon);
        }
        txt_push_title.setText(getString(R.string.event_title_img));

        // An empty path is what the negative lc_handler cases store for a failed channel.
        if (dataManager.get_front_file_path().equalsIgnoreCase("")) {
            push_img_front_none_view.setVisibility(View.VISIBLE);
            btn_push_img_front_save.setClickable(false);
            // Half alpha marks the button as disabled, since setClickable(false) alone does not
            // change its look.
            btn_push_img_front_save.setAlpha(0.5f);
        } else {
            push_img_front_none_view.setVisibility(View.GONE);
            btn_push_img_front_save.setClickable(true);
            btn_push_img_front_save.setAlpha(1.0f);
            Glide.with(context).load(new File(dataManager.get_front_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_front);
        }

        if (dataManager.get_rear_file_path().equalsIgnoreCase("")) {
            push_img_rear_none_view.setVisibility(View.VISIBLE);
            btn_push_img_rear_save.setClickable(false);
            btn_push_img_rear_save.setAlpha(0.5f);
        } else {
            push_img_rear_none_view.setVisibility(View.GONE);
            btn_push_img_rear_save.setClickable(true);
            btn_push_img_rear_save.setAlpha(1.0f);
            Glide.with(context).load(new File(dataManager.get_rear_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_rear);
        }

        if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 2) {
            if (dataManager.get_3ch_file_path().equalsIgnoreCase("")) {
                push_img_3ch_none_view.setVisibility(View.VISIBLE);
                btn_push_img_3ch_save.setClickable(false);
                btn_push_img_3ch_save.setAlpha(0.5f);
            } else {
                push_img_3ch_none_view.setVisibility(View.GONE);
                btn_push_img_3ch_save.setClickable(true);
                btn_push_img_3ch_save.setAlpha(1.0f);
                Glide.with(context).load(new File(dataManager.get_3ch_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_3ch);
            }
        }
        if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 3) {
            if (dataManager.get_4ch_file_path().equalsIgnoreCase("")) {
                push_img_4ch_none_view.setVisibility(View.VISIBLE);
                btn_push_img_4ch_save.setClickable(false);
                btn_push_img_4ch_save.setAlpha(0.5f);
            } else {
                push_img_4ch_none_view.setVisibility(View.GONE);
                btn_push_img_4ch_save.setClickable(true);
                btn_push_img_4ch_save.setAlpha(1.0f);
                Glide.with(context).load(new File(dataManager.get_4ch_file_path())).override(dataManager.getDeviceWidth(), (dataManager.getDeviceWidth() / 16 * 9)).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(img_push_4ch);
            }
        }
    }


    /**
     * Copies, rather than moves: the source file stays where it is. It creates the destination
     * folder if needed, copies in 1 KB chunks, asks the media scanner to index the new file and
     * reports success. Any exception, including a missing source, ends in the failure dialog.
     * Folder and file names are joined by plain concatenation, so both folder strings must end
     * with a separator.
     */
    private void moveFile(String source_dir, String file_name, String save_name, String dest_dir, String title) {
        try {
            File dir = new File(dest_dir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            InputStream is = new FileInputStream(source_dir + file_name);
            OutputStream os = new FileOutputStream(dest_dir + save_name);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file. Each pass writes exactly len bytes, which can be
            // fewer than 1024 on the last chunk.
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            is.close();
            os.flush();
            os.close();

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dest_dir + save_name)));
            OkDialog(title, Define.DCIM_GSynCloud + "\n" + getString(R.string.event_img_save_msg), "save_file_success");
        } catch (FileNotFoundException e) {
            OkDialog(title, getString(R.string.event_img_save_fail), "save_file_fail");
        } catch (Exception e) {
            OkDialog(title, getString(R.string.event_img_save_fail), "save_file_fail");
        }
    }


    /**
     * Shows the loading dialog and replaces serverHandler. Because it is created on the main
     * thread, the handler runs its callback there, where touching views is allowed.
     */
    private void serverLoading() {
        // 로딩창 설정
        LoadingDialog();

        // 서버 핸들러 액션
        serverHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    // CMD_IMG_FRONT only closes the dialog and reopens the info window; no path is
                    // stored in this case.
                    case CMD_IMG_FRONT: {
                        custom_loading_Dialog.dismiss();
                        if (googlemap_thumbnail != null) googlemap_thumbnail.showInfoWindow();    // no marker before the map is ready; tapping it later opens the window

                    }
                    break;

                    // The front file was already on disk, so its path is stored right away, in the
                    // same furl-plus-name form that lc_handler case 0 stores after a download.
                    case CMD_IMG_FRONT_EXIST: {
                        custom_loading_Dialog.dismiss();
                        dataManager.set_front_file_path(furl.toString() + img_front_file_path);
                        if (googlemap_thumbnail != null) googlemap_thumbnail.showInfoWindow();


                    }
                    break;

                    // The other three codes close the dialog and open the image list with whatever
                    // paths dataManager holds at that moment.
                    case CMD_IMG_REAR:
                    case CMD_IMG_3CH:
                    case CMD_IMG_4CH: {
                        custom_loading_Dialog.dismiss();
                        makeEventImgView();
                    }
                    break;
                }

                return false;
            }
        });
    }

    /**
     * Replaces any open loading dialog, so custom_loading_Dialog tracks at most one. Its button
     * callback is empty; the dialog closes when the handlers, the my-location listener or onPause
     * dismiss it.
     */
    private void LoadingDialog() {
        if (custom_loading_Dialog != null) {
            custom_loading_Dialog.dismiss();
        }
        custom_loading_Dialog = new Dialog(context, 0, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int value) {

            }
        });
        custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        custom_loading_Dialog.setCancelable(false);
        custom_loading_Dialog.setProgressBarMax();
        custom_loading_Dialog.setProgressBar(0);
        custom_loading_Dialog.show();
    }

    /**
     * Replaces any open message dialog. dialog_mode decides what the button does: value 2 in
     * "location_permission_denied" mode finishes the activity, and the callback does nothing for
     * the save modes.
     */
    private void OkDialog(final String title, final String msg, final String dialog_mode) {
        if (custom_Dialog != null) {
            custom_Dialog.dismiss();
        }
        custom_Dialog = new Dialog(context, 2, new Dialog.onClickCustomButton() {
            @Override
            public void onClickButton(int value) {
                if(value == 2){
                    if (dialog_mode.equalsIgnoreCase("location_permission_denied")) {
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

    //endregion

    //region 9. PUSH AWS 서버에서 이미지 가져오는 함수

    private void getPushFrontImg() {
        // The date after " = " in field 2 is read as "A-B/C" and passed as three ints. For
        // example, "12-34/56" gives 12, 34, 56. Non-numeric parts throw NumberFormatException.
        // The last argument, 0..3, is the channel index that comes back in arg2.
        String dt = push_data.split(";")[2].split(" = ")[1];
        // Unlike the other three fetchers, this one opens no loading dialog. On the onResume path,
        // serverLoading has already shown one.
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(dt.split("-")[0]), Integer.parseInt(dt.split("-")[1].split("/")[0]), Integer.parseInt(dt.split("-")[1].split("/")[1]), img_front_file_path, 0);
    }

    private void getPushRearImg() {
        // Each later fetcher opens its own loading dialog before its request. On success the
        // result reaches lc_handler with arg2 set to 1, 2 or 3.
        LoadingDialog();
        String dt = push_data.split(";")[2].split(" = ")[1];
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(dt.split("-")[0]), Integer.parseInt(dt.split("-")[1].split("/")[0]), Integer.parseInt(dt.split("-")[1].split("/")[1]), img_rear_file_path, 1);
    }

    private void getPush3chImg() {
        LoadingDialog();
        String dt = push_data.split(";")[2].split(" = ")[1];
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(dt.split("-")[0]), Integer.parseInt(dt.split("-")[1].split("/")[0]), Integer.parseInt(dt.split("-")[1].split("/")[1]), img_3ch_file_path, 2);
    }

    private void getPush4chImg() {
        LoadingDialog();
        String dt = push_data.split(";")[2].split(" = ")[1];
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(dt.split("-")[0]), Integer.parseInt(dt.split("-")[1].split("/")[0]), Integer.parseInt(dt.split("-")[1].split("/")[1]), img_4ch_file_path, 3);
    }
    //endregion
}
