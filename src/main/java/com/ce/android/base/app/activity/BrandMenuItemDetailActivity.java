/*
 * Shows the details of one menu item passed in through the launching intent: its title,
 * descriptions, price and a swipeable set of medium images. onCreate picks a layout by the app
 * theme, binds every view into fields, then calls setItemDetails, which fills those fields and
 * calls initializeImageSlider only when the item has images. Every exit goes through the
 * overridden finish, so the back-transition animation runs on each close: the back button, system
 * back, and the close button that returns to MainActivity.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.List;

/**
 * An activity used for brand menu item details
 *
 */
public class BrandMenuItemDetailActivity extends Activity {
	/**
	 * Shown until two seconds after the image slider is set up; only initializeImageSlider
	 * schedules hiding it.
	 */
	private LinearLayout loadingLinearLayout;
	private TextView itemShortDescriptionTextView;
	private TextView itemLongDescriptionTextView;
	private TextView itemPriceTextView;
	private TextView itemTitleTextView;
	private RelativeLayout defaultImage;
	private RelativeLayout imageSliderLayout;
	private ViewPager imageSliderViewPager;
	private CirclePageIndicator imageSliderCirclePageIndicator;
	private ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // The theme enum's name is compared case-insensitively with "CARD"; any other theme falls
	    // back to the standard layout, so both layouts must define every view id looked up below.
	    if ("CARD".equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name())) {
			setContentView(R.layout.view_item_layout_card);

		} else {
			setContentView(R.layout.view_item_layout);
		}
	    
	    ActionBar actionBar = getActionBar();
	    if(actionBar != null) {
	    	actionBar.hide();
	    }
	    Intent intent = getIntent();
	    // May be null when the extra is missing; setItemDetails then leaves every view with its
	    // layout defaults.
	    final Item selectedItem = intent.getParcelableExtra("intent_extra_store_selected_group_item");

	    itemTitleTextView = (TextView) findViewById(R.id.item_title);
	    CommonUtils.setTextViewStyle(getApplicationContext(), itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);
		ImageButton backButton = (ImageButton) findViewById(R.id.view_item_dialog_back_button);
		backButton.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.view_item_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v)
			{
				// Unlike the back button, this leaves the whole screen stack and returns to
				// MainActivity.
				backToHome();
			}
		});
	    
	    itemLongDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
	    CommonUtils.setTextViewStyle(getApplicationContext(), itemLongDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
	    itemShortDescriptionTextView = (TextView) findViewById(R.id.item_short_description);
	    CommonUtils.setTextViewStyle(getApplicationContext(), itemShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
	    itemPriceTextView = (TextView) findViewById(R.id.item_price);
	    CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
	    imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
		imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
		scrollView = (ScrollView) findViewById(R.id.add_order_scroll);
		loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);
		defaultImage = (RelativeLayout) findViewById(R.id.item_detail_default_image);
		imageSliderLayout = (RelativeLayout) findViewById(R.id.item_detail_image_slider_layout);

		// Runs after every field is bound, because setItemDetails and initializeImageSlider write
		// to those views.
		setItemDetails(selectedItem);
		CommonUtils.setupSurface((LinearLayout) findViewById(R.id.view_item_layout_main), this);
	}

	/**
	 * To set Item Detail data to image, title, description and price
	 * @param selectedItem selected item detail
	 */
	private void setItemDetails(Item selectedItem) {

		if(selectedItem != null) {

			// Only the first DisplayInfo entry is used; with no usable entry the title,
			// descriptions and images keep their layout defaults, but the price is still set.
			if (selectedItem.getDisplayInfo() != null && selectedItem.getDisplayInfo().size() > 0
					&& selectedItem.getDisplayInfo().get(0) != null) {

				DisplayInfo displayInfo = selectedItem.getDisplayInfo().get(0);

				itemTitleTextView.setText(displayInfo.getTitle());


				itemShortDescriptionTextView.setText(displayInfo.getShortDescription());

				itemLongDescriptionTextView.setText(displayInfo.getLongDescription());

				// With no medium images the placeholder image is shown instead and the slider is
				// never initialised.
				if (displayInfo.getMediumImage() != null
						&& displayInfo.getMediumImage().size() > 0) {
					defaultImage.setVisibility(View.GONE);
					imageSliderLayout.setVisibility(View.VISIBLE);
					initializeImageSlider(displayInfo.getMediumImage());
				} else {
					defaultImage.setVisibility(View.VISIBLE);
					imageSliderLayout.setVisibility(View.GONE);
				}
			}
			// Prices of zero or below keep this default text.
			String price = "$0.00";
			if(selectedItem.getPrice() > 0)
			{
				double amountValue = selectedItem.getPrice();
				// The stored price is divided by 1000 and shown with two decimals, e.g. 4500
				// becomes 4.5 and then "$4.50".
				amountValue = amountValue/1000;//Calculate amount
				price = "$"+new DecimalFormat("#0.00").format(amountValue);
			}
			itemPriceTextView.setText(price);
			
			// Let the scroll view take focus before its children.
			scrollView.setFocusableInTouchMode(true);
			scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		}
	}

	/**
	 * To set image from medium image array to slide
	 * @param mediumImageArray medium image array
	 */
	private void initializeImageSlider(List<String> mediumImageArray) {
		
		// Called only with a non-empty list, checked in setItemDetails.
		ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, mediumImageArray);
		imageSliderViewPager.setAdapter(imageSliderAdapter);
		
		// Converts the 5 dp radius to pixels, e.g. density 2.0 gives a 10 px radius.
		final float density = getResources().getDisplayMetrics().density;
        //Circle Indicator setup
        imageSliderCirclePageIndicator.setRadius(5 * density);
		
		// A single image needs no page dots, so the indicator is hidden and never attached to the
		// pager.
		if (mediumImageArray.size() == 1) {
			imageSliderCirclePageIndicator.setVisibility(View.GONE);
		} else {
			imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
			imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
		}

		Handler handler = new Handler();

		Runnable delayedTask = new Runnable() {
			@Override
			public void run() {
				loadingLinearLayout.setVisibility(View.GONE);
			}
		};
		// Hides the loading overlay after a fixed 2000 ms on the main thread, whether or not the
		// images have finished loading.
		handler.postDelayed(delayedTask, 2000);
    }
	
	@Override
	public void onBackPressed() {
		// Routes system back through finish so the custom transition animation also runs here.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the back-transition animation replaces the default exit
		// animation.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
	
	private void backToHome() {
		Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity and SINGLE_TOP reuses
        // that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
	}
}
