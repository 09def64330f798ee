package com.ixderia.gsyncloud;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);
        final VideoView video_view = (VideoView) findViewById(R.id.videoview);

        //화면 가로 길이 알아내기
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mMetrics);
        int disp_width = mMetrics.widthPixels;
        int disp_height = mMetrics.heightPixels;

        //비디오뷰 크기 조정
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)video_view.getLayoutParams();
        // Gives a 16:9 box at full screen width. A 1080 px width gives a height of 1080*9/16 =
        // 607.
        lp.width = disp_width;			//가로길이는 스크린 길이로 조절
        lp.height = disp_width*9/16;		//세로길이를 가로길이의 9/16으로 조절
        // Half the screen height minus half the video height centres the box. On a 2340 px screen
        // this is 1170 - 303 = 867.
        lp.topMargin = disp_height/2-((disp_width)*9/32);		//스크린 세로길이의 중간으로 만들기위해서 /2. 더 위로 올리려면 topMargin 더 내리려면 bottomMargin
        video_view.setLayoutParams(lp);

        //비디오뷰 설정/재생
        String videoPath = getIntent().getStringExtra("VIDEO_DATA");
        // The launching Intent must carry VIDEO_DATA as a URI string.
        video_view.setVideoURI(Uri.parse(videoPath));

        //미디어 컨트롤러
        final MediaController mediaController = new MediaController(this);
        video_view.setMediaController(mediaController);

        //컨트롤바를 계속 표시
        video_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaController.show(0);
            }
        },100);

        //재생
        video_view.start();
    }
}
