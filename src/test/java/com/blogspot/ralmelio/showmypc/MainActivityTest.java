/*
 * Drives MainActivity and OfflineRecoverActivity under Robolectric through their views and checks
 * the effects through shadows. It checks the errors set on the address field, the saved
 * preference, the static TouchPadActivity.ipAddress, the intents started, the help video's state,
 * and the exit status that ExitTrap catches.
 */
package com.blogspot.ralmelio.showmypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity open() {
        // setup() runs the activity through create, start and resume, so the views and listeners
        // are in place before a test clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startChecksTheAddressSavesItAndOpensTheTouchPad() {
        MainActivity activity = open();
        EditText field = activity.findViewById(R.id.editTextIpAddress);
        View start = activity.findViewById(R.id.startButton);

        // An empty field and a host name are both refused with an error, and no activity is
        // started; only the dotted address below gets through.
        start.performClick();
        assertEquals("Enter IP Address here", field.getError().toString());
        field.setText("localhost");
        start.performClick();
        assertEquals("Enter valid IP address", field.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The spaces show the split: the preference keeps the text as typed, while the address
        // handed to the touch pad is trimmed.
        field.setText(" 127.0.0.1 ");
        start.performClick();
        assertEquals(" 127.0.0.1 ", context.getSharedPreferences("ipAddressStorage", Context.MODE_PRIVATE).getString("ip_address", null));
        assertEquals("127.0.0.1", TouchPadActivity.ipAddress);
        assertEquals(TouchPadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRememberedAddressIsFilledInWithoutHelp() {
        // commit() writes at once, so the value is stored before open() runs onCreate, which fills
        // the field from it.
        context.getSharedPreferences("ipAddressStorage", Context.MODE_PRIVATE).edit().putString("ip_address", "127.0.0.1").commit();
        MainActivity activity = open();

        assertEquals("127.0.0.1", ((EditText) activity.findViewById(R.id.editTextIpAddress)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.downloadButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.videoView).getVisibility());
    }

    @Test
    public void theFirstRunPlaysTheHelpVideoAndOffersTheDownload() {
        MainActivity activity = open();
        VideoView video = activity.findViewById(R.id.videoView);

        assertEquals("android.resource://com.blogspot.ralmelio.showmypc/" + R.raw.help_video, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // VideoView keeps its controller in the private field mMediaController, so a non-null
        // value there shows that a MediaController was attached.
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void theDownloadButtonOpensTheBrowser() {
        MainActivity activity = open();
        activity.findViewById(R.id.downloadButton).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://downloads.example/wifi-mouse", browser.getDataString());
    }

    @Test
    public void cancelGoesHomeAndQuits() {
        MainActivity activity = open();
        // ExitTrap makes System.exit throw SecurityException and records its status; leaving the
        // try block puts the previous security manager back before the intent checks.
        try (ExitTrap exit = new ExitTrap()) {
            assertThrows(SecurityException.class, activity.findViewById(R.id.cancelButton)::performClick);
            assertEquals(Integer.valueOf(0), exit.status);
        }
        // The click ended by throwing out of System.exit, so the home intent and the finish seen
        // here were both done before the exit call.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOfflineRecoverScreenOpensWithItsLayout() {
        Intent intent = new Intent(context, OfflineRecoverActivity.class);
        // A non-null result shows that the activity is declared in the manifest, not only built
        // directly.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        OfflineRecoverActivity activity = Robolectric.buildActivity(OfflineRecoverActivity.class, intent).setup().get();

        // The content frame's first child is the inflated layout's root, which here is a single
        // TextView.
        View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context.getString(R.string.offline_recover), ((TextView) shown).getText().toString());
    }
}
