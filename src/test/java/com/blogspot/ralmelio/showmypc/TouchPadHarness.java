/*
 * Base for the touch pad tests. Before each test it records every media data source and each
 * created player, and installs a no-op default crash handler, which is put back after the test.
 * Its helpers advance the main looper clock and report sounds played, players released and the
 * image resources shown; played and shownImage need pad set by the subclass first.
 */
package com.blogspot.ralmelio.showmypc;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the touch pad's tests share: the sounds it plays, its clock, its images, and its crash handler undone. */
abstract class TouchPadHarness {

    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final List<DataSource> sounds = new ArrayList<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    TouchPadActivity pad;

    @Before
    public void recordSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Before
    public void haveAndroidsCrashHandler() {
        // Android always has a default handler, which reports a crash; the touch pad hands crashes on to it
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> { });
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    boolean played(int rawId) {
        // Compares with a DataSource built from the android.resource URI of the raw id in the
        // pad's package.
        return sounds.contains(DataSource.toDataSource(pad, Uri.parse("android.resource://" + pad.getPackageName() + "/" + rawId)));
    }

    boolean playersReleased() {
        // Also true when no player was created.
        return players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END);
    }

    int shownImage(int viewId) {
        return shadowOf(((ImageView) pad.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }
}
