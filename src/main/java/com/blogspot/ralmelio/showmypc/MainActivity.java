/*
 * Collects the computer's IP address and hands it to the touch-pad screen. On launch it fills the
 * field from the saved preference. Only when nothing is saved yet does it keep the download button
 * visible and play the bundled help video. The start button checks the text, saves it, writes the
 * trimmed value into TouchPadActivity's static ipAddress and opens that screen.
 */
package com.blogspot.ralmelio.showmypc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.VideoView;

public class MainActivity extends AppCompatActivity {

    VideoView videoView;
    private MediaController mediaController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final EditText editTextIpAddress = findViewById(R.id.editTextIpAddress);
        Button cancelButton = findViewById(R.id.cancelButton);
        Button startButton = findViewById(R.id.startButton);
        final Button downloadButton = findViewById(R.id.downloadButton);
        videoView = findViewById(R.id.videoView);

        final Context mContext = getApplicationContext();
        // Private preference store shared by the read on launch and the write on start; the key
        // ip_address holds the last accepted address.
        final SharedPreferences ipAddressStorage = mContext.getSharedPreferences("ipAddressStorage", Context.MODE_PRIVATE);
        final  SharedPreferences.Editor ipAddressStorageEditor = ipAddressStorage.edit();
        editTextIpAddress.setText(ipAddressStorage.getString("ip_address", ""));

        // An empty string means no address was ever accepted, as on first launch; then the
        // download button and video stay visible and the video plays.
        if (!ipAddressStorage.getString("ip_address", "").equals("")){
            downloadButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
        }else {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video);
            mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);
            videoView.start();
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the home screen, then finishes and ends the whole process, so
                // no part of the app keeps running.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                System.exit(0);
            }
        });


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextIpAddress.getText().toString().equals("")){
                    editTextIpAddress.setError("Enter IP Address here");
                }else if (!editTextIpAddress.getText().toString().contains(".")){
                    editTextIpAddress.setError("Enter valid IP address");
                }else {
                    ipAddressStorageEditor.putString("ip_address", editTextIpAddress.getText().toString());
                    ipAddressStorageEditor.commit();

                    // Must be set before the touch pad starts, since its send code connects to
                    // this static field.
                    TouchPadActivity.ipAddress = editTextIpAddress.getText().toString().trim();
                    startActivity(new Intent(MainActivity.this, TouchPadActivity.class));
                }
            }
        });
    }

    public void downloadComputerSoftware(View view){
        // Hands the download page to whichever app handles ACTION_VIEW for the link.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/wifi-mouse"));
        startActivity(browserIntent);
    }




}
