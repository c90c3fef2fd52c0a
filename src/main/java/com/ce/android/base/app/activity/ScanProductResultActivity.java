/*
 * Sets up a scan-result screen with a styled, centered action bar, then checks that the launching
 * intent carries a "checkInCode" extra. If it does not, the screen shows a dialog whose OK button
 * closes it. Location updates from the shared LocationUtil run only while the screen is resumed.
 * Back and finish both end in finish, which adds the back transition.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;

public class ScanProductResultActivity extends Activity
{
    private static final String TAG = "ScanProductResultActivity";

    private TextView noResultNotificationTextView;
    private TextView resultTextView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private ProgressBar imageLoadingProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scan_product_result);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.transparent_back_button);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        this.setTitle(R.string.scan_product_result_page_header);
        noResultNotificationTextView = (TextView) findViewById(R.id.noResultNotification);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        resultTextView = (TextView) findViewById(R.id.scanProductResultNotification);
        imageView = (ImageView) findViewById(R.id.resultImage);
        imageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        CommonUtils.centerActionBarTitle(this);
        // Above API 18 the home icon and logo are also switched off.
        if (Build.VERSION.SDK_INT > 18)
        {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
        Bundle extras = getIntent().getExtras();
        // Missing extras and a missing key take the same path; the key's value itself is not
        // checked.
        if ((extras == null) || (!extras.containsKey("checkInCode")))
        {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            // Setting Dialog Message
            alertDialog.setMessage("Invalid Check In Code");
            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Goes through the overridden finish, so the back animation plays.
                    finish();
                }
            });
            // Showing Alert Message
            alertDialog.show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocationUtil.getInstance().startLocationUpdates();
    }

    @Override
    protected void onPause()
    {
        // Stopped before super.onPause, pairing with the start in onResume, so this screen's
        // updates end when it leaves the foreground.
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            // Up returns to the parent activity declared for this one, while back only finishes.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        this.finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Requested right after super.finish so it replaces the default exit transition.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
