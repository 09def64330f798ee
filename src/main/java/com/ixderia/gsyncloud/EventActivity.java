/*
 * Shows one recorded event passed as the "EVENT_DATA" intent extra. That extra is a ';'-separated
 * record whose fields 0, 1, 3 and 4 hold a time, a status code, a "lat,lng" position and an
 * instance key shaped like "12-34/56". onResume parses the record, fills the title, address and
 * status text, and builds one image file name per channel; onMapReady puts a status icon marker at
 * the event position. Channel images are fetched one at a time through
 * DataManager.get_event_image, and results return to lc_handler, which records each local path in
 * DataManager and then starts the next channel or opens the image panel. The panel shows up to
 * four 16:9 thumbnails according to the selected car's max_ch, each of which can be enlarged or
 * copied into Define.DCIM_GSynCloud. Back navigation steps from the large view to the panel to the
 * map and then calls finish, which also empties Define.DCIM_GSynCloud_temp.
 */
package com.ixderia.gsyncloud;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.amazonaws.regions.Regions;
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

public class EventActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private Context context;
    /**
     * Singleton from DataManager.getInstance(); this screen reads the car list, the selected car
     * index and the device size from it, writes the four channel file paths into it, and registers
     * lc_handler with it.
     */
    private DataManager dataManager = DataManager.getInstance();
    /**
     * custom_Dialog holds the current one-button popup and custom_loading_Dialog the progress
     * popup; OkDialog and LoadingDialog dismiss the previous instance before replacing it, so each
     * field refers to at most one open dialog.
     */
    private Dialog custom_Dialog, custom_loading_Dialog;
    /**
     * Built in onResume from aws_pool_id, aws_regions and aws_bucket.
     */
    private AwsConnector aws;
    /**
     * Created by serverLoading in onResume and set back to null in onPause and finish, so code
     * that posts to it checks for null first.
     */
    private Handler serverHandler = null;
    /**
     * Created in onCreate and handed to DataManager.set_lc_handler; per-channel download results
     * arrive here as messages.
     */
    private Handler lc_handler;

    private RelativeLayout event_google_map_view, event_google_map_title_view;    //이벤트 구글맵
    /**
     * The marker whose info window is opened once an image result arrives; it stays null until
     * onMapReady has run, which is why serverHandler checks it before use.
     */
    private Marker googlemap_thumbnail;
    private RelativeLayout event_img_view;                      //이벤트 사진
    private RelativeLayout event_img_front_view, event_img_rear_view, event_img_3ch_view, event_img_4ch_view;
    private ImageView img_event_front, img_event_rear, img_event_3ch, img_event_4ch, img_event_icon_view;
    private RelativeLayout event_img_front_title_view, event_img_rear_title_view, event_img_3ch_title_view, event_img_4ch_title_view;
    private RelativeLayout img_event_front_view, img_event_rear_view, img_event_3ch_view, img_event_4ch_view;
    private RelativeLayout event_img_front_none_view, event_img_rear_none_view, event_img_3ch_none_view, event_img_4ch_none_view;
    private RelativeLayout event_img_expansion_view;                                        //이벤트 사진 크게보기
    private RelativeLayout img_event_expansion_view;
    private ImageView img_event_expansion;
    private Button btn_event_back, btn_event_close, btn_mylocation;                         //닫기 버튼
    private Button btn_event_img_front_save, btn_event_img_rear_save, btn_event_img_3ch_save, btn_event_img_4ch_save;    //사진 저장 버튼
    private TextView txt_event_title, txt_event_address, txt_event_date;

    /**
     * Values of msg.arg1 handled by serverHandler; CMD_IMG_FRONT_EXIST means the front image was
     * already on disk, so its path is recorded without a download.
     */
    private final int CMD_IMG_FRONT = 0;
    private final int CMD_IMG_FRONT_EXIST = 1;
    private final int CMD_IMG_REAR = 2;
    private final int CMD_IMG_3CH = 3;
    private final int CMD_IMG_4CH = 4;
    //구글맵 변수
    GoogleMap mMap;
    /**
     * Raw event record from the intent. After splitting on ';', index 0 is a time with three
     * ':'-separated parts, 1 the status code, 3 "lat,lng" and 4 the instance key; fewer than five
     * fields makes the splits in onResume throw.
     */
    private String event_data;
    private LocationManager locationManager;
    /**
     * Final, so it has to be assigned in the constructor; its callback copies each fix into
     * gps_cur_latitude and gps_cur_longitude.
     */
    private final LocationListener locationListener;
    /**
     * Map position used when the event carries no valid GPS field; the one-shot network listener
     * in onCreate and the event's own coordinates in onMapReady overwrite it.
     */
    private double gps_cur_latitude = 51.29983;
    private double gps_cur_longitude = -2.404405;

    //이벤트 관련 변수
    private String bb_status, img_front_file_path, img_rear_file_path, img_3ch_file_path, img_4ch_file_path;
    /**
     * Local folder prefix (Define.AWS_GET_PATH) that is joined with the img_*_file_path names to
     * test for downloaded images and to point at them; the save buttons copy from the same folder.
     */
    private StringBuffer furl = new StringBuffer(Define.AWS_GET_PATH);

    //AWS 관련 변수
    private final String aws_pool_id = "ap-northeast-2:YOUR_IDENTITY_POOL_ID";
    private final String aws_bucket = "example-bucket";
    private final Regions aws_regions = Regions.AP_NORTHEAST_2;

    /**
     * Set on the first pass through onMapReady, so that later calls, such as the one from the
     * second getMapAsync in onResume, return before adding markers again; onCreate resets it to
     * false.
     */
    private boolean is_recv_img;





    /**
     * The listener assigned here only stores the coordinates of a new fix; the provider status
     * callbacks are left empty.
     */
    public EventActivity() {
        locationListener = new LocationListener() {
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
            public void onProviderEnabled(String provider) {

            }

            public void onProviderDisabled(String provider) {

            }

            public void onLocationChanged(Location location) {
                gps_cur_latitude = location.getLatitude();
                gps_cur_longitude = location.getLongitude();
            }
        };
    }


    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        this.context = this;

        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window w = getWindow();

        // The translucent-status flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
        // for setStatusBarColor to take effect; the status bar is then drawn transparent.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT);


        // event_data is filled in onResume; clearing is_recv_img lets the first onMapReady place
        // the markers.
        this.event_data = null;
        this.is_recv_img = false;


        // loadResources fills the view fields and sizes the layouts; setListener and the
        // visibility calls below dereference those fields, so this order is required.
        loadResources();
        setListener();


        // Placeholders start hidden, and makeEventImgView shows one for each channel whose path is
        // empty; the close button is made visible only by makeEventExpansionImgView.
        event_img_front_none_view.setVisibility(View.GONE);
        event_img_rear_none_view.setVisibility(View.GONE);
        event_img_3ch_none_view.setVisibility(View.GONE);
        event_img_4ch_none_view.setVisibility(View.GONE);
        btn_event_close.setVisibility(View.GONE);
        // Channel panels follow max_ch: a value of 2 or less hides the third and fourth panels, 3
        // hides only the fourth, and 4 or more shows all of them. INVISIBLE keeps their space in
        // the layout.
        if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 3) {
            event_img_3ch_view.setVisibility(View.INVISIBLE);
            event_img_4ch_view.setVisibility(View.INVISIBLE);
        } else if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 4) {
            event_img_4ch_view.setVisibility(View.INVISIBLE);
        }

        // onMapReady is called later, once the map is available; onResume asks again, and the
        // is_recv_img guard stops the second call from adding markers.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Without fine or coarse permission, the OK button of this dialog finishes the activity
        // (see OkDialog). Returning here also skips the location request and the lc_handler setup
        // below.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg), "location_permission_denied");
            return;
        }
        // Uses the network provider with no minimum interval and a 1 m minimum distance; the
        // listener unregisters itself in its first callback, so this request yields a single fix.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, new LocationListener() {
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            public void onProviderEnabled(String provider) {

            }

            public void onProviderDisabled(String provider) {

            }

            public void onLocationChanged(Location location) {

                locationManager.removeUpdates(this);

                // With no location delivered, falls back to the most accurate cached fix from
                // getLastKnownLocation; if that is null too, the previous coordinates stay in
                // place.
                if(location == null) {
                    Location l = getLastKnownLocation();
                    if(l != null) {
                        gps_cur_latitude = l.getLatitude();
                        gps_cur_longitude = l.getLongitude();
                    }
                } else {
                    gps_cur_latitude = location.getLatitude();
                    gps_cur_longitude = location.getLongitude();
                }

                if(mMap != null)
                    onMapReady(mMap);
            }
        });


        // Result protocol for channel downloads: arg1 must equal HANDLE_CMD_GET_IMAGE, and arg2 is the
        // channel that finished (0 front, 1 rear, 2 3ch, 3 4ch) or a negative code for a failed
        // channel (-1 front through -4 4ch). A success records that channel's path and starts
        // fetching the next channel. A failure blanks that channel and the ones after it, then
        // opens the image view.
        lc_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == Define.HANDLE_CMD_GET_IMAGE) {
                    // Front done. getRearImg opens a new loading dialog before the dismiss below,
                    // so that dismiss closes the dialog for the rear request; meanwhile the front
                    // path is recorded and the marker's info window is opened.
                    if (msg.arg2 == 0) {
                        getRearImg();
                        dataManager.set_front_file_path(furl.toString() + img_front_file_path);
                        custom_loading_Dialog.dismiss();
                        googlemap_thumbnail.showInfoWindow();
                    } else if (msg.arg2 == 1) {
                        // With max_ch below 3 there is no third channel, so the handler returns
                        // before starting another fetch or running the rest of this branch.
                        if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 3) {
                            return false;
                        }
                        get3chImg();
                        dataManager.set_rear_file_path(furl.toString() + img_rear_file_path);
                        custom_loading_Dialog.dismiss();
                        googlemap_thumbnail.showInfoWindow();
                    } else if (msg.arg2 == 2) {
                        // Same cut-off for the fourth channel: with max_ch below 4 the chain ends
                        // after the third image.
                        if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() < 4) {
                            return false;
                        }
                        get4chImg();
                        dataManager.set_3ch_file_path(furl.toString() + img_3ch_file_path);
                        custom_loading_Dialog.dismiss();
                        googlemap_thumbnail.showInfoWindow();
                    } else if (msg.arg2 == 3) {
                        // Last channel, so no further fetch is started here.
                        dataManager.set_4ch_file_path(furl.toString() + img_4ch_file_path);
                        custom_loading_Dialog.dismiss();
                        googlemap_thumbnail.showInfoWindow();
                    } else if (msg.arg2 == -1) {
                        // The later channels are not fetched, so none keeps an earlier event's path.
                        dataManager.set_front_file_path("");
                        dataManager.set_rear_file_path("");
                        dataManager.set_3ch_file_path("");
                        dataManager.set_4ch_file_path("");
                        custom_loading_Dialog.dismiss();
                        makeEventImgView();
                    } else if (msg.arg2 == -2) {
                        // Rear failed. The front path recorded on its earlier success stays, while
                        // the rear and later paths are blanked so the panel shows placeholders for
                        // them.
                        dataManager.set_rear_file_path("");
                        dataManager.set_3ch_file_path("");
                        dataManager.set_4ch_file_path("");
                        custom_loading_Dialog.dismiss();
                        makeEventImgView();
                    } else if (msg.arg2 == -3) {
                        // Third channel failed; front and rear keep their paths, and the third and
                        // fourth panels show placeholders.
                        dataManager.set_3ch_file_path("");
                        dataManager.set_4ch_file_path("");
                        custom_loading_Dialog.dismiss();
                        makeEventImgView();
                    } else if (msg.arg2 == -4) {
                        // Only the fourth channel is blanked; the earlier channels keep the paths
                        // recorded when they succeeded.
                        dataManager.set_4ch_file_path("");
                        custom_loading_Dialog.dismiss();
                        makeEventImgView();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well, and for a
                // plain Handler that does nothing.
                return false;
            }
        });
        // DataManager receives this handler so that it can post the download results described
        // above.
        dataManager.set_lc_handler(lc_handler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requesting the map again does no harm, because onMapReady returns early once is_recv_img
        // is set.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // A missing extra leaves event_data null and the split below throws. bb_status has to be
        // set before makeEventGoogleMapData and onMapReady, because both compare it.
        event_data = getIntent().getStringExtra("EVENT_DATA");
        bb_status = event_data.split(";")[1];
        makeEventGoogleMapData(event_data);

        //GPS data check
        if(bNullGPS(event_data.split(";")[3])) {
            // The event has no usable position, so the map is centred on the device fix or on the
            // default coordinates instead.
            OkDialog(getString(R.string.popup_location_wrong_title), getString(R.string.popup_location_wrong_msg), "wrong_event_gps");
        }

        //AWS connector Setting
        aws = new AwsConnector(this.context, aws_pool_id, aws_regions, aws_bucket);


        // Shows the loading dialog and creates serverHandler before any fetch starts, so the
        // dialog exists when lc_handler or serverHandler dismisses it.
        serverLoading();

        String file_instance_info = event_data.split(";")[4];
        String event_time_info = event_data.split(";")[0];
        // Base name from the car serial, the three numbers in field 4 and the three parts of the
        // time: serial "SN1", field 4 "12-34/56" and time "10:20:30" give "SN1_123456_102030".
        // Field 4 needs a '-' followed by a '/', and the time needs two ':'.
        String file_info = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn() + "_"
                + file_instance_info.split("-")[0] + file_instance_info.split("-")[1].split("/")[0] + file_instance_info.split("-")[1].split("/")[1] + "_"
                + event_time_info.split(":")[0] + event_time_info.split(":")[1] + event_time_info.split(":")[2];
        // Channel suffixes 00 to 03 are followed by the status code: with bb_status "05" the front
        // name becomes "SN1_123456_102030_00_05.jpg".
        img_front_file_path = file_info + "_00_" + bb_status + ".jpg";
        img_rear_file_path = file_info + "_01_" + bb_status + ".jpg";
        img_3ch_file_path = file_info + "_02_" + bb_status + ".jpg";
        img_4ch_file_path = file_info + "_03_" + bb_status + ".jpg";

        // A front image already on disk skips the download, and CMD_IMG_FRONT_EXIST makes
        // serverHandler record its path and close the loading dialog. Otherwise getFrontImg
        // fetches it and lc_handler takes over.
        File f_front = new File(furl.toString() + img_front_file_path);
        if(!f_front.exists()) {
            getFrontImg();
        } else {
            if(this.serverHandler != null) {
                Message msg = this.serverHandler.obtainMessage();
                msg.arg1 = CMD_IMG_FRONT_EXIST;
                this.serverHandler.sendMessage(msg);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Persists DataManager state through saveInstanceData before the screen goes to the
        // background.
        this.dataManager.saveInstanceData(this.context);

        // 로딩화면 제거
        if (this.custom_Dialog != null) {
            this.custom_Dialog.dismiss();
        }
        if (this.custom_loading_Dialog != null) {
            this.custom_loading_Dialog.dismiss();
        }
        // Drops a queued CMD_IMG_FRONT_EXIST and clears the field; onResume builds a new handler,
        // so nothing posted before the pause is handled afterwards.
        if (this.serverHandler != null) {
            this.serverHandler.removeCallbacksAndMessages(null);
            this.serverHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();

        // File.delete removes a directory only when it is empty, so the files directly inside the
        // temp folder are deleted first. A null listFiles result returns from the method before
        // the handler cleanup below.
        File del_folder = new File(Define.DCIM_GSynCloud_temp);
        if (del_folder.exists()) {
            File[] childFileList = del_folder.listFiles();
            if(childFileList == null)
                return;
            for (File childFile : childFileList) {
                childFile.delete(); //하위 파일
            }
            del_folder.delete();  //폴더 삭제
        }


        // Stops serverHandler from delivering queued messages once the screen is closing.
        if (this.serverHandler != null) {
            this.serverHandler.removeCallbacksAndMessages(null);
            this.serverHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back has three levels: from the large view to the thumbnail panel, from the panel to the
        // map, and from the map out of the activity. btn_event_back repeats these steps, so a
        // change has to be made in both places.
        if(this.event_img_expansion_view.getVisibility() == View.VISIBLE) {
            this.event_img_expansion_view.setVisibility(View.GONE);
            this.btn_event_back.setVisibility(View.VISIBLE);
            this.btn_event_close.setVisibility(View.GONE);
            this.img_event_icon_view.setVisibility(View.VISIBLE);
            // Makes the thumbnails clickable again so another channel can be opened.
            this.img_event_front_view.setClickable(true);
            this.img_event_rear_view.setClickable(true);
            this.img_event_3ch_view.setClickable(true);
            this.img_event_4ch_view.setClickable(true);
            txt_event_title.setText(getString(R.string.event_title_img));
        } else if(this.event_img_view.getVisibility() == View.VISIBLE) {
            this.event_img_view.setVisibility(View.GONE);
            this.img_event_icon_view.setVisibility(View.GONE);
            txt_event_title.setText(getString(R.string.status_drive_info_title));
        } else {
            finish();
        }
    }




    //구글맵 클릭 이벤트
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The map itself uses the anonymous listener set in onMapReady, which makes the same
        // check_file call.
        check_file();
    }

    /**
     * Walks the channels in the order front, rear, third, fourth. For the first channel whose file
     * is missing it starts that download and stops, and lc_handler continues the chain. Each file
     * found has its full path recorded in DataManager, and when every channel up to max_ch is
     * present the panel opens at once. Example: max_ch 2 with both files present records two paths
     * and calls makeEventImgView.
     */
    public void check_file() {
        File f_front = new File(furl.toString() + img_front_file_path);
        File f_rear = new File(furl.toString() + img_rear_file_path);

        if(!f_front.exists()) {
            getFrontImg();
        }
        else {
            dataManager.set_front_file_path(furl.toString() + img_front_file_path);
            if(!f_rear.exists()) {
                getRearImg();
            }
            else {
                dataManager.set_rear_file_path(furl.toString() + img_rear_file_path);
                // The third and fourth channels are checked only for cars with more than two and
                // more than three channels respectively.
                if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 2) {
                    File f_3ch = new File(furl.toString() + img_3ch_file_path);
                    if (!f_3ch.exists()) {
                        get3chImg();
                    } else {
                        dataManager.set_3ch_file_path(furl.toString() + img_3ch_file_path);
                        if (dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 3) {
                            File f_4ch = new File(furl.toString() + img_4ch_file_path);
                            if (!f_4ch.exists()) {
                                get4chImg();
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

    /**
     * Runs its body once per activity instance; later calls return at the guard without touching
     * the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(this.is_recv_img)
            return;
        this.is_recv_img = true;

        this.mMap = googleMap;
        // setMyLocationEnabled needs location permission, so it is called only when fine or coarse
        // access has been granted; otherwise the popup that finishes the activity is shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            OkDialog(getString(R.string.popup_location_denied_title), getString(R.string.popup_location_denied_msg), "location_permission_denied");
        } else {
            this.mMap.setMyLocationEnabled(true);
        }
        this.mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // A valid event position overrides the device fix: field 3 "1.5,2.5" gives latitude 1.5
        // and longitude 2.5.
        if(!bNullGPS(event_data.split(";")[3])) {
            String location = event_data.split(";")[3];
            gps_cur_latitude = Double.parseDouble(location.split(",")[0]);
            gps_cur_longitude = Double.parseDouble(location.split(",")[1]);
        }

        LatLng latLng = new LatLng(gps_cur_latitude, gps_cur_longitude);
        MarkerOptions markerOptions = new MarkerOptions();

        // bb_status is matched case-insensitively against "0" followed by each Define.EVENT_*
        // value; the first match picks the icon, and anything else gets the generic icon.
        // makeEventGoogleMapData and makeEventImgView repeat this chain for the status text and
        // the panel icon, so a new status needs all three updated.
        if (bb_status.equalsIgnoreCase("0" + Define.EVENT_NORMAL)) {
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_normal));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_EMERGENCY)) {
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_emergency));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_IMPACT)) {    //충격
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_impact));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_OVERSPEED)) {   //과속
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_over_speed));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_SUDDENSTOP)) {   //급정지
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_sudden_stop));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_ACCELERATEFAST)) { //급가속
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_sudden_start));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING_ON)) {    //파킹모드진입
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking_start));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING_OFF)) {   //파킹모드해제
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking_off));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_MOTION)) {   //모션디텍션
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motion_detection));
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING)) {   //파킹
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking));
        } else { //기타
            markerOptions.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
        }
        mMap.addMarker(markerOptions);

        // Marker clicks come back to onMarkerClick, and info windows are drawn by the
        // CustomInfoWindow adapter set next.
        mMap.setOnMarkerClickListener(this);
        CustomInfoWindow customInfoWindow = new CustomInfoWindow(this);
        mMap.setInfoWindowAdapter(customInfoWindow);

        // googlemap_thumbnail keeps this marker so that the result handlers can open its info
        // window.
        googlemap_thumbnail = mMap.addMarker(markerOptions);
        // Centres the camera on the event position at zoom 15.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15f));
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // A tap on the info window runs check_file, which either opens the image panel or fetches
        // the first missing channel.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                check_file();
            }
        });
    }

    /**
     * Returning false keeps the map's default marker behaviour, which centres the camera on the
     * marker and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }


    /**
     * Asks each enabled provider for its cached fix and keeps the one with the smallest accuracy
     * radius. Returns null when permission is missing (after showing the finishing popup) or when
     * no provider has a cached fix.
     */
    private Location getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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
            // getAccuracy is a radius in metres, so lower is better: a 20 m fix replaces a 150 m
            // one.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }



    private void loadResources() {
        event_google_map_view = (RelativeLayout) findViewById(R.id.event_google_map_view);
        event_google_map_title_view = (RelativeLayout) findViewById(R.id.event_google_map_title_view);
        event_img_view = (RelativeLayout) findViewById(R.id.event_img_view);
        event_img_front_view = (RelativeLayout) findViewById(R.id.event_img_front_view);
        event_img_rear_view = (RelativeLayout) findViewById(R.id.event_img_rear_view);
        event_img_3ch_view = (RelativeLayout) findViewById(R.id.event_img_3ch_view);
        event_img_4ch_view = (RelativeLayout) findViewById(R.id.event_img_4ch_view);
        event_img_front_title_view = (RelativeLayout) findViewById(R.id.event_img_front_title_view);
        event_img_rear_title_view = (RelativeLayout) findViewById(R.id.event_img_rear_title_view);
        event_img_3ch_title_view = (RelativeLayout) findViewById(R.id.event_img_3ch_title_view);
        event_img_4ch_title_view = (RelativeLayout) findViewById(R.id.event_img_4ch_title_view);

        img_event_front_view = (RelativeLayout) findViewById(R.id.img_event_front_view);
        img_event_rear_view = (RelativeLayout) findViewById(R.id.img_event_rear_view);
        img_event_3ch_view = (RelativeLayout) findViewById(R.id.img_event_3ch_view);
        img_event_4ch_view = (RelativeLayout) findViewById(R.id.img_event_4ch_view);

        event_img_front_none_view = (RelativeLayout) findViewById(R.id.event_img_front_none_view);
        event_img_rear_none_view = (RelativeLayout) findViewById(R.id.event_img_rear_none_view);
        event_img_3ch_none_view = (RelativeLayout) findViewById(R.id.event_img_3ch_none_view);
        event_img_4ch_none_view = (RelativeLayout) findViewById(R.id.event_img_4ch_none_view);
        event_img_expansion_view = (RelativeLayout) findViewById(R.id.event_img_expansion_view);
        img_event_expansion_view = (RelativeLayout) findViewById(R.id.img_event_expansion_view);
        img_event_front = (ImageView) findViewById(R.id.img_event_front);
        img_event_rear = (ImageView) findViewById(R.id.img_event_rear);
        img_event_3ch = (ImageView) findViewById(R.id.img_event_3ch);
        img_event_4ch = (ImageView) findViewById(R.id.img_event_4ch);
        img_event_expansion = (ImageView) findViewById(R.id.img_event_expansion);
        img_event_icon_view = (ImageView) findViewById(R.id.img_event_icon_view);
        btn_event_back = (Button) findViewById(R.id.btn_event_back);
        btn_event_close = (Button) findViewById(R.id.btn_event_close);
        btn_mylocation = (Button) findViewById(R.id.btn_mylocation);
        btn_event_img_front_save = (Button) findViewById(R.id.btn_event_img_front_save);
        btn_event_img_rear_save = (Button) findViewById(R.id.btn_event_img_rear_save);
        btn_event_img_3ch_save = (Button) findViewById(R.id.btn_event_img_3ch_save);
        btn_event_img_4ch_save = (Button) findViewById(R.id.btn_event_img_4ch_save);

        txt_event_title = (TextView) findViewById(R.id.txt_event_title);
        txt_event_address = (TextView) findViewById(R.id.txt_event_address);
        txt_event_date = (TextView) findViewById(R.id.txt_event_date);

        // Measures with an unspecified size (0, 0) so that getMeasuredHeight returns the title's
        // natural height before layout; the front title's height is also used for the rear panel
        // and for the front and rear placeholders.
        event_img_front_title_view.measure(0, 0);

        int device_width = dataManager.getDeviceWidth();
        int device_height = dataManager.getDeviceHeight();

        // The map panel takes the full device height reported by DataManager.
        RelativeLayout.LayoutParams paramsGoogleMap = (RelativeLayout.LayoutParams) event_google_map_view.getLayoutParams();
        paramsGoogleMap.height = device_height;
        event_google_map_view.setLayoutParams(paramsGoogleMap);

        RelativeLayout.LayoutParams paramsImgFrontView = (RelativeLayout.LayoutParams) event_img_front_view.getLayoutParams();
        // The image area is 16:9 of the device width, with integer division first: a width of 1080
        // gives 1080 / 16 = 67, times 9 = 603 rather than 607.5. The outer panel adds the title
        // height to that.
        paramsImgFrontView.height = device_width / 16 * 9 + event_img_front_title_view.getMeasuredHeight();
        event_img_front_view.setLayoutParams(paramsImgFrontView);
        RelativeLayout.LayoutParams paramsImgFront = (RelativeLayout.LayoutParams) img_event_front_view.getLayoutParams();
        paramsImgFront.height = device_width / 16 * 9;
        img_event_front_view.setLayoutParams(paramsImgFront);

        RelativeLayout.LayoutParams paramsImgRearView = (RelativeLayout.LayoutParams) event_img_rear_view.getLayoutParams();
        paramsImgRearView.height = device_width / 16 * 9 + event_img_front_title_view.getMeasuredHeight();
        event_img_rear_view.setLayoutParams(paramsImgRearView);
        RelativeLayout.LayoutParams paramsImgRear = (RelativeLayout.LayoutParams) img_event_rear_view.getLayoutParams();
        paramsImgRear.height = device_width / 16 * 9;
        img_event_rear_view.setLayoutParams(paramsImgRear);

        RelativeLayout.LayoutParams paramsImg3chView = (RelativeLayout.LayoutParams) event_img_3ch_view.getLayoutParams();
        paramsImg3chView.height = device_width / 16 * 9 + event_img_3ch_title_view.getMeasuredHeight();
        event_img_3ch_view.setLayoutParams(paramsImg3chView);
        RelativeLayout.LayoutParams paramsImg3ch = (RelativeLayout.LayoutParams) img_event_3ch_view.getLayoutParams();
        paramsImg3ch.height = device_width / 16 * 9;
        img_event_3ch_view.setLayoutParams(paramsImg3ch);

        RelativeLayout.LayoutParams paramsImg4chView = (RelativeLayout.LayoutParams) event_img_4ch_view.getLayoutParams();
        paramsImg4chView.height = device_width / 16 * 9 + event_img_4ch_title_view.getMeasuredHeight();
        event_img_4ch_view.setLayoutParams(paramsImg4chView);
        RelativeLayout.LayoutParams paramsImg4ch = (RelativeLayout.LayoutParams) img_event_4ch_view.getLayoutParams();
        paramsImg4ch.height = device_width / 16 * 9;
        img_event_4ch_view.setLayoutParams(paramsImg4ch);

        // Placeholders get the same height as their channel panel.
        RelativeLayout.LayoutParams paramsImgFrontNoneView = (RelativeLayout.LayoutParams) event_img_front_none_view.getLayoutParams();
        paramsImgFrontNoneView.height = device_width / 16 * 9 + event_img_front_title_view.getMeasuredHeight();
        event_img_front_none_view.setLayoutParams(paramsImgFrontNoneView);
        RelativeLayout.LayoutParams paramsImgRearNoneView = (RelativeLayout.LayoutParams) event_img_rear_none_view.getLayoutParams();
        paramsImgRearNoneView.height = device_width / 16 * 9 + event_img_front_title_view.getMeasuredHeight();
        event_img_rear_none_view.setLayoutParams(paramsImgRearNoneView);
        RelativeLayout.LayoutParams paramsImg3chNoneView = (RelativeLayout.LayoutParams) event_img_3ch_none_view.getLayoutParams();
        paramsImg3chNoneView.height = device_width / 16 * 9 + event_img_3ch_title_view.getMeasuredHeight();
        event_img_3ch_none_view.setLayoutParams(paramsImg3chNoneView);
        RelativeLayout.LayoutParams paramsImg4chNoneView = (RelativeLayout.LayoutParams) event_img_4ch_none_view.getLayoutParams();
        paramsImg4chNoneView.height = device_width / 16 * 9 + event_img_4ch_title_view.getMeasuredHeight();
        event_img_4ch_none_view.setLayoutParams(paramsImg4chNoneView);
        // The large view uses the same 16:9 height as a thumbnail.
        RelativeLayout.LayoutParams paramsImgExpansionView = (RelativeLayout.LayoutParams) img_event_expansion_view.getLayoutParams();
        paramsImgExpansionView.height = device_width / 16 * 9;
        img_event_expansion_view.setLayoutParams(paramsImgExpansionView);
    }

    private void setListener() {
        //뒤로가기 버튼
        btn_event_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same three-level back navigation as onBackPressed.
                if(event_img_expansion_view.getVisibility() == View.VISIBLE) {
                    event_img_expansion_view.setVisibility(View.GONE);
                    btn_event_back.setVisibility(View.VISIBLE);
                    btn_event_close.setVisibility(View.GONE);
                    img_event_icon_view.setVisibility(View.VISIBLE);
                    img_event_front_view.setClickable(true);
                    img_event_rear_view.setClickable(true);
                    img_event_3ch_view.setClickable(true);
                    img_event_4ch_view.setClickable(true);
                    txt_event_title.setText(getString(R.string.event_title_img));
                } else if(event_img_view.getVisibility() == View.VISIBLE) {
                    event_img_view.setVisibility(View.GONE);
                    img_event_icon_view.setVisibility(View.GONE);
                    txt_event_title.setText(getString(R.string.status_drive_info_title));
                } else {
                    finish();
                }
            }
        });



        // Leaves the large view and restores the panel state with the same steps as the first back
        // level.
        btn_event_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //닫기 버튼
                event_img_expansion_view.setVisibility(View.GONE);
                btn_event_back.setVisibility(View.VISIBLE);
                btn_event_close.setVisibility(View.GONE);
                img_event_icon_view.setVisibility(View.VISIBLE);
                img_event_front_view.setClickable(true);
                img_event_rear_view.setClickable(true);
                img_event_3ch_view.setClickable(true);
                img_event_4ch_view.setClickable(true);
                txt_event_title.setText(getString(R.string.event_title_img));
            }
        });

        //내위치
        btn_mylocation.setOnClickListener(new View.OnClickListener() {
            // Does nothing without location permission. Otherwise it requests one network fix,
            // because the listener removes itself on the first callback, and animates the map to
            // that fix at zoom 15; when no fix can be found, a toast says so. Each outcome
            // dismisses custom_loading_Dialog.
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, new LocationListener() {
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    public void onProviderEnabled(String provider) {

                    }

                    public void onProviderDisabled(String provider) {

                    }

                    public void onLocationChanged(Location location) {

                        locationManager.removeUpdates(this);

                        // A null location falls back to getLastKnownLocation, the best cached fix
                        // across the enabled providers.
                        if (location == null) {
                            Location l = getLastKnownLocation();
                            if (l != null) {
                                double cur_latitude = l.getLatitude();
                                double cur_longitude = l.getLongitude();
                                LatLng cur_location = new LatLng(cur_latitude, cur_longitude);
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cur_location, 15f);
                                mMap.animateCamera(update);
                                custom_loading_Dialog.dismiss();
                            } else {
                                Toast.makeText(context, getString(R.string.popup_location_wrong_msg_2), Toast.LENGTH_LONG).show();
                                custom_loading_Dialog.dismiss();
                            }
                        } else {
                            double cur_latitude = location.getLatitude();
                            double cur_longitude = location.getLongitude();
                            LatLng cur_location = new LatLng(cur_latitude, cur_longitude);
                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cur_location, 15f);
                            mMap.animateCamera(update);
                            custom_loading_Dialog.dismiss();
                        }
                    }
                });
            }
        });

        //사진 저장 버튼
        btn_event_img_front_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved name adds the serial a second time: "SN1_123456_102030_00_05.jpg" is
                // saved as "SN1_SN1_123456_102030_00_05.jpg" in Define.DCIM_GSynCloud, and the
                // last argument becomes the popup title.
                String file_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String saveName = file_sn + "_" + img_front_file_path;
                moveFile(Define.AWS_GET_PATH, img_front_file_path, saveName, Define.DCIM_GSynCloud, getString(R.string.event_img_front));
            }
        });
        btn_event_img_rear_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String saveName = file_sn + "_" + img_rear_file_path;
                moveFile(Define.AWS_GET_PATH, img_rear_file_path, saveName, Define.DCIM_GSynCloud, getString(R.string.event_img_rear));
            }
        });

        btn_event_img_3ch_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String saveName = file_sn + "_" + img_3ch_file_path;
                // The popup title depends on whether the third channel's name equals this fixed
                // label, choosing event_img_inner on a match and event_img_left otherwise;
                // makeEventExpansionImgView makes the same choice.
                if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name3().equalsIgnoreCase("내부 카메라")) {
                    moveFile(Define.AWS_GET_PATH, img_3ch_file_path, saveName, Define.DCIM_GSynCloud, getString(R.string.event_img_inner));
                } else {
                    moveFile(Define.AWS_GET_PATH, img_3ch_file_path, saveName, Define.DCIM_GSynCloud, getString(R.string.event_img_left));
                }
            }
        });

        btn_event_img_4ch_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_sn = dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn();
                String saveName = file_sn + "_" + img_4ch_file_path;
                moveFile(Define.AWS_GET_PATH, img_4ch_file_path, saveName, Define.DCIM_GSynCloud, getString(R.string.event_img_right));
            }
        });

        //썸네일 클릭 버튼
        img_event_front_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the large view only while the placeholder is hidden, which
                // makeEventImgView does for channels with a recorded path; the argument is the
                // channel number as a string, "0" to "3".
                if(event_img_front_none_view.getVisibility() == View.GONE)
                    makeEventExpansionImgView("0");
            }
        });
        img_event_rear_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(event_img_rear_none_view.getVisibility() == View.GONE)
                    makeEventExpansionImgView("1");
            }
        });
        img_event_3ch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(event_img_3ch_none_view.getVisibility() == View.GONE)
                    makeEventExpansionImgView("2");
            }
        });
        img_event_4ch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(event_img_4ch_none_view.getVisibility() == View.GONE)
                    makeEventExpansionImgView("3");
            }
        });
    }


    /**
     * True for "" and for the text "(null)" in any letter case; a null argument throws instead of
     * returning.
     */
    private boolean bNullStr(String str) {
        if (str.equalsIgnoreCase("") || str.equalsIgnoreCase("(null)") || str.length() == 0) {
            return true;
        }
        return false;
    }
    /**
     * Requires exactly two comma-separated parts, the first not empty. "1.5,2.5" passes; "1.5",
     * "1,2,3", ",2.5" and "1.5," fail, because split drops trailing empty strings. The parts are
     * not checked as numbers, so Double.parseDouble later throws NumberFormatException on
     * non-numeric text.
     */
    private boolean bNullGPS(String gps) {
        if (gps.equalsIgnoreCase("") || gps.equalsIgnoreCase("(null)") || gps.length() == 0) {
            return true;
        } else {
            String[] tok_split = gps.split(",");
            if(tok_split.length != 2 || tok_split[0].equals(""))
                return true;
        }
        return false;
    }



    /**
     * Shows the loading dialog and then builds serverHandler. Within this class only onResume
     * posts to it, sending CMD_IMG_FRONT_EXIST; the remaining commands close the dialog and open
     * either the info window or the image panel.
     */
    private void serverLoading() {
        this.LoadingDialog();

        this.serverHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1) {
                    case CMD_IMG_FRONT:
                        custom_loading_Dialog.dismiss();
                        if (googlemap_thumbnail != null) googlemap_thumbnail.showInfoWindow();    // no marker before the map is ready; tapping it later opens the window
                        break;
                    // The front file is already local, so its full path is recorded for
                    // makeEventImgView and makeEventExpansionImgView to load.
                    case CMD_IMG_FRONT_EXIST:
                        custom_loading_Dialog.dismiss();
                        dataManager.set_front_file_path(furl.toString() + img_front_file_path);
                        if (googlemap_thumbnail != null) googlemap_thumbnail.showInfoWindow();
                        break;
                    // Results for the rear, third and fourth channels open the image panel
                    // directly.
                    case CMD_IMG_REAR:
                    case CMD_IMG_3CH:
                    case CMD_IMG_4CH:
                        custom_loading_Dialog.dismiss();
                        makeEventImgView();
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Dismisses any previous loading dialog before building a new one with the loading message and
     * a progress bar reset to 0; its button callback does nothing.
     */
    private void LoadingDialog() {
        if (this.custom_loading_Dialog != null)
            this.custom_loading_Dialog.dismiss();

        this.custom_loading_Dialog = new Dialog(this.context, 0, new Dialog.onClickCustomButton() {
            public void onClickButton(int type) {

            }
        });
        this.custom_loading_Dialog.setMsg(getString(R.string.popup_loading));
        this.custom_loading_Dialog.setCancelable(false);
        this.custom_loading_Dialog.setProgressBarMax();
        this.custom_loading_Dialog.setProgressBar(0);
        this.custom_loading_Dialog.show();

    }

    /**
     * Shows a one-button popup whose action depends on dialog_mode: "location_permission_denied"
     * finishes the activity, and the other modes used here (wrong GPS, save result) add no action.
     */
    private void OkDialog(String title, String msg, final String dialog_mode) {
        if (this.custom_Dialog != null)
            this.custom_Dialog.dismiss();

        this.custom_Dialog = new Dialog(this.context, 2, new Dialog.onClickCustomButton() {
            public void onClickButton(int type) {
                if (type == 2 && dialog_mode.equalsIgnoreCase("location_permission_denied")) {
                    finish();
                }
            }
        });
        this.custom_Dialog.setTitle(title);
        this.custom_Dialog.setMsg(msg);
        this.custom_Dialog.setBtnOk(getString(R.string.popup_ok));
        this.custom_Dialog.setCancelable(false);
        this.custom_Dialog.show();
    }

    /**
     * Switches to the map view and fills three texts: the title, the address reverse-geocoded from
     * field 3, and the status text joined with the time.
     */
    private void makeEventGoogleMapData(String event_data) {
        event_google_map_view.setVisibility(View.VISIBLE);
        event_google_map_title_view.setVisibility(View.VISIBLE);
        event_img_view.setVisibility(View.GONE);
        event_img_expansion_view.setVisibility(View.GONE);

        txt_event_title.setText(getString(R.string.event_title));
        if(bNullStr(event_data)) {      //해당 데이터가 존재하지 않을 경우
            txt_event_address.setText(getString(R.string.event_wrong));
        } else {
            String location = event_data.split(";")[3];
            // An invalid position shows the event_wrong text in place of an address.
            if(bNullGPS(location)) {
                txt_event_address.setText(getString(R.string.event_wrong));
            } else {
                double latitude = Double.parseDouble(location.split(",")[0]);
                double longitude = Double.parseDouble(location.split(",")[1]);
                Geocoder geocoder = new Geocoder(context);
                List<Address> list = null;

                try {
                    // Up to 10 results are requested but only the first address line is shown. On
                    // IOException, or coordinates out of range, the address text is left unchanged.
                    list = geocoder.getFromLocation(latitude, longitude, 10);
                    if (list != null && list.size() > 0) {
                        String al = list.get(0).getAddressLine(0);
                        txt_event_address.setText(al);
                    } else {
                        txt_event_address.setText(getString(R.string.event_wrong));
                    }

                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // Field 0 is shown unchanged after the status text, for example "<status text> -
        // 10:20:30".
        String time = event_data.split(";")[0];
        String status = "";
        if (bb_status.equalsIgnoreCase("0" + Define.EVENT_NORMAL)) {
            status = getString(R.string.Event_Normal);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_EMERGENCY)) {
            status = getString(R.string.Event_Emergency);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_IMPACT)) {
            status = getString(R.string.Event_Impact);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_OVERSPEED)) {
            status = getString(R.string.Event_OverSpeed);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_SUDDENSTOP)) {
            status = getString(R.string.Event_SuddenStop);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_ACCELERATEFAST)) {
            status = getString(R.string.Event_AccelerateFast);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING_ON)) {
            status = getString(R.string.Event_ParkingModeEnter);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING_OFF)) {
            status = getString(R.string.Event_ParkingModeLeave);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_MOTION)) {
            status = getString(R.string.Event_Motion);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING)) {
            status = getString(R.string.Event_Parking);
        } else {
            status = getString(R.string.Event_Unknown);
        }


        String time_date = status + " - " + time;
        txt_event_date.setText(time_date);
    }


    /**
     * Opens the large view for channel "0" to "3", choosing the title and the file by channel; any
     * other value only applies the visibility and clickability changes made first.
     */
    private void makeEventExpansionImgView(String ch) {
        event_img_expansion_view.setVisibility(View.VISIBLE);
        img_event_icon_view.setVisibility(View.GONE);
        btn_event_back.setVisibility(View.GONE);
        btn_event_close.setVisibility(View.VISIBLE);
        img_event_front_view.setClickable(false);
        img_event_rear_view.setClickable(false);

        if(ch.equalsIgnoreCase("0")) {
            txt_event_title.setText(getString(R.string.event_img_front));
            // Loads the file at the path recorded in DataManager, scaled to the device width at
            // 16:9, so a width of 1080 gives 1080 x 603. The time-based signature makes a new
            // cache key on each call, so Glide reads the file again instead of reusing a cached
            // bitmap.
            Glide.with(this.context)
                    .load(new File(this.dataManager.get_front_file_path()))
                    .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(img_event_expansion);
        } else if(ch.equalsIgnoreCase("1")) {
            txt_event_title.setText(getString(R.string.event_img_rear));
            Glide.with(this.context)
                    .load(new File(this.dataManager.get_rear_file_path()))
                    .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(img_event_expansion);
        } else if(ch.equalsIgnoreCase("2")) {
            if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_name3().equalsIgnoreCase("내부 카메라")) {
                txt_event_title.setText(getString(R.string.event_img_inner));
            } else {
                txt_event_title.setText(getString(R.string.event_img_left));
            }

            Glide.with(this.context)
                    .load(new File(this.dataManager.get_3ch_file_path()))
                    .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(img_event_expansion);
        } else if(ch.equalsIgnoreCase("3")) {
            txt_event_title.setText(getString(R.string.event_img_right));
            Glide.with(this.context)
                    .load(new File(this.dataManager.get_4ch_file_path()))
                    .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(img_event_expansion);
        }
    }

    /**
     * Splits field 4 "12-34/56" into 12, 34 and 56 and requests the front file as channel 0, the
     * value lc_handler checks as arg2 == 0. Non-numeric parts throw NumberFormatException. Unlike
     * the other three fetchers, it opens no loading dialog of its own.
     */
    private void getFrontImg() {
        String file_instance_info = event_data.split(";")[4];
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(file_instance_info.split("-")[0]),
                Integer.parseInt(file_instance_info.split("-")[1].split("/")[0]), Integer.parseInt(file_instance_info.split("-")[1].split("/")[1]),
                img_front_file_path, 0);
    }

    /**
     * Opens a fresh loading dialog and then requests the rear file as channel 1.
     */
    private void getRearImg() {
        LoadingDialog();
        String file_instance_info = event_data.split(";")[4];
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(file_instance_info.split("-")[0]),
                Integer.parseInt(file_instance_info.split("-")[1].split("/")[0]), Integer.parseInt(file_instance_info.split("-")[1].split("/")[1]),
                img_rear_file_path, 1);
    }

    /**
     * Opens a fresh loading dialog and then requests the third-channel file as channel 2.
     */
    private void get3chImg() {
        LoadingDialog();
        String file_instance_info = event_data.split(";")[4];
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(file_instance_info.split("-")[0]),
                Integer.parseInt(file_instance_info.split("-")[1].split("/")[0]), Integer.parseInt(file_instance_info.split("-")[1].split("/")[1]),
                img_3ch_file_path, 2);
    }

    /**
     * Opens a fresh loading dialog and then requests the fourth-channel file as channel 3, after
     * which lc_handler starts no further fetch.
     */
    private void get4chImg() {
        LoadingDialog();
        String file_instance_info = event_data.split(";")[4];
        dataManager.get_event_image(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_sn(), Integer.parseInt(file_instance_info.split("-")[0]),
                Integer.parseInt(file_instance_info.split("-")[1].split("/")[0]), Integer.parseInt(file_instance_info.split("-")[1].split("/")[1]),
                img_4ch_file_path, 3);
    }

    /**
     * Shows the thumbnail panel built from the paths in DataManager. An empty path shows that
     * channel's placeholder and greys out its save button (alpha 0.5, not clickable). A non-empty
     * path hides the placeholder, enables saving and loads the file.
     */
    private void makeEventImgView() {
        event_img_view.setVisibility(View.VISIBLE);
        img_event_icon_view.setVisibility(View.VISIBLE);

        if (bb_status.equalsIgnoreCase("0" + Define.EVENT_NORMAL)) {
            img_event_icon_view.setImageResource(R.mipmap.icon_normal);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_EMERGENCY)) {
            img_event_icon_view.setImageResource(R.mipmap.icon_emergency);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_IMPACT)) {    //충격
            img_event_icon_view.setImageResource(R.mipmap.icon_impact);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_OVERSPEED)) {   //과속
            img_event_icon_view.setImageResource(R.mipmap.icon_over_speed);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_SUDDENSTOP)) {   //급정지
            img_event_icon_view.setImageResource(R.mipmap.icon_sudden_stop);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_ACCELERATEFAST)) { //급가속
            img_event_icon_view.setImageResource(R.mipmap.icon_sudden_start);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING_ON)) {    //파킹모드진입
            img_event_icon_view.setImageResource(R.mipmap.icon_parking_start);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING_OFF)) {   //파킹모드해제
            img_event_icon_view.setImageResource(R.mipmap.icon_parking_off);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_MOTION)) {   //모션디텍션
            img_event_icon_view.setImageResource(R.mipmap.icon_motion_detection);
        } else if (bb_status.equalsIgnoreCase("0" + Define.EVENT_PARKING)) {   //파킹
            img_event_icon_view.setImageResource(R.mipmap.icon_parking);
        } else { //기타
            img_event_icon_view.setImageResource(R.mipmap.icon);
        }

        txt_event_title.setText(getString(R.string.event_title_img));

        // lc_handler blanks a path to "" when a download fails, and that empty value is what
        // selects the placeholder here.
        if(dataManager.get_front_file_path().equalsIgnoreCase("")) {
            event_img_front_none_view.setVisibility(View.VISIBLE);
            btn_event_img_front_save.setClickable(false);
            btn_event_img_front_save.setAlpha(0.5f);
        } else {
            event_img_front_none_view.setVisibility(View.GONE);
            btn_event_img_front_save.setClickable(true);
            btn_event_img_front_save.setAlpha(1f);
            Glide.with(this.context)
                    .load(new File(this.dataManager.get_front_file_path()))
                    .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(img_event_front);
        }

        if(dataManager.get_rear_file_path().equalsIgnoreCase("")) {
            event_img_rear_none_view.setVisibility(View.VISIBLE);
            btn_event_img_rear_save.setClickable(false);
            btn_event_img_rear_save.setAlpha(0.5f);
        } else {
            event_img_rear_none_view.setVisibility(View.GONE);
            btn_event_img_rear_save.setClickable(true);
            btn_event_img_rear_save.setAlpha(1f);
            Glide.with(this.context)
                    .load(new File(this.dataManager.get_rear_file_path()))
                    .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(img_event_rear);
        }

        // The third and fourth panels are updated only for cars with more than two and more than
        // three channels; for other cars they stay as onCreate left them.
        if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 2) {
            if (dataManager.get_3ch_file_path().equalsIgnoreCase("")) {
                event_img_3ch_none_view.setVisibility(View.VISIBLE);
                btn_event_img_3ch_save.setClickable(false);
                btn_event_img_3ch_save.setAlpha(0.5f);
            } else {
                event_img_3ch_none_view.setVisibility(View.GONE);
                btn_event_img_3ch_save.setClickable(true);
                btn_event_img_3ch_save.setAlpha(1f);
                Glide.with(this.context)
                        .load(new File(this.dataManager.get_3ch_file_path()))
                        .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .into(img_event_3ch);
            }
        }

        if(dataManager.getCarInfoArrayList().get(dataManager.get_selected_car_idx()).get_max_ch() > 3) {
            if (dataManager.get_4ch_file_path().equalsIgnoreCase("")) {
                event_img_4ch_none_view.setVisibility(View.VISIBLE);
                btn_event_img_4ch_save.setClickable(false);
                btn_event_img_4ch_save.setAlpha(0.5f);
            } else {
                event_img_4ch_none_view.setVisibility(View.GONE);
                btn_event_img_4ch_save.setClickable(true);
                btn_event_img_4ch_save.setAlpha(1f);
                Glide.with(this.context)
                        .load(new File(this.dataManager.get_4ch_file_path()))
                        .override(dataManager.getDeviceWidth(), dataManager.getDeviceWidth() / 16 * 9)
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .into(img_event_4ch);
            }
        }
    }

    /*
     *	Copies pathSrc + srcFileName to pathDst + saveFileName,
     *	then asks the media scanner to index the copy.
     */
    private void moveFile(String pathSrc, String srcFileName, String saveFileName, String pathDst, String save_msg) {
        InputStream in = null;
        OutputStream out = null;
        // Source and destination are plain string joins, so pathSrc and pathDst must end with a
        // path separator.
        String fileSrc = pathSrc + srcFileName;
        String fileDst = pathDst + saveFileName;
        try {
            //create output directory if it doesn't exist
            File dir = new File(pathDst);
            if (!dir.exists()) {
                // Creates the destination folder and any missing parents before the output stream
                // opens it.
                dir.mkdirs();
            }

            in = new FileInputStream(fileSrc);
            out = new FileOutputStream(fileDst);

            // Copies in 1 KB blocks until read returns -1 at end of file, writing only the bytes
            // actually read; the source file stays in place.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + fileDst);
            mediaScanIntent.setData(uri);
            sendBroadcast(mediaScanIntent);

            // On success the popup shows the destination folder; a FileNotFoundException from
            // either stream, or any other exception, shows the failure text instead.
            OkDialog(save_msg, pathDst + "\n" + getString(R.string.event_img_save_msg), "save_file_success");
        } catch (FileNotFoundException fnfe1) {
            OkDialog(save_msg, getString(R.string.event_img_save_fail), "save_file_fail");
        } catch (Exception e) {
            OkDialog(save_msg, getString(R.string.event_img_save_fail), "save_file_fail");
        }

    }
}
