/*
 * Plays one video whose path or URL arrives in the "VIDEO_DATA" extra, in a 16:9 view centred on
 * the screen. The player is created in onStart and released in onStop, so it exists only while the
 * activity is visible, and onCreate reads the path once for every start. buildMediaSource picks
 * the data source from the name of the last path segment.
 */
package com.ixderia.gsyncloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayActivity extends AppCompatActivity {
    private PlayerView exoPlayerView;
    private SimpleExoPlayer player;

    private Boolean playWhenReady = true;
    private int currentWindow = 0;
    private Long playbackPosition = 0L;

    private String path;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);

        exoPlayerView = findViewById(R.id.exoPlayerView);

        //16:9 동영상의 비율에 맞게 화면 크기 설정
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exoPlayerView.getLayoutParams();
        // Example on a 1080 by 1920 screen: width 1080, height 1080*9/16 = 607, and top margin 960
        // - 1080*9/32 = 960 - 303 = 657, which centres the view vertically.
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.widthPixels * 9 / 16;
        params.topMargin = displayMetrics.heightPixels/2 - displayMetrics.widthPixels * 9 / 32;
        exoPlayerView.setLayoutParams(params);


        Intent intent = getIntent();
        path = intent.getStringExtra("VIDEO_DATA");
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    private void initializePlayer() {
        // Reuses a player that still exists instead of building a second one; after releasePlayer
        // it is null and a new one is made.
        if(player == null) {

            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
            exoPlayerView.setPlayer(player);
        }
        MediaSource mediaSource = buildMediaSource(Uri.parse(path));
        // prepare gets resetPosition true, so every start plays from the beginning of the media;
        // playWhenReady carries over from the last release.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(playWhenReady);
    }

    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this, "blackJin"); //userAgent: 장치의 응용 프로그램 속성과 네트워크 서비스 제공자를 인식하는데 사용될 수 있다.
        MediaSource mediaSource;

        // Any last segment containing "mp3" or "mp4", such as "a.mp4", uses the HTTP source
        // factory; other names, such as "a.avi", use DefaultDataSourceFactory, which chooses the
        // source from the URI scheme.
        if (uri.getLastPathSegment().contains("mp3") || uri.getLastPathSegment().contains("mp4")) {
            mediaSource
                    = new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent))
                    .createMediaSource(uri);
        } else {
            mediaSource
                    = new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, userAgent)).
                    createMediaSource(uri);
        }

        return mediaSource;
    }

    private void releasePlayer() {
        if (player != null) {
            // Records position, window and play state before the release so they outlive the
            // player object.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            exoPlayerView.setPlayer(null);
            player.release();
            // Set to null so that initializePlayer builds a fresh player on the next onStart.
            player = null;
        }
    }
}
