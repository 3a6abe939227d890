package com.blogspot.ralmelio.showmypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The computer's answers, sent by this test to the phone's listener on port 8080. The phone never closes that
 * port, so one test in this process can have it: this class holds just the one.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchPadConnectionTest extends TouchPadHarness {

    /** Sends one message as the computer does, waits until the phone has read it, then lets the phone handle it. */
    private void tell(String message) throws Exception {
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8080)) {
                new DataOutputStream(socket.getOutputStream()).writeUTF(message);
                socket.shutdownOutput();
                socket.setSoTimeout(5000);
                socket.getInputStream().read(); // the phone has read it all and closed its side
                break;
            } catch (ConnectException notListeningYet) {
                if (tries == 50) {
                    throw notListeningYet;
                }
                Thread.sleep(100);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        return ((TextView) pad.findViewById(R.id.statusTextView)).getText().toString();
    }

    @Test
    public void theComputersAnswersKeepItOnlineAndReleaseTheNextMove() throws Exception {
        TouchPadActivity.ipAddress = "127.0.0.1";
        pad = Robolectric.buildActivity(TouchPadActivity.class).setup().get();
        idle(500); // the phone starts listening

        tell("Hi#desk");
        assertEquals("Online desk", status());
        assertEquals(R.drawable.ic_wifi_connected_very_good, shownImage(R.id.signalIndicationImageView));
        assertTrue(played(R.raw.connected));
        try (Socket reset = new Socket(InetAddress.getLoopbackAddress(), 8080)) {
            reset.setSoLinger(true, 0); // a connection that the computer resets: the phone keeps listening
        }

        idle(1000);
        assertEquals("Online desk (1 sec ago)", status());
        tell("iAmConnected");
        idle(1000);
        assertEquals("Online desk (2 sec ago)", status());

        // the next move waits for Token<n> of the last one
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 200, 0));
        assertFalse(pad.randFollow);
        tell("Token" + pad.randNumber);
        assertTrue(pad.randFollow);

        idle(1000); // a second without an answer
        assertEquals("Offline, Reconnecting...", status());
        assertEquals(R.drawable.ic_wifi_connected_worst, shownImage(R.id.signalIndicationImageView));
        assertTrue(played(R.raw.disconnected));
    }
}
