/*
 * Shows the offline-recovery layout and does nothing else.
 */
package com.blogspot.ralmelio.showmypc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OfflineRecoverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_recover);
    }

}
