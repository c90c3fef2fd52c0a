/*
 * Shows one product from the extras the launching screen sends and, where asked, makes the user
 * authenticate before the product is used. onCreate styles the views, fills the title and both
 * descriptions, and loads one image, trying the medium list and then the small list. If the extras
 * ask for authentication and there is no session, onCreate starts the authentication screen for a
 * result. onActivityResult closes this screen when that result is not RESULT_OK. Every close goes
 * through the overridden finish, which adds the back transition.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * ProductActionActivity
 * <p/>
 * The screen a product's action button opens (BrandProperties.getProductActionActivityClass):
 * the product's title, descriptions and first image from the extras that ProductDetailActivity
 * sends. When "AUTHENTICATION_KEY" asks for a sign-in ("SIGN_IN") or sign-up ("SIGN_UP") and
 * there is no session, AuthenticationActivity comes first; cancelling it closes this screen too.
 */
public class ProductActionActivity extends Activity {

    /**
     * Request code that onActivityResult checks, so that results from any other request leave this
     * screen open.
     */
    private static final int REQUEST_AUTHENTICATION = 1;

    /**
     * Extra keys, as ProductDetailActivity sends them.
     */
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String SHORT_DESCRIPTION_KEY = "SHORT_DESCRIPTION_KEY";
    private static final String LONG_DESCRIPTION_KEY = "LONG_DESCRIPTION_KEY";
    private static final String MEDIUM_IMAGE_KEY = "MEDIUM_IMAGE_KEY";
    private static final String SMALL_IMAGE_KEY = "SMALL_IMAGE_KEY";
    private static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";

    /**
     * setClassName(Context, String) resolves this name inside this app's package only when the
     * intent starts, so a renamed or moved class fails at runtime with ActivityNotFoundException.
     */
    private static final String AUTHENTICATION_ACTIVITY = "com.ce.android.base.app.activity.AuthenticationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_action);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        Intent intent = getIntent();

        // One listener serves both the back and done buttons, and both go through the overridden
        // finish.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        ((ImageButton) findViewById(R.id.action_bar_back_image_button)).setOnClickListener(closeListener);
        ((Button) findViewById(R.id.product_action_done_button)).setOnClickListener(closeListener);

        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBarTitle.setText(R.string.product_detail_page_header);

        TextView titleTextView = (TextView) findViewById(R.id.product_action_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        titleTextView.setText(intent.getStringExtra(TITLE_KEY));
        TextView shortDescriptionTextView = (TextView) findViewById(R.id.product_action_short_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), shortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        shortDescriptionTextView.setText(intent.getStringExtra(SHORT_DESCRIPTION_KEY));
        TextView longDescriptionTextView = (TextView) findViewById(R.id.product_action_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), longDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        longDescriptionTextView.setText(intent.getStringExtra(LONG_DESCRIPTION_KEY));

        ImageView imageView = (ImageView) findViewById(R.id.product_action_image);
        // The small list is used only when the medium list is missing or empty.
        ArrayList<String> images = intent.getStringArrayListExtra(MEDIUM_IMAGE_KEY);
        if (images == null || images.isEmpty()) {
            images = intent.getStringArrayListExtra(SMALL_IMAGE_KEY);
        }
        // A medium list of ["", "b.png"] is not empty, so the small list is never read, and its
        // empty first entry gives the default image.
        if (images != null && !images.isEmpty() && !CommonUtils.isStringEmpty(images.get(0))) {
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(images.get(0)), imageView);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }

        String authenticationType = intent.getStringExtra(AUTHENTICATION_KEY);
        // On recreation savedInstanceState is non-null, so authentication is not started a second
        // time and its pending result still arrives in onActivityResult. Any non-null type starts
        // it, not only "SIGN_IN" or "SIGN_UP".
        if (savedInstanceState == null && authenticationType != null
                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
            // Named, not referenced: the brand class refers to this screen, so it keeps no compile
            // tie to the sign-in screens.
            Intent authenticationIntent = new Intent().setClassName(this, AUTHENTICATION_ACTIVITY);
            // The type goes on under the same key, unchanged.
            authenticationIntent.putExtra(AUTHENTICATION_KEY, authenticationType);
            startActivityForResult(authenticationIntent, REQUEST_AUTHENTICATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including RESULT_CANCELED from pressing back, closes
        // this screen, so without a session the product does not stay on screen.
        if (requestCode == REQUEST_AUTHENTICATION && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition call comes after super.finish(), so every close path gets the same back
        // animation, including the one after a cancelled authentication.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
