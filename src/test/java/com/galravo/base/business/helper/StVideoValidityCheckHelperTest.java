/*
 * Checks the video validity helper by driving its player callbacks by hand. check writes the file
 * and finds the StVideoView the helper adds. player builds a prepared MediaPlayer of a chosen
 * duration. idle moves the main looper's clock so the helper's timers fire. Each test then asserts
 * the order of callbacks in calls, which every check in a test shares.
 */
package com.galravo.base.business.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galravo.base.Calls;
import com.galravo.base.business.listener.IStVideoValidityCheckListener;
import com.galravo.base.view.StVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The finish screen's check. Robolectric plays nothing: its VideoView shadow hands over the player's events. */
@RunWith(RobolectricTestRunner.class)
public class StVideoValidityCheckHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Calls calls = new Calls();
    private StVideoView view;

    /**
     * The helper's view is taken as the last child of the activity's content; for a missing file
     * no StVideoView is there, and this returns null.
     */
    private ShadowVideoView check(String name, boolean exists) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        if (exists) {
            // The content is never decoded; the shadow player gets its duration from player
            // instead.
            Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        }
        StVideoValidityCheckHelper.config(activity).addListener(calls.as(IStVideoValidityCheckListener.class)).check(file);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        view = last instanceof StVideoView ? (StVideoView) last : null;
        return view == null ? null : shadowOf(view);
    }

    private static MediaPlayer player(ShadowVideoView view, int durationMs) throws Exception {
        // ShadowMediaPlayer reports this duration for the path once prepared, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(view.getVideoPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(view.getVideoPath());
        player.prepare();
        return player;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playedToTheEndIsValidAndOnlyTheLastFiveSecondsPlay() throws Exception {
        ShadowVideoView shadow = check("ok.mp4", true);
        shadow.getOnPreparedListener().onPrepared(player(shadow, 8000));
        // The helper seeks to the last five seconds: 8000 - 5000 = 3000 ms.
        assertEquals(3000, view.getCurrentPosition());
        idle(5);
        shadow.getOnCompletionListener().onCompletion(null);
        // Twenty more seconds show that no leftover timer reports invalid, and that the view has
        // been removed from the screen.
        idle(20);
        assertEquals(List.of("onStart", "onVideoValid"), calls.log);
        assertNull(view.getParent());
    }

    @Test
    public void anErrorAfterPreparingRetriesWithoutTheFirstTimeout() throws Exception {
        ShadowVideoView shadow = check("hiccup.mp4", true);
        shadow.getOnPreparedListener().onPrepared(player(shadow, 8000)); // 11 s to finish
        assertTrue(shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        idle(1);
        shadow.getOnPreparedListener().onPrepared(player(shadow, 8000));
        // Completion comes 10 s after the first prepare, inside the 11 s limit of 5 s play and 6 s
        // spare; the later idle shows that neither prepare's timer fires.
        idle(9);
        shadow.getOnCompletionListener().onCompletion(null);
        idle(20);
        assertEquals(List.of("onStart", "onVideoValid"), calls.log);
    }

    @Test
    public void missingUnfinishedTooLongOrEmptyIsInvalid() throws Exception {
        assertNull(check("none.mp4", false));
        ShadowVideoView stuck = check("stuck.mp4", true);
        stuck.getOnPreparedListener().onPrepared(player(stuck, 8000));
        // Ten seconds is still inside the 11 s limit, so the stuck video has not failed yet; the
        // log already holds the missing file's onStart and onVideoInvalid.
        idle(10);
        assertEquals(List.of("onStart", "onVideoInvalid", "onStart"), calls.log);
        idle(1); // 5 s to play and 6 s to spare
        ShadowVideoView tooLong = check("long.mp4", true);
        // This is one millisecond over two hours; it and the zero-length video are invalid as soon
        // as they are prepared, without idling.
        tooLong.getOnPreparedListener().onPrepared(player(tooLong, 7200001));
        ShadowVideoView empty = check("empty.mp4", true);
        empty.getOnPreparedListener().onPrepared(player(empty, 0));
        // There are four invalid results: the missing, stuck, too long and empty files.
        assertEquals(4, calls.log.stream().filter("onVideoInvalid"::equals).count());
        assertFalse(calls.has("onVideoValid"));
    }

    @Test
    public void playbackErrorsRetryFiveTimesThenInvalid() throws Exception {
        ShadowVideoView shadow = check("broken.mp4", true);
        for (int retry = 1; retry <= 5; retry++) {
            assertTrue(shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
            idle(1);
        }
        // Five errors, each followed by a second on the looper, still leave the check running.
        assertEquals(List.of("onStart"), calls.log);
        shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The sixth error reports invalid at once.
        assertEquals(List.of("onStart", "onVideoInvalid"), calls.log);
    }
}
