package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.ce.android.base.app.R;

/**
 * Tells what the rain forest program does with the points. Opened full screen (no action bar, no
 * status bar) when isFullScreen is set before it starts, with an action bar and Up otherwise.
 */
public class RainForestDetailViewActivity extends CustomActionBarActivity {

    /**
     * Read when the screen is created; callers set it before each start.
     */
    public static boolean isFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static flag read only here and never reset by this class. It stays as the last caller
        // left it for every later start.
        if (isFullScreen) {
            // Decided before setContentView, so the layout is laid out in its final mode.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_rain_forest_detail_view);
        setTitle(R.string.activity_rainforest_trust_title_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up works as Back, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
