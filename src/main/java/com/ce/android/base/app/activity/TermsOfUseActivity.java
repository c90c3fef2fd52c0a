/*
 * Mirrors two flags of the sign-up form into check boxes and hands them back to the caller that
 * started this screen for a result. onCreate reads the flags from the launching intent. Every way
 * out, whether the Done button, the Back key or the Up arrow, ends in sendResult, which packs both
 * flags into the result intent, sets it and finishes. The overridden finish then plays the back
 * transition, so all three exits leave the screen the same way.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;

/**
 * TermsOfUseActivity
 * <p/>
 * Shows the terms of use with the boxes of the sign-up form that belong to them: accepting the
 * terms and, when the sign-up form has it ("es_key_is_checked" given), the email subscription.
 * It always answers RESULT_OK with both boxes ("tou_key_is_checked", "es_key_is_checked"):
 * Done with the boxes as ticked here, Back or Up with the boxes as they came in.
 */
public class TermsOfUseActivity extends Activity {

    public static final String KEY_TERMS_OF_USE_CHECKED = "tou_key_is_checked";
    public static final String KEY_EMAIL_SUBSCRIBE_CHECKED = "es_key_is_checked";

    private CheckBox termsOfUseCheckBox;
    private CheckBox emailSubscribeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        setTitle(getString(R.string.title_activity_terms_of_use));
        // getActionBar() is null when the theme has no action bar; the Up arrow and its styling
        // are then skipped, and only Back or Done leave the screen.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
            CommonUtils.centerActionBarTitle(this);
        }
        CommonUtils.setupSurface(findViewById(R.id.terms_of_use_root_view), this);

        TextView termsTextView = (TextView) findViewById(R.id.terms_of_use_text);
        CommonUtils.setTextViewStyle(this, termsTextView, TextViewTypes.LONG_DESCRIPTION);

        termsOfUseCheckBox = (CheckBox) findViewById(R.id.terms_of_use_check_box);
        CommonUtils.setTextViewStyle(this, termsOfUseCheckBox, TextViewTypes.LABELS);
        termsOfUseCheckBox.setChecked(getIntent().getBooleanExtra(KEY_TERMS_OF_USE_CHECKED, false));

        emailSubscribeCheckBox = (CheckBox) findViewById(R.id.terms_of_use_email_subscribe_check_box);
        CommonUtils.setTextViewStyle(this, emailSubscribeCheckBox, TextViewTypes.LABELS);
        emailSubscribeCheckBox.setText(getString(R.string.sign_up_email_subscribe_label_caption, getString(R.string.app_name)));
        emailSubscribeCheckBox.setChecked(getIntent().getBooleanExtra(KEY_EMAIL_SUBSCRIBE_CHECKED, false));
        // Visibility follows whether the extra is present, not its value. A caller passing false
        // still sees the box. A caller leaving it out gets the box hidden, and Done then reports
        // false for it, since the line above leaves it unchecked.
        emailSubscribeCheckBox.setVisibility(getIntent().hasExtra(KEY_EMAIL_SUBSCRIBE_CHECKED) ? View.VISIBLE : View.GONE);

        Button doneButton = (Button) findViewById(R.id.terms_of_use_done_button);
        CommonUtils.setTextViewStyle(this, doneButton, TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(termsOfUseCheckBox.isChecked(), emailSubscribeCheckBox.isChecked());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it answers with the incoming flags just as Back
            // does.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the boxes of the sign-up form as they were.
     */
    @Override
    public void onBackPressed() {
        // Reads the launching intent again instead of the boxes, so anything ticked on this screen
        // is dropped; absent extras come back as false.
        sendResult(getIntent().getBooleanExtra(KEY_TERMS_OF_USE_CHECKED, false),
                getIntent().getBooleanExtra(KEY_EMAIL_SUBSCRIBE_CHECKED, false));
    }

    private void sendResult(boolean isTermsOfUseChecked, boolean isEmailSubscribeChecked) {
        Intent result = new Intent();
        result.putExtra(KEY_TERMS_OF_USE_CHECKED, isTermsOfUseChecked);
        result.putExtra(KEY_EMAIL_SUBSCRIBE_CHECKED, isEmailSubscribeChecked);
        // setResult has to come before finish for the caller to receive the result.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
