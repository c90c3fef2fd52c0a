/*
 * Shows the gift card confirmation screen, choosing the card-theme layout when the brand theme is
 * named CARD. The is_from_wallet extra decides how it closes: from the wallet, finish reports
 * RESULT_OK to the caller; otherwise Done first opens GiftCardViewActivity for the default gift
 * card. Back, the bar's back button and Done all end in finish, which also plays the back
 * animation.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * {@link android.app.Activity} used to display the gift card confirmation screen.
 */

public class GiftCardConfirmationActivity extends CustomActionBarActivity {
    /**
     * Read once in onCreate and false when the extra is missing; it controls both the Done target
     * and the result.
     */
    private boolean isFromWallet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is compared by enum constant name, ignoring case.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            setContentView(R.layout.activity_gift_card_confirmation_card);
        } else {
            setContentView(R.layout.activity_gift_card_confirmation);
        }

        isFromWallet = getIntent().getBooleanExtra("is_from_wallet", false);

        // Must run after setContentView, since it looks up views in whichever layout was chosen.
        initActionBar();

        TextView paragraphHeaderTextViewOne = findViewById(R.id.tv_label_top);
        CommonUtils.setTextViewStyle(getApplicationContext(), paragraphHeaderTextViewOne, TextViewUtils.TextViewTypes.LABELS);

        TextView paragraphHeaderTextViewTwo = findViewById(R.id.tv_label_bottom);
        CommonUtils.setTextViewStyle(getApplicationContext(), paragraphHeaderTextViewTwo, TextViewUtils.TextViewTypes.LABELS);

        Button doneButton = findViewById(R.id.confirmation_done_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A wallet launch returns straight to its caller instead of opening the gift card
                // view.
                if(!isFromWallet) {
                    Intent intent = new Intent(GiftCardConfirmationActivity.this, GiftCardViewActivity.class);
                    intent.putExtra("is_default_gift_card", true);
                    startActivity(intent);
                }
                finish();
            }
        });

    }

    /**
     * Initialize the action bar
     */
    private void initActionBar(){

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        TextView actionBarTitle = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBarTitle.setText(R.string.gift_card_confirmation_header);
        // Upper case wins when both options are enabled; upper case only changes how the text is
        // displayed, while lower case rewrites the stored text.
        if(CommonUtils.isGiftCardUpperCaseEnabled()){
            actionBarTitle.setAllCaps(true);
        } else if(CommonUtils.isGiftCardLowerCaseEnabled()){
            actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
        }
        ImageButton actionBarBackImageButton = findViewById(R.id.action_bar_back_image_button);
        actionBarBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Skips the default handling so that Back also goes through the result and animation in
        // finish.
        finish();
    }

    @Override
    public void finish() {
        // The result is set before super.finish so that it reaches the caller; non-wallet launches
        // leave the default result.
        if(isFromWallet) {
            setResult(RESULT_OK);
        }
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // The GiftCardViewActivity launch from Done gets the screen-up animation here.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }
}
