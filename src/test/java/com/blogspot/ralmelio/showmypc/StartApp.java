package com.blogspot.ralmelio.showmypc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Starts the app on its host, Robolectric: {@code mvn -q test -Dtest=StartApp}. It opens the launcher activity
 * that the manifest names, as a phone's launcher does, and prints what its screen shows. With -Dip=ADDRESS it
 * types that address, presses Start and keeps the touch pad running for -Dseconds (30), printing its status.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the host's part: sounds play as media that the emulated player knows
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // and, as on Android, a default handler reports a crash that the app hands on
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> ex.printStackTrace());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + start.getTitle() + " (" + start.getLocalClassName() + ")");
        print(start.findViewById(android.R.id.content));

        String ip = System.getProperty("ip", "");
        if (ip.isEmpty()) {
            return;
        }
        ((EditText) start.findViewById(R.id.editTextIpAddress)).setText(ip);
        System.out.println("typed " + ip + ", pressed Start");
        start.findViewById(R.id.startButton).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity pad = Robolectric.buildActivity(TouchPadActivity.class, next).setup().get();
        System.out.println("== " + pad.getLocalClassName());
        TextView status = pad.findViewById(R.id.statusTextView);
        String shown = "";
        for (long ms = 0; ms < Long.getLong("seconds", 30) * 1000; ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!status.getText().toString().equals(shown)) {
                shown = status.getText().toString();
                System.out.println("status: " + shown);
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String words = "";
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                words = text.length() > 0 ? " \"" + text.getText() + "\"" : " (hint: " + text.getHint() + ")";
            }
            System.out.println(view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + words);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
