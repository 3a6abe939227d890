/*
 * Turns the phone screen into a remote mouse for the computer at the static ipAddress, using TCP
 * port 8080 in both directions. Every gesture becomes a text command that send writes on its own
 * short-lived socket. start asks the computer to connect back and runs a listening thread whose
 * replies reach the UI thread through handler. Replies set isConnected and randFollow;
 * checkConnected polls isConnected each second as a heartbeat and calls start again when a second
 * passes without a reply, while tmpCheckConnection keeps retrying until the first reply. Ads, a
 * wake lock and sound effects run alongside this loop.
 */
package com.blogspot.ralmelio.showmypc;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;

public class TouchPadActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Handler that was installed before this activity's own, kept so crashes still reach it after
     * the activity finishes.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    // Find Views that are on the xml
    Button leftButton;
    Button rightButton;
    ImageView scrollButton;
    TextView statusTextView;
    ImageView signalIndicationImageView;


    // Set global variables
    public String computerName = "";
    /**
     * Created on the main thread, so every posted Runnable, including those posted from the
     * listener thread, runs on the UI thread where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Largest movement in pixels on either axis that still counts as a tap in isAClick.
     */
    private int CLICK_ACTION_THRESHOLD = 1;
    int oldXDown = 0;
    int oldYDown = 0;
    boolean leftLongPressed = false;
    boolean rightLongPressed = false;
    int scrollStartY = 0;
    int scrollEventCount = 0;
    /**
     * Address of the computer, written by MainActivity before this activity starts; every send
     * connects to it.
     */
    static String ipAddress;
    int spareCounter = 0;
    /**
     * Token attached to the latest mouseMove; a reply starting with Token plus this number sets
     * randFollow again.
     */
    int randNumber = 0;
    /**
     * Gate for mouse moves: while false, move events are dropped until the computer echoes the
     * token or a new touch begins.
     */
    boolean randFollow = true;
    /**
     * Set by the listener on each reply and cleared by checkConnected on every tick, so it reads
     * as "a reply arrived within the last second".
     */
    boolean isConnected = false;
    /**
     * True once checkConnected has seen at least one reply; it stops the tmpCheckConnection retry
     * loop.
     */
    boolean oneTimeConnected = false;
    /**
     * Multiplier applied to finger offsets before they are sent; 1 sends raw pixels.
     */
    double CURSOR_SPEED = 1;
    /**
     * Count of connected one-second ticks, shown as seconds in the status text.
     */
    int timePasted = 0;
    /**
     * Ticks of the pre-connection retry loop; reset to 0 after each fifteenth.
     */
    int tmpTimePasted = 0;
    /**
     * Number of move events between scroll messages; a higher value means fewer, larger steps.
     */
    int SCROLL_SPEED = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with a hidden action bar leaves the largest area for touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_touch_pad);
        getSupportActionBar().hide();

        // Prepare for any Crashes
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // Installed process-wide, so a crash on any thread, including the socket threads, goes
        // through _unCaughtExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // Find all views on the xml
        leftButton = findViewById(R.id.leftButton);
        rightButton = findViewById(R.id.rightButton);
        statusTextView = findViewById(R.id.statusTextView);
        scrollButton = findViewById(R.id.scrollButton);
        signalIndicationImageView = findViewById(R.id.signalIndicationImageView);

        // load Ads
        AdView mAdView1 = findViewById(R.id.adView1);
        AdView mAdView2 = findViewById(R.id.adView2);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);
        mAdView2.loadAd(adRequest2);

        // Setup full screen ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());// Load the next interstitial.
            }
        });

        // This will print out the error
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                if(errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Toast.makeText(TouchPadActivity.this, ".", Toast.LENGTH_SHORT).show();
                }
                else if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                {
                    Log.e("Ads","Ad errorCode >> ERROR_CODE_INTERNAL_ERROR");
                }
                else if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                {
                    Log.e("Ads","Ad errorCode >> ERROR_CODE_INVALID_REQUEST");
                }
                else if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                {
                    Log.e("Ads","Ad errorCode >> ERROR_CODE_NETWORK_ERROR");
                }
            }

            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdOpened() {
                Log.e("Ads","Ad onAdOpened");
            }
            @Override
            public void onAdLeftApplication() {
                Log.e("Ads","Ad onAdLeftApplication");
            }
            @Override
            public void onAdClosed() {
                Log.e("Ads","Ad onAdClosed");
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Keep the screen on while the touch pad is in use
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed if needed, from here until onDestroy releases the lock.
        this.mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        this.mWakeLock.acquire();


        // Code to Scroll
        scrollButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scroll offsets are measured from where the finger went down, not from the last
                // event, so each step grows as the finger travels further.
                int tmp = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollStartY = tmp;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scrollEventCount++;
                        // Only every SCROLL_SPEED-th move sends; the counter is not reset on touch
                        // down, so it carries over between gestures.
                        if (scrollEventCount >= SCROLL_SPEED)
                        {
                            if (tmp - scrollStartY > 0)
                            {
                                scrollButton.setImageResource(R.drawable.mouse_wheel_down);
                            }
                            else
                            {
                                scrollButton.setImageResource(R.drawable.mouse_wheel_up);
                            }
                            // Play Sound
                            if ((tmp - scrollStartY)/20 != 0)
                            {
                                playSound(R.raw.mouse_scorlling);
                            }



                            send("scroll#" + (tmp - scrollStartY)/20);
                            scrollEventCount = 0;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollButton.setImageResource(R.drawable.mouse_wheel_normal);
                        break;
                }
                // Returning true keeps this gesture's move and up events coming to this listener.
                return true;
            }
        });

        // Code to click Button
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short tap on either button sends a single click with a click sound.
                playSound(R.raw.button_click);
                send("mouseClickLeft");
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("mouseClickRight");
                playSound(R.raw.button_click);
            }
        });

        // A long press sends a press without a release and disables the button; the release is
        // sent from onTouchEvent's ACTION_UP, which also re-enables it.
        leftButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                send("mouseClickPressedLeft");
                playSound(R.raw.button_click);
                leftButton.setEnabled(false);
                leftLongPressed = true;
                return true;
            }
        });

        rightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                send("mouseClickPressedRight");
                playSound(R.raw.button_click);
                rightButton.setEnabled(false);
                rightLongPressed = true;
                return true;
            }
        });

        // check the connection
        tmpCheckConnection();

        // start listening after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { start(); }
        }, 500);
    }

    /**
     * Sends connectMe with this device's own site-local address so the computer can answer. It
     * then starts a thread that binds port 8080 and accepts reply connections one at a time. Each
     * chunk read from a socket is copied and posted to the UI thread for matching. An IOException
     * from binding or accept ends the thread, and no further replies are read.
     */
    public void start(){

        // send this message and manage the return value
        send("connectMe#" + getIpAddress());

        Thread listener = new Thread(){
            @Override
            public void run() {
                try {

                    ServerSocket serverSocket = new ServerSocket(8080); // port number
                    while (true) {
                        Socket socket = serverSocket.accept();

                        try {
                            InputStream inputStream = socket.getInputStream();
                            int count = -1;
                            final byte[] buffer = new byte[2048];
                            while ((count = inputStream.read(buffer)) > -1) {
                                    final int readCount = count;
                                    // Copied because buffer is reused by the next read while the
                                    // posted Runnable may not have run yet.
                                    final byte[] message = Arrays.copyOf(buffer, count);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            StringBuilder builder = new StringBuilder();
                                            // Each byte becomes one char, so only single-byte text
                                            // reads as intended.
                                            for (int i = 0; i < readCount; ++i)
                                                builder.append((char) message[i]);
                                            String msg = builder.toString();
                                            // drop the first two characters of the message
                                            String tmp = "";
                                            // The first two characters are dropped before
                                            // matching, which lines up with the two-byte length
                                            // prefix writeUTF puts before its text.
                                            for (int i=2; i<msg.length(); i++)
                                            {
                                                tmp += msg.charAt(i);
                                            }
                                            if (tmp.startsWith("Hi"))
                                            {
                                                // Handle Connection
                                                String[] parts = tmp.split("#");
                                                if (parts.length > 1)
                                                {
                                                    computerName = parts[1];
                                                }
                                                statusTextView.setText("Online " + computerName);
                                                playSound(R.raw.connected);
                                                signalIndicationImageView.setImageResource(R.drawable.ic_wifi_connected_very_good);
                                                isConnected = true;
                                                // Starts the heartbeat loop that checks isConnected
                                                // every second.
                                                checkConnected();
                                            }
                                            else if (tmp.startsWith("Token" + randNumber))
                                            {
                                                // Handle random follow
                                                randFollow = true;
                                            }
                                            else if (tmp.startsWith("iAmConnected"))
                                            {
                                                // A keep-alive reply only marks the link as alive
                                                // for the current checkConnected tick.
                                                isConnected = true;
                                            }
                                        }
                                    });
                                }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Closed once the peer ends the stream (read returns -1) or a read fails;
                        // then the next connection is accepted.
                        socket.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        listener.start();
    }


    /**
     * Runs once a second and shows a connecting status until oneTimeConnected becomes true. Each
     * call adds one to tmpTimePasted, so after about 15 seconds without a first reply it sends
     * exit, resets the count and keeps going. Once a reply sets oneTimeConnected the loop stops;
     * its only callers are onCreate and itself.
     */
    public void tmpCheckConnection()
    {
        tmpTimePasted++;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!oneTimeConnected)
                {
                    statusTextView.setText("Offline, Connecting...");
                    if (tmpTimePasted >= 15)
                    {
                        isConnected = false;
                        oneTimeConnected = false;
                        signalIndicationImageView.setImageResource(R.drawable.ic_wifi_connected_worst);
                        statusTextView.setText("Offline, Retrying...");
                        send("exit");
                        tmpTimePasted = 0;
                        tmpCheckConnection();
                    }
                    else
                    {
                        tmpCheckConnection();
                    }
                }
            }
        }, 1000);
    }


    /**
     * Heartbeat run every second. If a reply arrived since the last tick, it counts one second,
     * updates the icon and status, clears isConnected and schedules itself again. If not, it shows
     * offline, plays the disconnect sound and calls start to ask for a new connection.
     */
    public void checkConnected(){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected)
                {
                    // Update visual connection
                    timePasted++;

                    // Checked in this order, so a tick divisible by both, like 642, shows the good
                    // icon; at 6, 12, 18… the icon is good, and at 107, 214… it is poor and a
                    // loaded interstitial is shown.
                    if (timePasted % 6 == 0) {
                        signalIndicationImageView.setImageResource(R.drawable.ic_wifi_connected_good);
                    } else if (timePasted % 107 == 0) {
                        signalIndicationImageView.setImageResource(R.drawable.ic_wifi_connected_poor);

                        if (mInterstitialAd.isLoaded()) {
                            // show the ads
                            mInterstitialAd.show();
                        }
                    } else {
                        signalIndicationImageView.setImageResource(R.drawable.ic_wifi_connected_very_good);
                    }

                    if (timePasted < 60) {
                        statusTextView.setText("Online " + computerName + " (" + timePasted + " sec ago)");

                    } else if (timePasted >= 60) {
                        // For example, 75 ticks reads "1 min, 15 sec ago".
                        statusTextView.setText("Online " + computerName + " (" + timePasted / 60 + " min, " + timePasted % 60 + " sec ago)");
                    }


                    oneTimeConnected = true;
                    // Cleared so the next tick sees true only if another reply has arrived in
                    // between.
                    isConnected = false;
                    checkConnected();
                }
                else
                {
                    isConnected = false;
                    oneTimeConnected = false;
                    signalIndicationImageView.setImageResource(R.drawable.ic_wifi_connected_worst);
                    statusTextView.setText("Offline, Reconnecting...");
                    playSound(R.raw.disconnected);

                    // if not connected try again
                    start();
                }
            }
        }, 1000);

    }

    // find if it is a click event or move event and do accordingly
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Receives only the touches that no view consumed, that is, the pad area outside the
        // buttons.
        int tmpX = (int) event.getX();
        int tmpY = (int) event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Down records the point that every later move offset in this gesture is measured
                // from, and opens the gate for the first move.
                send("setYourMousePosition");
                oldXDown = tmpX;
                oldYDown = tmpY;
                randFollow = true;
                break;
            case MotionEvent.ACTION_MOVE:

                // because tablets generate lots of event so we sacrify few for smooth execution
                if (randFollow) {
                    // A fresh token for each sent move; further moves are dropped until the
                    // computer echoes Token plus this number, so sending keeps pace with the
                    // computer. Down at (100,200) and a move to (130,190) sends
                    // "mouseMove#30#-10#" followed by the token.
                    randNumber = (int) (Math.random() * 1000000); // not necessary for precise random numbers
                    randFollow = false;
                    send("mouseMove#" + ((int) ((tmpX - oldXDown)*CURSOR_SPEED)) + "#" + ((int) ((tmpY - oldYDown)*CURSOR_SPEED)) + "#" + randNumber);
                }
                break;
            case MotionEvent.ACTION_UP:
                // mouseBlock goes first, then a left click if the finger moved at most
                // CLICK_ACTION_THRESHOLD, then any pending long-press release.
                send("mouseBlock");
                if(isAClick(oldXDown,tmpX,oldYDown,tmpY))
                {
                    send("mouseClickLeft");
                }
                if (leftLongPressed)
                {
                    leftButton.setEnabled(true);
                    send("mouseClickReleaseLeft");
                    leftLongPressed = false;
                }
                if (rightLongPressed)
                {
                    rightButton.setEnabled(true);
                    send("mouseClickReleaseRight");
                    rightLongPressed = false;
                }
                break;
         }
        return false;
    }



    /**
     * Opens a new socket to ipAddress on port 8080 for every message, each on its own thread, so
     * the UI thread never blocks. Two quick sends therefore run in parallel threads and are not
     * ordered against each other. writeUTF puts a two-byte length before the modified UTF-8 text.
     * Only an unknown host is shown to the user, as Disconnected; other IO errors are printed and
     * the message is not retried.
     */
    public void send(String msg){

        Thread sender = new Thread(){
            @Override
            public void run() {
                try {
                    Socket s = new Socket(ipAddress, 8080);
                    try {
                        DataOutputStream dos = new DataOutputStream(s.getOutputStream());
                        dos.writeUTF(msg);
                        dos.flush();
                        dos.close();
                    } finally {
                        s.close();
                    }
                }
                // Handle Errors
                catch (UnknownHostException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusTextView.setText("Disconnected");
                        }
                    });
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        sender.start();
    }



    // Handle Sounds
    public void playSound(int resourceId){
        // A new player for each call, released when its clip finishes, so overlapping sounds can
        // play at once.
        MediaPlayer mediaPlayer = MediaPlayer.create(TouchPadActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + resourceId));
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) { mp.release(); }
        });
        mediaPlayer.start();
    }



    // Close the Activity if the back button is pressed
    @Override
    public void onBackPressed() {
        // Shows a loaded interstitial, tells the computer to exit, then ends the whole process.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        send("exit");
        finish();
        System.exit(0);
    }


    // Methods to find the current IP Address
    private static String getIpAddress() {
        // Scans every interface and keeps the last site-local address (10.x, 172.16–31.x,
        // 192.168.x) it finds; if none is found or listing fails, the literal text "null" is sent
        // in connectMe.
        String ip = "null";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddresses = networkInterface.getInetAddresses();
                while (enumInetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddresses.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        ip = "" + inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }
    // End of Methods to find the current IP Address


    private boolean isAClick(float startX, float endX, float startY, float endY) {
        // With a threshold of 1, down at (100,200) and up at (101,200) counts as a click, while up
        // at (102,200) does not.
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
    }

    public void onDestroy() {
        // Releases the wake lock and drops pending posts so the heartbeat and retry loops stop
        // with the activity.
        this.mWakeLock.release();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    // Method to handle the crashes of the application
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // Finishes the activity, passes the crash to the previous handler, then ends
                    // the process.
                    finish();
                    defaultUEH.uncaughtException(thread, ex);
                    System.exit(0);
                }
            };
    // End of Method to handle the crashes of the application


}
