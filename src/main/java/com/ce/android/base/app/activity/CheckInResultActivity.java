package com.ce.android.base.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;

import java.util.List;

/**
 * Shows the rewards an activity earned, e.g. sharing a product: the offers and messages that the
 * activity based content call put into the application (extras "cameFrom", "postId" and
 * "socialMediaName" tell what was done).
 */
public class CheckInResultActivity extends Activity {

    private static final String TAG = CheckInResultActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_result);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        String cameFrom = getIntent().getStringExtra("cameFrom");
        String socialMediaName = getIntent().getStringExtra("socialMediaName");
        // The post id and source are only logged; the screen shows what the application already
        // holds.
        Log.v(TAG, "Rewards of " + cameFrom + " " + getIntent().getStringExtra("postId") + " on " + socialMediaName);

        TextView titleTextView = (TextView) findViewById(R.id.check_in_result_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        // Only a product share with a known network puts the network in the title; anything else
        // gets the general title.
        if ("product".equals(cameFrom) && socialMediaName != null) {
            titleTextView.setText(getString(R.string.check_in_result_product_share_title, socialMediaName));
        } else {
            titleTextView.setText(R.string.check_in_result_title);
        }

        LinearLayout rewardsLayout = (LinearLayout) findViewById(R.id.check_in_result_rewards_layout);
        IncentivioAplication application = IncentivioAplication.getIncentivioAplicationInstance();
        // Null lists are skipped; offers come first, then messages, each in list order.
        List<DistributedOfferResponse> offers = application.getOfferList();
        if (offers != null) {
            for (DistributedOfferResponse offer : offers) {
                addReward(rewardsLayout, offer.getTitle(), offer.getShortDescription());
            }
        }
        List<DistributedMessageResponse> messages = application.getMessageList();
        if (messages != null) {
            for (DistributedMessageResponse message : messages) {
                addReward(rewardsLayout, message.getTitle(), message.getShortDescription());
            }
        }

        Button doneButton = (Button) findViewById(R.id.check_in_result_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addReward(LinearLayout rewardsLayout, String title, String description) {
        // Inflated against the layout without attaching, so the row gets its layout params and
        // addView attaches it once.
        View row = LayoutInflater.from(this).inflate(R.layout.check_in_result_reward_row, rewardsLayout, false);
        TextView titleTextView = (TextView) row.findViewById(R.id.check_in_result_reward_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        titleTextView.setText(title);
        TextView descriptionTextView = (TextView) row.findViewById(R.id.check_in_result_reward_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), descriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        descriptionTextView.setText(description);
        // An empty description hides its view, leaving only the title in the row.
        descriptionTextView.setVisibility(CommonUtils.isStringEmpty(description) ? View.GONE : View.VISIBLE);
        rewardsLayout.addView(row);
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
