/*
 * Lets the user pick a card type and returns the choice to the caller through setResult. Visa,
 * Mastercard and the other-cards button end the screen at once with RESULT_OK and no extras. Amex
 * instead reveals a zip code field and a Next button; Next returns RESULT_OK with the entered
 * postal code under POSTAL_CODE_KEY, but only once the field is non-empty. The action-bar back
 * button finishes without setting a result, so the caller receives the platform default of
 * RESULT_CANCELED.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CardTypeSelectionActivity extends CustomActionBarActivity implements View.OnClickListener {

    /**
     * Extra key for the postal code; it is present in the result only after the Amex path.
     */
    public static final String POSTAL_CODE_KEY = "postal_code";

    /**
     * These three views form the zip code section, shown or hidden together by
     * setZipCodeSectionVisibility.
     */
    private Button nextButton;
    private TextView zipCodeCaptionTextView;
    private EditText zipCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_type_selection);

        CommonUtils.setupSurface(findViewById(R.id.parent_view), this);

        // Called after setContentView because it looks up the custom action-bar views in this
        // layout.
        initActionBar();

        ((ImageButton) findViewById(R.id.visa_card_selection)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.master_card_selection)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.amex_card_selection)).setOnClickListener(this);
        Button otherCardsButton = (Button) findViewById(R.id.other_cards_button);
        otherCardsButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(this, otherCardsButton, TextViewUtils.TextViewTypes.BUTTON);

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(this, nextButton, TextViewUtils.TextViewTypes.BUTTON);

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, title, TextViewUtils.TextViewTypes.ACTION_BAR);

        title = (TextView) findViewById(R.id.select_card_title);
        CommonUtils.setTextViewStyle(this, title, TextViewUtils.TextViewTypes.TITLE);

        zipCodeCaptionTextView = (TextView) findViewById(R.id.zip_code_caption);
        CommonUtils.setTextViewStyle(this, zipCodeCaptionTextView, TextViewUtils.TextViewTypes.TITLE);

        zipCodeEditText = (EditText) findViewById(R.id.zip_code);
        CommonUtils.setTextViewStyle(this, zipCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
    }

    private void initActionBar() {
        // hide default action bar
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        // setting custom action bar title
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);

        // setting back button action
        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These card types need no postal code, so an empty result intent is returned.
        if(id == R.id.visa_card_selection ||
                id == R.id.master_card_selection ||
                id == R.id.other_cards_button) {
            setZipCodeSectionVisibility(false);
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (id == R.id.amex_card_selection) {
            // Stays on the screen; the result is set only when Next passes validation.
            setZipCodeSectionVisibility(true);
        } else if (id == R.id.next_button) {
            if(validateZipCode()) {
                Intent intent = new Intent();
                // The entered text is sent as typed, without trimming.
                intent.putExtra(POSTAL_CODE_KEY, zipCodeEditText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Only null or empty text fails, so a value of spaces passes; on failure the error is shown on
     * the field and the screen stays open.
     */
    private boolean validateZipCode() {
        if(zipCodeEditText.getText() == null || zipCodeEditText.getText().toString().isEmpty()) {
            zipCodeEditText.setError("Please enter valid zip code");
            return false;
        }
        return true;
    }

    private void setZipCodeSectionVisibility(boolean visibility) {
        if(visibility) {
            zipCodeEditText.setVisibility(View.VISIBLE);
            zipCodeCaptionTextView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            zipCodeEditText.setVisibility(View.GONE);
            zipCodeCaptionTextView.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }
}
