/*
 * Tests playback through MediaPlayerService and track downloads through DownloadService, driving
 * both from the details, player, download and offline details screens. The helpers read the
 * service's private mediaPlayer and mp3Path fields by reflection, so the checks depend on those
 * field names. touch() sends a down/up pair whose horizontal distance decides between a swipe and
 * a tap on the player bar. leaveFor() and back() reproduce the order of lifecycle calls Android
 * makes when moving between screens. The server counts listens per track id, and the tests compare
 * those counts before and after to see which plays were reported.
 */
package com.peltatix.twa;

import android.support.v7.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.peltatix.twa.activity.ActiveDetailsActivity;
import com.peltatix.twa.activity.DownLoadActivity;
import com.peltatix.twa.activity.DownloadAciveDetailsActivity;
import com.peltatix.twa.activity.MusicPlayerActivity;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.fragment.DownLoadPageFragment;
import com.peltatix.twa.host.Host;
import com.peltatix.twa.services.DownloadBinder;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.database.DatabaseUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackAndDownloadTest extends AppTest {

    /**
     * The service's player, read by reflection.
     */
    private static MediaPlayer player() {
        return ReflectionHelpers.getField(Host.services.get(MediaPlayerService.class), "mediaPlayer");
    }

    /**
     * The path or address of the current track, read by reflection. It is a remote address when
     * streaming and a local file path when playing a download.
     */
    private static String playing() {
        return ReflectionHelpers.getField(Host.services.get(MediaPlayerService.class), "mp3Path");
    }

    /**
     * Opens activity 1 and waits for the header plus three tracks. Row 1 is the first track and
     * rows 2 and 3 follow.
     */
    private static ActiveDetailsActivity details() {
        ActiveDetailsActivity details = open(ActiveDetailsActivity.class, extras("act_id", "1", "title", "青铜器特展"));
        RecyclerView list = details.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 4);
        return details;
    }

    /**
     * Sends a down at fromX and an up at toX 100 ms later on the same y. From 200 to 80 is a
     * 120-pixel leftward move, which the bar treats as a swipe to another track. From 150 to 155
     * moves 5 pixels and counts as a tap that opens the player screen.
     */
    private static void touch(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
        Host.pump();
    }

    @Test
    public void aTappedTrackPlaysAndTheBarAndPlayerScreenFollowIt() {
        ActiveDetailsActivity details = details();
        RecyclerView list = details.findViewById(R.id.list);
        // Listen counts for track ids 1 to 3 before any plays, so that later checks compare
        // increments rather than totals.
        int[] before = {server.listenCount("1"), server.listenCount("2"), server.listenCount("3")};
        row(list, 2).performClick();
        await(() -> player().isPlaying() && "鼎的铸造".equals(text(details.getWindow().getDecorView(), R.id.tv_music_name)));
        assertEquals("http://203.0.113.1/shanghai_twa/data/audio/track2.wav", playing());
        assertEquals(View.VISIBLE, details.findViewById(R.id.player_bottom).getVisibility());
        assertEquals("鼎的铸造", shadowOf(Host.services.get(MediaPlayerService.class)).getLastForegroundNotification().tickerText);

        // The leftward swipe switches from 鼎的铸造 to 序厅导览.
        touch(details.findViewById(R.id.player_bottom), 200, 80);
        await(() -> "序厅导览".equals(text(details.getWindow().getDecorView(), R.id.tv_music_name)) && player().isPlaying());

        touch(details.findViewById(R.id.player_bottom), 150, 155);
        MusicPlayerActivity screen = next(MusicPlayerActivity.class);
        // Pressing previous on 序厅导览 wraps to 纹饰解读, and next twice goes back through 序厅导览 to 鼎的铸造.
        // The time label shows the track's length as mm:ss.
        screen.findViewById(R.id.btn_last_music).performClick();
        await(() -> "纹饰解读".equals(screen.getTitle().toString()) && player().isPlaying());
        screen.findViewById(R.id.btn_next_music).performClick();
        await(() -> "序厅导览".equals(screen.getTitle().toString()) && player().isPlaying());
        screen.findViewById(R.id.btn_next_music).performClick();
        await(() -> "鼎的铸造".equals(screen.getTitle().toString()) && player().isPlaying());
        assertEquals("01:00", text(screen.getWindow().getDecorView(), R.id.tv_time_count));

        // The play button toggles between pausing and resuming the same track.
        screen.findViewById(R.id.btn_player).performClick();
        Host.pump();
        assertFalse(player().isPlaying());
        screen.findViewById(R.id.btn_player).performClick();
        Host.pump();
        assertTrue(player().isPlaying());
        // The tap played id 2, the swipe id 1, previous id 3, and the two nexts ids 1 and 2, which
        // gives +2, +2 and +1. Pausing and resuming add nothing.
        await(() -> server.listenCount("1") == before[0] + 2 && server.listenCount("2") == before[1] + 2
                && server.listenCount("3") == before[2] + 1);

        // Next moves to 纹饰解读. Advancing the main looper past the track's length lets it finish,
        // after which playback stops and mp3Path still names track 3.
        screen.findViewById(R.id.btn_next_music).performClick();
        await(() -> "纹饰解读".equals(screen.getTitle().toString()) && player().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS + 1000));
        Host.pump();
        assertFalse(player().isPlaying());
        assertEquals("http://203.0.113.1/shanghai_twa/data/audio/track3.wav", playing());

        // A headset-hook press resumes playback once the looper has been advanced 400 ms, and a
        // ringing call pauses it.
        long now = SystemClock.uptimeMillis();
        Intent headset = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0));
        Host.app().sendOrderedBroadcast(headset, null);
        Host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.pump();
        assertTrue(player().isPlaying());
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        Host.pump();
        assertFalse(player().isPlaying());

        // A track that fails every time it plays stops and shows the player paused.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(Host.TRACK_MILLIS, 0);
            broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return broken;
        });
        int[] counted = {server.listenCount("1"), server.listenCount("2"), server.listenCount("3")};
        row(list, 2).performClick();
        await(() -> server.listenCount("2") == counted[1] + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.pump();
        assertFalse(player().isPlaying());
        assertEquals(R.mipmap.ic_play, shadowOf(((ImageView) screen.findViewById(R.id.btn_player)).getDrawable()).getCreatedFromResId());
        assertArrayEquals(new int[]{counted[0], counted[1] + 1, counted[2]},
                new int[]{server.listenCount("1"), server.listenCount("2"), server.listenCount("3")});
    }

    /**
     * Opens the screen the app asked for last, pausing the one it leaves, as Android does.
     */
    private static <T extends android.app.Activity> ActivityController<T> leaveFor(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        Host.pump();
        return to;
    }

    /**
     * Finishes and pauses the top screen, resumes the one below, then stops and destroys the
     * finished one. This is the order Android uses when going back.
     */
    private static void back(ActivityController<?> from, ActivityController<?> to) {
        from.get().finish();
        from.pause();
        to.resume();
        from.stop().destroy();
        Host.pump();
    }

    /**
     * The player screen is opened and closed twice. Each new instance must pick up the current
     * track, its length and the pause icon from the service rather than from any earlier instance.
     */
    @Test
    public void aReopenedPlayerScreenAndTheBarFollowThePlayingTrack() {
        ActivityController<ActiveDetailsActivity> details = Robolectric.buildActivity(ActiveDetailsActivity.class,
                new Intent(Host.app(), ActiveDetailsActivity.class).putExtras(extras("act_id", "1", "title", "青铜器特展"))).setup();
        View bar = details.get().getWindow().getDecorView();
        RecyclerView list = details.get().findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 4);
        row(list, 2).performClick();
        await(() -> player().isPlaying() && "鼎的铸造".equals(text(bar, R.id.tv_music_name)));

        for (int opened = 1; opened <= 2; opened++) {
            touch(details.get().findViewById(R.id.player_bottom), 150, 155);
            ActivityController<MusicPlayerActivity> screen = leaveFor(details, MusicPlayerActivity.class);
            await(() -> "鼎的铸造".equals(screen.get().getTitle().toString()));
            assertEquals("01:00", text(screen.get().getWindow().getDecorView(), R.id.tv_time_count));
            assertEquals(R.mipmap.ic_pause, shadowOf(((ImageView) screen.get().findViewById(R.id.btn_player)).getDrawable()).getCreatedFromResId());
            back(screen, details);
        }
        // Turned, the player screen is made again: the old one is destroyed without finishing.
        touch(details.get().findViewById(R.id.player_bottom), 150, 155);
        ActivityController<MusicPlayerActivity> turned = leaveFor(details, MusicPlayerActivity.class).recreate();
        Host.pump();
        await(() -> "鼎的铸造".equals(turned.get().getTitle().toString()));
        back(turned, details);
        touch(details.get().findViewById(R.id.player_bottom), 200, 80);
        await(() -> "序厅导览".equals(text(bar, R.id.tv_music_name)) && player().isPlaying());

        // A second details screen, for activity 2, shows the bar and the track that is already
        // playing.
        Intent other = new Intent(Host.app(), ActiveDetailsActivity.class).putExtras(extras("act_id", "2", "title", ""));
        Host.app().startActivity(other.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        View otherBar = leaveFor(details, ActiveDetailsActivity.class).get().getWindow().getDecorView();
        await(() -> otherBar.findViewById(R.id.player_bottom).getVisibility() == View.VISIBLE && "序厅导览".equals(text(otherBar, R.id.tv_music_name)));
    }

    /**
     * Tapping the progress control on rows 1 and 2 queues both tracks, while row 3 keeps its
     * control. The files match the server's bytes, and the modification times show that track 1
     * was written no later than track 2, in the order queued.
     */
    @Test
    public void queuedTracksAreFetchedListedAndPlayedOffline() throws Exception {
        ActiveDetailsActivity details = details();
        RecyclerView list = details.findViewById(R.id.list);
        row(list, 1).findViewById(R.id.download_progress).performClick();
        row(list, 2).findViewById(R.id.download_progress).performClick();
        Host.pump();
        File first = new File(App.downloadFile, "track1.wav"), second = new File(App.downloadFile, "track2.wav");
        await(() -> row(list, 2).findViewById(R.id.download_end).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.download_end).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.download_progress).getVisibility());
        assertArrayEquals(server.file("data/audio/track1.wav"), Files.readAllBytes(first.toPath()));
        assertArrayEquals(server.file("data/audio/track2.wav"), Files.readAllBytes(second.toPath()));
        assertTrue(first.lastModified() <= second.lastModified());

        // Page 0 of the download screen holds activities still downloading and is empty. Page 1
        // holds activity 1 as a single finished entry.
        DownLoadActivity downloads = open(DownLoadActivity.class, null);
        List<DownLoadPageFragment> pages = ReflectionHelpers.getField(downloads, "fragmentList");
        RecyclerView done = pages.get(1).getView().findViewById(R.id.list);
        await(() -> done.getAdapter().getItemCount() == 1);
        assertEquals(0, ((RecyclerView) pages.get(0).getView().findViewById(R.id.list)).getAdapter().getItemCount());
        // The offline details show the header and the two downloaded tracks, and row 1 plays from
        // the local file.
        row(done, 0).performClick();
        DownloadAciveDetailsActivity offline = next(DownloadAciveDetailsActivity.class);
        RecyclerView tracks = offline.findViewById(R.id.list);
        await(() -> tracks.getAdapter().getItemCount() == 3);
        assertEquals("青铜器特展", text(row(tracks, 0), R.id.tv_active_title));
        row(tracks, 1).performClick();
        await(() -> player().isPlaying());
        assertEquals(first.getAbsolutePath(), playing());

        // A long press on the header is not handled. On a track it offers deletion, which removes
        // that track's file and its downloadInfo row.
        assertFalse(row(tracks, 0).performLongClick());
        row(tracks, 2).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertEquals(2, tracks.getAdapter().getItemCount());
        assertFalse(second.exists());
        assertEquals(1, DatabaseUtils.queryNumEntries(App.dbOpenHelper.getReadableDatabase(), "downloadInfo"));

        // A new service instance rebuilds activity 1's downloads from the database: one track with
        // its local path and end status.
        DownloadService fresh = Robolectric.buildService(DownloadService.class).create().get();
        ArrayList<MusicInfo> reloaded = ((DownloadBinder) fresh.onBind(new Intent())).getPageDownloadData("1");
        assertEquals(1, reloaded.size());
        assertEquals(first.getAbsolutePath(), reloaded.get(0).getAudio_url());
        assertEquals(DownloadService.DownLoadStatus.end, reloaded.get(0).getDownLoadStatus());

        // The details' answer comes before the download service is connected.
        ActivityController<ActiveDetailsActivity> again = Robolectric.buildActivity(ActiveDetailsActivity.class, details.getIntent()).create();
        RecyclerView answered = again.get().findViewById(R.id.list);
        await(() -> answered.getAdapter().getItemCount() == 4);
        again.start().postCreate(null).resume().visible();
        Host.pump();
        assertEquals(View.VISIBLE, row(answered, 1).findViewById(R.id.download_end).getVisibility());

        // A later activity downloaded, then deleted: a track of the first one queued again is fetched.
        again.pause();
        RecyclerView other = open(ActiveDetailsActivity.class, extras("act_id", "2", "title", "")).findViewById(R.id.list);
        await(() -> other.getAdapter().getItemCount() == 3);
        row(other, 1).findViewById(R.id.download_progress).performClick();
        await(() -> row(other, 1).findViewById(R.id.download_end).getVisibility() == View.VISIBLE);
        Bundle offlineExtras = new Bundle();
        // The offline screen reads act_id as an int, so it cannot be passed through extras(),
        // which stores strings.
        offlineExtras.putInt("act_id", 2);
        DownloadAciveDetailsActivity offlineOther = open(DownloadAciveDetailsActivity.class, offlineExtras);
        RecyclerView otherTracks = offlineOther.findViewById(R.id.list);
        await(() -> otherTracks.getAdapter().getItemCount() == 2);
        row(otherTracks, 1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertTrue(offlineOther.isFinishing());
        again.resume();
        row(answered, 3).findViewById(R.id.download_progress).performClick();
        await(() -> row(answered, 3).findViewById(R.id.download_end).getVisibility() == View.VISIBLE);

        // A track whose file is gone from the server does not hold up the next one.
        again.pause();
        RecyclerView walk = open(ActiveDetailsActivity.class, extras("act_id", "4", "title", "")).findViewById(R.id.list);
        await(() -> walk.getAdapter().getItemCount() == 3);
        row(walk, 1).findViewById(R.id.download_progress).performClick();
        row(walk, 2).findViewById(R.id.download_progress).performClick();
        await(() -> row(walk, 2).findViewById(R.id.download_end).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(walk, 1).findViewById(R.id.download_end).getVisibility());
    }
}
