/*
 * Tests the dashcam video list and the two players against the stub servers. The `video` helper
 * copies one sample MP4 into the data server's directory as
 * `SN/yyyy/MM/dd/SN_yyyyMMdd_hhmmss_ch_ev.mp4`. Each list test then opens the status screen for
 * the account and walks through the drive-info dialog to `VideoListActivity`, waiting until the
 * list adapter holds the expected number of rows. The playback test takes the Intent that a row
 * click starts, registers a fake H.264 decoder, and builds `ExoPlayActivity` from that Intent,
 * while the last test builds `VideoPlayActivity` directly with a `VIDEO_DATA` extra.
 */
package com.ixderia.gsyncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Video list, play video, play video in VideoView. */
public class VideoJobsTest extends AppTest {
    private static final String SN = "SN0001";
    /**
     * Relative path, so the tests must run from the directory that holds `stubs`.
     */
    private static final File SAMPLE = new File("stubs/data/DEMO00000001/2024/01/15/DEMO00000001_20240115_093012_00_02.mp4");

    /** Copies the sample video as SN's recording daysAgo days back at hhmmss, channel ch, event ev; returns its yyyy/MM/dd. */
    private String video(int daysAgo, String hhmmss, String ch, String ev) throws Exception {
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so a `daysAgo` of 1 on the first of a
        // month yields the last day of the previous month.
        cal.add(Calendar.DATE, -daysAgo);
        String day = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
        File dir = new File(servers.dataDir, SN + "/" + day);
        dir.mkdirs();
        // Files.copy throws if the target exists, so one test cannot stage the same day, time,
        // channel and event twice.
        Files.copy(SAMPLE.toPath(), new File(dir, SN + "_" + day.replace("/", "") + "_" + hhmmss + "_" + ch + "_" + ev + ".mp4").toPath());
        return day;
    }

    private VideoListActivity openVideoList() {
        StatusActivity status = openStatus("kim@example.com", SN, "12ga3456");
        click(status, R.id.btn_drive_info);
        clickCancel(); // the "video" button
        return next(status, VideoListActivity.class);
    }

    private static ListView rows(VideoListActivity list, int count) {
        ListView rows = list.findViewById(R.id.event_list);
        // Waits for exactly `count` rows, because the adapter fills in after the list server
        // answers.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    private static String subtitle(ListView rows, int i) {
        // A null convertView makes the adapter build a fresh row, so the text read is the
        // adapter's own for position `i`.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.menu_subtitle)).getText().toString();
    }

    @Test
    public void videoListShowsDrivingAndParkingImpacts() throws Exception {
        // Three files are staged but only two rows are expected, so the event "03" recording stays
        // out of the list.
        video(0, "093012", "00", "02");
        video(0, "101500", "01", "00");
        video(0, "120000", "00", "03");
        ListView rows = rows(openVideoList(), 2);
        // Row 0 is the event "02" recording, titled as a parking impact.
        assertEquals(app.getString(R.string.parking_impact), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.menu_title)).getText());
        // Channel "00" is shown as channel 1 and "01" as channel 2, with rows in time order.
        assertEquals(app.getString(R.string.ch_1) + " - 09:30:12", subtitle(rows, 0));
        assertEquals(app.getString(R.string.ch_2) + " - 10:15:00", subtitle(rows, 1));
    }

    @Test
    public void dateButtonsAskForTheirDayAndAnEmptyDayShowsNone() throws Exception {
        // Staged one day back, so today's list, which opens first, is empty.
        video(1, "235959", "01", "02");
        VideoListActivity list = openVideoList();
        waitFor(() -> list.findViewById(R.id.event_list_none_view).getVisibility() == View.VISIBLE);
        // The date_6 button asks for yesterday, where the 23:59:59 recording is.
        click(list, R.id.btn_event_list_date_6);
        ListView rows = rows(list, 1);
        assertEquals(app.getString(R.string.ch_2) + " - 23:59:59", subtitle(rows, 0));
        assertEquals(View.GONE, list.findViewById(R.id.event_list_none_view).getVisibility());
        click(list, R.id.btn_event_list_date_7);    // back to the empty today, over yesterday's row
        waitFor(() -> list.findViewById(R.id.event_list_none_view).getVisibility() == View.VISIBLE);
        tap(list, R.id.event_list_none_view);
        // Tapping the empty-list view starts no activity.
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void dataServerDownShowsTheWrongDialog() {
        // With the data server stopped, the list request fails, so the error dialog shows and the
        // list stays on its empty view.
        servers.dataServer.stop();
        VideoListActivity list = openVideoList();
        assertDialog(R.string.event_list_wrong);
        assertEquals(View.VISIBLE, list.findViewById(R.id.event_list_none_view).getVisibility());
    }

    @Test
    public void rowPlaysTheVideoFromTheVideoServer() throws Exception {
        String day = video(0, "093012", "00", "02");
        VideoListActivity list = openVideoList();
        ListView rows = rows(list, 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The video server URL repeats the file's path under the data directory: `SN`, the day
        // folders, then the file name.
        assertEquals("http://www.videoserver.example/data/" + SN + "/" + day + "/" + SN + "_" + day.replace("/", "") + "_093012_00_02.mp4",
                intent.getStringExtra("VIDEO_DATA"));
        // Robolectric's codec list is empty: a pass-through H.264 decoder lets the video renderer take the track.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // Buffers of 65 536 bytes each; the decoder copies every input buffer to its output
        // unchanged.
        ShadowMediaCodec.addDecoder("avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        ActivityController<ExoPlayActivity> play = Robolectric.buildActivity(ExoPlayActivity.class, intent).setup();
        PlayerView view = play.get().findViewById(R.id.exoPlayerView);
        SimpleExoPlayer player = (SimpleExoPlayer) view.getPlayer();
        // The playback thread schedules its work on the fake clock, so the clock moves while waiting.
        waitFor(() -> { later(10); return player.getPlayerError() != null || player.getPlaybackState() == Player.STATE_READY; });
        assertEquals(null, player.getPlayerError());
        // The sample lasts about one second; the duration must be within 50 ms of 1000.
        assertEquals(1000, player.getDuration(), 50);
        assertEquals("video/avc", player.getVideoFormat().sampleMimeType);
        assertTrue(player.isPlaying());
        // Pausing and stopping the activity detaches the player from its view and returns it to
        // idle.
        play.pause().stop();
        assertEquals(null, view.getPlayer());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void videoViewGetsTheUriAndStarts() {
        String uri = "http://www.videoserver.example/data/x.mp4";
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("VIDEO_DATA", uri)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.videoview));
        // The `VIDEO_DATA` extra reaches the VideoView as its URI, and playback is started.
        assertEquals(uri, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
