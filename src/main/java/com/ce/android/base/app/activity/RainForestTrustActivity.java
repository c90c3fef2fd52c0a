/*
 * Shows a points total that counts up on screen, plus a button that opens the detail view. The
 * activity registers itself as the shared PointService's summary listener in onCreate, and each
 * onResume requests a summary when a connection is available. A successful reply divides the
 * reported total by 1000, stores it in TotalOriginalpoints and starts a CountDownTimer whose ticks
 * write the climbing value. A null reply or an error stores zero, and the error also shows a
 * generic alert.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

import java.util.Locale;

public class RainForestTrustActivity extends CustomActionBarActivity implements PointSummaryListener
{

    /**
     * Taken from the shared ServiceConnectionsHolder; when it is null no listener is registered
     * and loadPointSummary sends nothing, even when online.
     */
    private PointService pointService;
    private TextView tvPoints;
    /**
     * Points in display units: the summary's total divided by 1000. It is zero after an error or a
     * null summary, and it is the value loadConfirmValues animates towards.
     */
    private double TotalOriginalpoints;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rain_forest_trust);
        this.setTitle(this.getResources().getString(R.string.activity_rainforest_trust_title_text));

        if (this.getActionBar() != null)
        {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ServiceConnectionsHolder holder = ServiceConnectionsHolder.getInstance();

        pointService = holder.getPointService();

        if (pointService != null)
        {
            pointService.setPointSummaryListener(this);

        }

        tvPoints = (TextView) findViewById(R.id.tv_points);
        TextView tvTitle1 = (TextView) findViewById(R.id.tv_title1);
        TextView tvTitle2 = (TextView) findViewById(R.id.tv_title2);
        TextView tvTitle3 = (TextView) findViewById(R.id.tv_title3);
        Button btnDetails = (Button) findViewById(R.id.btn_details);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnDetails, TextViewUtils.TextViewTypes.BUTTON);
        //bold
        Typeface tfHeaderFont = Typeface.createFromAsset(getAssets(), "fonts/Cochin-Bold.ttf");
        //regular
        Typeface tfBodyFont = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");
        tvPoints.setTypeface(tfHeaderFont);
        tvTitle1.setTypeface(tfBodyFont);
        tvTitle2.setTypeface(tfBodyFont);
        tvTitle3.setTypeface(tfBodyFont, Typeface.ITALIC);
        btnDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Clears the detail activity's static isFullScreen flag before starting it.
                RainForestDetailViewActivity.isFullScreen = false;
                Intent i = new Intent(RainForestTrustActivity.this, RainForestDetailViewActivity.class);
                startActivity(i);
            }
        });
    }

    // Animates the points text counting up to the total
    private void loadConfirmValues()
    {
        double totalpoints = this.TotalOriginalpoints;
        // Milliseconds per point: the timer runs totalpoints * dividedby ms and each tick shows
        // elapsed / dividedby, so the text climbs linearly to the total. For 4.0 points this is
        // 1000, giving a 4000 ms run in which 1500 ms elapsed shows 1.50; for 12.5 points it is
        // 10, giving a 125 ms run.
        double dividedby = 10;
        if (totalpoints < 3)
        {
            dividedby = 2000;
        }
        else if (totalpoints < 5)
        {
            dividedby = 1000;
        }
        // The cast drops fractions of a millisecond, and a zero total gives a zero-length timer
        // that goes straight to onFinish.
        final long waitTimeInMillis = (long) (totalpoints * dividedby);
        // Smaller totals tick less often: every 50 ms below 1 point, 40 below 3, 30 below 5, and
        // otherwise every 1 ms.
        long interval = 1;
        if (totalpoints < 1)
        {
            interval = 50;
        }
        else if (totalpoints < 3)
        {
            interval = 40;
        }
        else if (totalpoints < 5)
        {
            interval = 30;
        }
        final double finalDividedValue = dividedby;
        final double finalTotalpoints = totalpoints;
        CountDownTimer timer = new CountDownTimer(waitTimeInMillis, interval)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
                tvPoints.setText(String.format(Locale.ENGLISH, "%.2f", (waitTimeInMillis - millisUntilFinished) / finalDividedValue));
            }

            @Override
            public void onFinish()
            {
                // Ticks rarely land exactly on the end, so the exact total is written last.
                // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale.
                tvPoints.setText(String.format(Locale.ENGLISH, "%.2f", finalTotalpoints));
            }
        };
        timer.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void loadPointSummary()
    {
        // Offline shows the no-internet dialog; online without a service does nothing.
        if (CommonUtils.isConnectionAvailable(this))
        {
            if (pointService != null)
            {
                try
                {
                    // The reply comes back through pointSummarySuccess or pointSummaryError; the
                    // catch covers a failure raised while sending.
                    pointService.getPointSummary();
                }
                catch (IncentivioException e)
                {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        }
        else
        {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void pointSummarySuccess(PointSummaryResponse pointSummary)
    {
        if (pointSummary != null)
        {
            // Dividing as doubles keeps the fraction: 2500 becomes 2.5, which picks 1000 ms per
            // point and a 30 ms interval.
            this.TotalOriginalpoints = (double) pointSummary.getTotalOriginalpoints() / 1000.0;
            loadConfirmValues();
        }
        else
        {
            // No animation runs on this path, so the text keeps whatever it showed before.
            this.TotalOriginalpoints = 0;
        }

    }

    @Override
    public void pointSummaryError(IncentivioException exception)
    {
        this.TotalOriginalpoints = 0;
        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so a successful reply restarts the count-up each time the screen
        // returns.
        loadPointSummary();
    }
}
