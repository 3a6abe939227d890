/*
 * Plays the computer on loopback port 8080 and checks what TouchPadActivity sends as the pad is
 * used; each message arrives on its own connection and carries one UTF string. Setup binds the
 * port before the activity starts, builds the pad with the static address set, runs the main
 * looper and expects connectMe# first. Tests then dispatch touches, clicks and lifecycle steps,
 * and advance the looper clock with idle. They read the outcome through received, the status view,
 * images, sounds, the wake lock and ExitTrap.
 */
package com.blogspot.ralmelio.showmypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The touch pad against the computer, played by this test on 127.0.0.1:8080: it gets what the phone sends.
 * (Bound first, it keeps the phone's own listener from that port; TouchPadConnectionTest answers the phone.)
 */
@RunWith(RobolectricTestRunner.class)
public class TouchPadActivityTest extends TouchPadHarness {

    private ServerSocket computer;
    private ActivityController<TouchPadActivity> controller;

    @Before
    public void openTouchPad() throws IOException {
        // A backlog of 50 lets messages sent at once queue up; the 5 second accept timeout turns a
        // message that never comes into a SocketTimeoutException instead of a hung test.
        computer = new ServerSocket(8080, 50, InetAddress.getLoopbackAddress());
        computer.setSoTimeout(5000);
        // Set before buildActivity because the pad sends its connect request to this address as it
        // starts.
        TouchPadActivity.ipAddress = "127.0.0.1";
        controller = Robolectric.buildActivity(TouchPadActivity.class).setup();
        pad = controller.get();
        idle(500);
        assertTrue(received(1).get(0).startsWith("connectMe#"));
    }

    @After
    public void close() throws IOException {
        computer.close();
    }

    /** The next messages the phone sends, sorted: those sent at once may come in any order. */
    private List<String> received(int count) throws IOException {
        List<String> messages = new ArrayList<>();
        // One accept per message: the phone opens a new connection for each and writes a single
        // UTF string.
        while (messages.size() < count) {
            try (Socket socket = computer.accept()) {
                messages.add(new DataInputStream(socket.getInputStream()).readUTF());
            }
        }
        // Sorting fixes the order, so each expected list in the tests is alphabetical, not in
        // sending order.
        Collections.sort(messages);
        return messages;
    }

    private void assertNothingMoreSent() throws IOException {
        // With the short timeout, a failed accept means no further message came within 300 ms; the
        // timeout stays lowered for the rest of the test.
        computer.setSoTimeout(300);
        assertThrows(SocketTimeoutException.class, computer::accept);
    }

    /** A finger on the free area of the pad, as the window hands it on. */
    private void touchPad(int action, float x, float y) {
        // Down time 0, event time now and meta state 0, sent through the activity's own dispatch
        // as a real touch would be.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void withoutAnAnswerItKeepsConnectingAndRetriesEveryFifteenSeconds() throws IOException {
        TextView status = pad.findViewById(R.id.statusTextView);
        // No Hi comes back, so the status still says Connecting 14 s after setup; one more second
        // reaches 15 s, where it turns to Retrying, shows the worst signal icon and sends exit.
        idle(14000);
        assertEquals("Offline, Connecting...", status.getText().toString());
        idle(1000);
        assertEquals("Offline, Retrying...", status.getText().toString());
        assertEquals(R.drawable.ic_wifi_connected_worst, shownImage(R.id.signalIndicationImageView));
        assertEquals("[exit]", received(1).toString());
    }

    @Test
    public void aFingerOnThePadMovesTheCursorAndATapClicks() throws IOException {
        touchPad(MotionEvent.ACTION_DOWN, 100, 200);
        assertEquals("[setYourMousePosition]", received(1).toString());
        // From the down at 100, 200 to 130, 180 the deltas are 30 and -20, sent with the pad's
        // randNumber.
        touchPad(MotionEvent.ACTION_MOVE, 130, 180);
        assertEquals("[mouseMove#30#-20#" + pad.randNumber + "]", received(1).toString());
        touchPad(MotionEvent.ACTION_MOVE, 140, 190); // waits for the computer's Token
        touchPad(MotionEvent.ACTION_UP, 140, 190);
        assertEquals("[mouseBlock]", received(1).toString());

        // A down and up with no move is a tap and gives three messages; assertNothingMoreSent then
        // shows that the held move to 140, 190 was never sent.
        touchPad(MotionEvent.ACTION_DOWN, 60, 220);
        touchPad(MotionEvent.ACTION_UP, 60, 220);
        assertEquals("[mouseBlock, mouseClickLeft, setYourMousePosition]", received(3).toString());
        assertNothingMoreSent();
    }

    @Test
    public void leftAndRightClickWithASound() throws IOException {
        pad.findViewById(R.id.leftButton).performClick();
        assertEquals("[mouseClickLeft]", received(1).toString());
        pad.findViewById(R.id.rightButton).performClick();
        assertEquals("[mouseClickRight]", received(1).toString());
        assertTrue(played(R.raw.button_click));
        // After a second of clock every MediaPlayer created is in its END state, that is,
        // released.
        idle(1000); // each sound lets its player go when it ends
        assertTrue(playersReleased());
    }

    @Test
    public void aLongPressHoldsTheButtonUntilTheFingerLeavesThePad() throws IOException {
        Button left = pad.findViewById(R.id.leftButton);
        Button right = pad.findViewById(R.id.rightButton);
        left.performLongClick();
        right.performLongClick();
        assertEquals("[mouseClickPressedLeft, mouseClickPressedRight]", received(2).toString());
        assertFalse(left.isEnabled());
        assertFalse(right.isEnabled());

        touchPad(MotionEvent.ACTION_DOWN, 100, 200);
        touchPad(MotionEvent.ACTION_MOVE, 150, 200);
        touchPad(MotionEvent.ACTION_UP, 150, 200);
        // One drag of 50, 0 gives five messages: the down's setYourMousePosition, the move, and
        // with the lift mouseBlock plus both releases; after that the buttons are enabled again.
        assertEquals("[mouseBlock, mouseClickReleaseLeft, mouseClickReleaseRight, mouseMove#50#0#" + pad.randNumber
                + ", setYourMousePosition]", received(5).toString());
        assertTrue(left.isEnabled());
        assertTrue(right.isEnabled());
    }

    @Test
    public void theWheelScrollsEveryTenMovesAndShowsItsDirection() throws IOException {
        View wheel = pad.findViewById(R.id.scrollButton);
        // Ten moves of 5 px take the finger from y 100 to 150 and yield one scroll#2 with the down
        // image; ten moves back up, to y 50, yield scroll#-2.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int move = 1; move <= 10; move++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + 5 * move, 0));
        }
        assertEquals("[scroll#2]", received(1).toString());
        assertEquals(R.drawable.mouse_wheel_down, shownImage(R.id.scrollButton));
        assertTrue(played(R.raw.mouse_scorlling));
        for (int move = 1; move <= 10; move++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - 5 * move, 0));
        }
        assertEquals("[scroll#-2]", received(1).toString());
        assertEquals(R.drawable.mouse_wheel_up, shownImage(R.id.scrollButton));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 50, 0));
        assertEquals(R.drawable.mouse_wheel_normal, shownImage(R.id.scrollButton));
    }

    @Test
    public void backSaysExitAndQuits() throws IOException {
        try (ExitTrap exit = new ExitTrap()) {
            // The exit message and the finish come before System.exit, whose trapped call ends
            // onBackPressed by throwing.
            assertThrows(SecurityException.class, pad::onBackPressed);
            assertEquals(Integer.valueOf(0), exit.status);
        }
        assertEquals("[exit]", received(1).toString());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void theScreenStaysAwakeWhileTheTouchPadIsOpen() {
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aCrashInAnyThreadClosesTheTouchPad() throws InterruptedException {
        try (ExitTrap exit = new ExitTrap()) {
            // The worker's uncaught exception reaches the pad's crash handling. join returns only
            // after the handler has run on the dying thread, so the exit status is set by then.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            worker.start();
            worker.join();
            assertEquals(Integer.valueOf(0), exit.status);
        }
        assertTrue(pad.isFinishing());
    }
}
