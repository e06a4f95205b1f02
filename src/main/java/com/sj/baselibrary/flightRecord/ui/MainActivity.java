/*
 * Full-screen activity that hosts a FlightFragment in content_layout and finishes when its back
 * button is pressed.
 */
package com.sj.baselibrary.flightRecord.ui;

import android.os.Bundle;
import android.view.View;

import com.sj.baselibrary.R;
import com.sj.baselibrary.fragment.FlightFragment;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;

/**
 * 飞行记录: the stored flights on their own screen; the list is the settings dialog's FlightFragment.
 */
public class MainActivity extends BaseActivity {

    CustomButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_flight_record);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, new FlightFragment())
                    .commit();
        }
    }
}
