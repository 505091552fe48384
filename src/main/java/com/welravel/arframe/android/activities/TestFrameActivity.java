/*
 * Shows the activity_test_frame layout and nothing more, holding no state or behaviour of its own.
 */
package com.welravel.arframe.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welravel.arframe.android.R;

public class TestFrameActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_frame);
    }
}
