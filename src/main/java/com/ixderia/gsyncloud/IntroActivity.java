/*
 * Shows a start-up screen that prepares shared state and then hands over to LoginActivity.
 * onCreate makes the status bar transparent with content laid out beneath it, stores the display's
 * pixel size in DataManager, empties the temporary folder, marks the user as logged out and, on
 * Android 8.0 and later, registers a notification channel. onResume either asks once for storage,
 * location and camera permissions or queues an empty message, which the handler turns into the
 * switch to LoginActivity 1.5 seconds later. onPause drops that queued message, so leaving the
 * screen early stops the hand-over until the screen resumes.
 */
package com.ixderia.gsyncloud;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class IntroActivity extends Activity {

    /**
     * Request code sent with the permission request in onResume.
     */
    private final int GNET_PERMISSION_REQUEST = 100;
    /** Set once the permissions were asked for; whatever the user answered, the intro then moves on. */
    private boolean permission_asked = false;
    private Context    context;
    /**
     * Static, so it keeps the instance from the most recent onCreate.
     */
    private static DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        context =this;
        dataManager =DataManager.getInstance(this);

        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(Color.TRANSPARENT);

        //브라우저, 상단바 email 등 투명화
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets the layout extend under the transparent status bar set just above.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }



        // 화면 크기 저장
        Display display = getWindowManager().getDefaultDisplay();

        // getMetrics fills this object in place with the default display's size in pixels.
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);

        // Stored in DataManager so other screens can read the device width and height.
        dataManager.setDeviceWidth(metrics.widthPixels);
        dataManager.setDeviceHeight(metrics.heightPixels);

        // Only the folder's direct entries are deleted; File.delete fails on a non-empty
        // subfolder, and in that case the folder itself also stays.
        File dir = new File(Define.DCIM_GSynCloud_temp);
        if (dir.exists()) { // 폴더명 동일한 폴더가 있으면
            File[] deleteFolderList = dir.listFiles();
            if (deleteFolderList == null) deleteFolderList = new File[0];    // unreadable: the rest of the set-up still runs
            for (int i = 0; i < deleteFolderList.length; i++) {
                deleteFolderList[i].delete();
            }
            dir.delete();
        }
        // Every start of the app begins logged out.
        dataManager.setIsLogin(false);

        // 오레오 이상일 경우
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // Registering a channel whose ID already exists does not fail, so this can run on each
            // launch.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "channel_id"; // 채널ID
            String channelName = "기타"; // 채널명
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // 채널 생성
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            // 채널 설명
            mChannel.setDescription("channel description");
            // 불빛 설정
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            // 진동 설정
            mChannel.enableVibration(true);
            // Pattern in milliseconds: wait 100, vibrate 200, pause 100, vibrate 200.
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // 잠금화면 설정
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // 채널을 NotificationManager에 등록
            notificationManager.createNotificationChannel(mChannel);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runtime permissions exist from Android 6.0; below that they are granted at install, so
        // the hand-over is queued at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only if the check fails and no request was made yet. The request screen pauses
            // this activity, so once it closes onResume runs again and, with permission_asked now
            // true, queues the hand-over.
            if( ! permissionChecker.permissionCheck(context) && ! permission_asked ) {
                permission_asked = true;
                String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA };
                requestPermissions( permissionArray , GNET_PERMISSION_REQUEST);
            }else {
                // what = 0 is the only message used, and onPause removes it by that value.
                handler.sendEmptyMessageDelayed(0, 1500);
            }
        }else{
            handler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume queues the hand-over again.
        handler.removeMessages(0);
    }

    /**
     * Created as a field while the activity is built on the main thread, so messages are handled
     * there; any message opens LoginActivity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent intent = new Intent(context, LoginActivity.class);
            IntroActivity.this.startActivity(intent);
            // Finishing removes the intro from the back stack, so Back from login does not return
            // here.
            IntroActivity.this.finish();
        }
    };
}
