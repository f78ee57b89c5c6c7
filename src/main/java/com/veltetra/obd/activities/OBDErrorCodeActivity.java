package com.veltetra.obd.activities;

import android.os.Bundle;

import com.veltetra.obd.views.ErrorCodeView;
import com.veltetra.obd.views.PerformanceFrameLayout;
import com.jalnenix.ui.activities.StylableActivity;

/**
 * Very simple activity that hosts the OBDErrorCodeView based layout
 */
public class OBDErrorCodeActivity extends StylableActivity{
    public static final int REQUEST_DISPLAY_ERROR_CODES = 1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The error-code view is wrapped in the shared frame layout to match the app's other
        // screens.
        ErrorCodeView MainView = new ErrorCodeView(this);
        PerformanceFrameLayout Frame = new PerformanceFrameLayout(this, null);
        Frame.addView(MainView);
        this.setContentView(Frame);
    }
}
