/*
 * A single-form screen for entering a code by hand. onCreate styles the code field, the caption
 * and the submit button. The button's listener is the only way onward: it hands the trimmed code
 * to a ScanProductResultFragment placed in the content frame. The form is hidden, not removed, so
 * the fragment is what stays on screen and leaving the screen always goes through finish and its
 * back transition.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ScanProductResultFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Manual entry of a code for points, for when scanning does not work: the typed code is sent as a
 * scanned one would be, and its result replaces the form. An empty code does nothing.
 */
public class ManualPointScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_point_scan);
        setTitle(R.string.manual_point_scan_title);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final View form = findViewById(R.id.manual_point_scan_form);
        final EditText codeEditText = (EditText) findViewById(R.id.manual_point_scan_code_edit_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), codeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), (TextView) findViewById(R.id.manual_point_scan_caption),
                TextViewUtils.TextViewTypes.LABELS);
        Button submitButton = (Button) findViewById(R.id.manual_point_scan_submit_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), submitButton, TextViewUtils.TextViewTypes.BUTTON);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed first, so a field holding only spaces counts as empty, and
                // the form stays as it is with nothing sent.
                String code = codeEditText.getText().toString().trim();
                if (code.isEmpty()) {
                    return;
                }
                // The keyboard is closed and the form hidden before the fragment is added, so the
                // result is not drawn under the typed field.
                CommonUtils.hideSoftKeyboard(ManualPointScanActivity.this);
                form.setVisibility(View.GONE);
                ScanProductResultFragment fragment = new ScanProductResultFragment();
                Bundle bundle = new Bundle();
                bundle.putString("checkInCode", code);
                bundle.putBoolean("request_to_load_home_fragment", false);
                fragment.setArguments(bundle);
                // replace, not add, so a result fragment already in the frame is swapped out
                // rather than stacked on top.
                getFragmentManager().beginTransaction()
                        .replace(R.id.manual_point_scan_content_frame, fragment).commit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as back, which ends in finish below and so plays the same back
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The transition is started after super.finish so that every exit (Up, back or a finish
        // call) gets it.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
