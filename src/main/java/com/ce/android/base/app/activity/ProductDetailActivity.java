/*
 * Shows one product's title, descriptions and image carousel from the launching intent's extras,
 * and lets the user open the brand's product action screen or share the product to Facebook or
 * Twitter. Both buttons first check the login flow: with a home-screen-first flow and no session,
 * they show an authentication dialog, and the click flags decide where that dialog's answer goes.
 * Sharing runs from the social share dialog, through a storage permission check, into postToFb or
 * postToTwitter. A successful share asks the activity-based content service for content tied to
 * the share event. The response fills the application's message and offer lists, may open the
 * check-in result screen, and always broadcasts a refresh.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Product Detail Activity is the Screen to Display the Complete
 * Product Details.
 */
public class ProductDetailActivity extends AbstractSocialShareBaseActivity implements ActivityBasedContentListener {
	private static final String TAG = ProductDetailActivity.class.getSimpleName();
	/**
	 * Intent extra keys. onCreate reads this screen's input with them, and the same keys carry the
	 * values on to the product action screen, so the sender must use exactly these strings.
	 */
	public static final String SMALL_IMAGE_KEY = "SMALL_IMAGE_KEY";
	public static final String MEDIUM_IMAGE_KEY = "MEDIUM_IMAGE_KEY";
	public static final String LONG_DESCRIPTION_KEY = "LONG_DESCRIPTION_KEY";
	public static final String SHORT_DESCRIPTION_KEY = "SHORT_DESCRIPTION_KEY";
	public static final String TITLE_KEY = "TITLE_KEY";
	public static final String ITEM_ID_KEY = "ITEM_ID_KEY";
	/**
	 * Store id is only read and forwarded when the brand uses cached catalog services.
	 */
	public static final String EXTERNAL_ID_KEY = "external_id_key";
	public static final String STORE_ID_KEY = "store_id_key";
	/**
	 * Created and bound to callbackManager in onCreate; postToFb shows it in web mode.
	 */
	ShareDialog shareDialog;

	private TextView productTitleTextView;
	private TextView productContentTextView;
	private TextView productDurationTextView;
	private ImageButton doneButton;
	private ImageButton productActionButton;
	private ImageButton shareButton;
	private ImageView defaultImage;

	private String title;
	private String shortDescription;
	private String longDescription;
	private String externalItemId;
	private String itemId;
	private String imageUrl;
	private String storeId;
	/**
	 * Static, so every instance shares these lists and each onCreate replaces them with its own
	 * extras. The image slider and all outgoing intents read them.
	 */
	private static ArrayList<String> mediumImages;
	private static ArrayList<String> smallImages;

	// Activity Based Content Service Params.
	private boolean isRequestingActivityBasedContent = false;
	/**
	 * Event name of the last content request. RETRY resends it, and the success handler uses it to
	 * tell a Twitter share from a Facebook one.
	 */
	private String requestedActivityBasedEventName = null;
	/**
	 * When null, or when a field is blank, the share text falls back to what the on-screen text
	 * views show.
	 */
	private DisplayInfo displayInfo = null;
	/**
	 * Set either in onCreate, when the service is already connected, or later in
	 * onServiceConnected. Content requests are skipped while it is null.
	 */
	private ActivityBasedContentService activityBasedContentService = null;
	/**
	 * Holds the progress dialog while one exists; null means none is open, which lets
	 * showProgressDialog create a new one.
	 */
	private ProgressDialog progressDialog = null;
	private IncentivioAplication incentivioAplication;
	//Authentication params
	public static final String AUTHENTICATION_KEY						= "AUTHENTICATION_KEY";
	public static final String AUTHENTICATION_TYPE_SIGN_IN				= "SIGN_IN";
	public static final String AUTHENTICATION_TYPE_SIGN_UP				= "SIGN_UP";
	/**
	 * True when a session existed at creation, then overwritten by the result of
	 * AuthenticationActivity.
	 */
	private boolean isUserAuthenticated = false;
	//Action Activity Params
	private boolean isProductActionBtnClicked = false;
	private boolean isShareBtnClicked = false;
	
	//for image slider
	private ViewPager mPager;
	private ImageSliderAdapter mAdapter;
	/**
	 * Static paging state. NUM_PAGES is the number of medium images; currentPage follows the page
	 * the user selects.
	 */
	private static int currentPage;
	private static int NUM_PAGES;
	
	
	//Runtime permissions
	private static final int REQUEST_EXTERNAL_STORAGE = 6970;
	/**
	 * Reacts to every custom dialog except CUSTOM_ERROR, which it leaves alone. It removes the
	 * dialog first. DISMISS forces a sign-out. RETRY resends the pending content request only
	 * while isRequestingActivityBasedContent is still true, and only the success callback clears
	 * that flag.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				CommonUtils.forceRemoveCustomDialog(getFragmentManager());
				switch (buttonEvent) {
					case DISMISS:
						Log.v(TAG, "Custom Alert Dialog dismissed.");
						CommonUtils.forceSignOut(ProductDetailActivity.this);

						break;
					case RETRY:
						Log.v(TAG, "Custom Alert Dialog retry clicked.");
						if (isRequestingActivityBasedContent) {
							getActivityBasedContent(requestedActivityBasedEventName);
						}
						break;
					default:
						break;
				}
				// Checked after the first switch, so a DISMISS from an authentication dialog has
				// already reached forceSignOut above. Here SIGN_UP and SIGN_IN pass the chosen
				// type to startActionActivity, and CANCEL only logs.
				if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION) {
					// CASE - HomeCategory LoginFlow - Authentication Request
					CommonUtils.forceRemoveCustomDialog(getFragmentManager());
					switch (buttonEvent) {
						case SIGN_UP:
							Log.v(TAG, "[Custom Alert Dialog] Sign-up clicked.");
							startActionActivity(AUTHENTICATION_TYPE_SIGN_UP);
							break;
						case SIGN_IN:
							Log.v(TAG, "[Custom Alert Dialog] Sign-in clicked.");
							startActionActivity(AUTHENTICATION_TYPE_SIGN_IN);
							break;
						case CANCEL:
							Log.v(TAG, "[Custom Alert Dialog] Cancel clicked.");

							break;
					}
				}
			}
		}
	};
	/**
	 * The service may finish connecting after onCreate has asked for it to be bound. This callback
	 * attaches the activity as the content listener at that moment. Disconnections are only
	 * logged, and the service field is left as it was.
	 */
	private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
		@Override
		public void onServiceConnected(int serviceId) {
			if (serviceId == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
				activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
				if (activityBasedContentService != null) {
					activityBasedContentService.setActivityBasedContentListener(ProductDetailActivity.this);
				}
			}
		}

		@Override
		public void onServiceDisconnected(int serviceId) {
			if (serviceId == Constants.DISTRIBUTED_MSG_SERVICE) {
				Log.v(TAG, "Distribute Message Service Disconnected.");
			}
			if (serviceId == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
				Log.v(TAG, "Activity based content Service Disconnected.");
			}
		}
	};

	//SOCIAL SHARE
	private CustomSocialShareAlertDialog.SocialShareType socialShareType = CustomSocialShareAlertDialog.SocialShareType.CANCEL;

	/**
	 * Stores the user's choice. Any choice other than CANCEL goes through the storage permission
	 * check before sharing.
	 */
	private CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = new CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener() {
		@Override
		public void onSocialShareItemClicked(CustomSocialShareAlertDialog.SocialShareType socialShareType) {
			ProductDetailActivity.this.socialShareType = socialShareType;
			switch (socialShareType) {
				case CANCEL:
					Log.v(TAG, "Social share dialog canceled.");
					break;
				default:
					//runtime permissions
					checkForExternalStoragePermissions();
					break;
			}
		}
	};

	/**
	 * On Android 6 and later, sharing proceeds at once only when both READ and WRITE storage are
	 * already granted. Otherwise it requests both and resumes in onRequestPermissionsResult. Older
	 * versions grant these at install, so sharing runs directly.
	 */
	private void checkForExternalStoragePermissions() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG, "External Storage Permissions granted.");
				processSocialShareItem(socialShareType);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
			}
		} else {
			Log.v(TAG, "Lower than Android 6.");
			processSocialShareItem(socialShareType);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			// Results come in the order requested, READ then WRITE, so both indices must be
			// GRANTED. For example, [GRANTED, DENIED] shows the toast and nothing is shared. An
			// empty array, as when the request is interrupted, also shows the toast.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG, "External Storage Permissions granted.");
				processSocialShareItem(socialShareType);
			} else {
				Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_storage_permissions_not_granted_text),
						Toast.LENGTH_LONG).show();
			}
		}
		// Called for every request code, so the base class still receives requests it made itself.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Sends the chosen network to its posting method; CANCEL only logs.
	 */
	private void processSocialShareItem(CustomSocialShareAlertDialog.SocialShareType socialShareType) {
		switch (socialShareType) {
			case FACEBOOK:
				postToFb();
				break;
			case TWITTER:
				postToTwitter();
				break;
			case CANCEL:
				Log.v(TAG, "Social share dialog canceled.");
				break;
		}
	}

	/**
	 * Runs after the user picks sign-in or sign-up in the authentication dialog. The product
	 * action branch forwards every product extra plus the chosen type. The share branch opens
	 * AuthenticationActivity for a result, which onActivityResult reads into isUserAuthenticated.
	 */
	private void startActionActivity(String authenticationType){
		// Each button click clears the other button's flag, so the last clicked button decides
		// which branch is taken.
		if(isProductActionBtnClicked){
			Intent intent = new Intent(getApplicationContext(),IncentivioAplication.getIncentivioAplicationInstance().getBrand().getProductActionActivityClass());
			intent.putExtra(TITLE_KEY, title);
			intent.putExtra(LONG_DESCRIPTION_KEY, longDescription);
			intent.putExtra(SHORT_DESCRIPTION_KEY, shortDescription);
			intent.putExtra(EXTERNAL_ID_KEY, externalItemId);
			intent.putExtra(ITEM_ID_KEY, itemId);
			intent.putExtra(MEDIUM_IMAGE_KEY, mediumImages);
			intent.putExtra(SMALL_IMAGE_KEY, smallImages);
			//authentication
			intent.putExtra(AUTHENTICATION_KEY, authenticationType);
			if(IncentivioAplication.getIncentivioAplicationInstance()
					.getBrand().isApplicationUseCachedCatalogServices()){
				intent.putExtra(STORE_ID_KEY, storeId);
			}
			startActivity(intent );
		}
		
		else if(isShareBtnClicked){
			Intent intent = new Intent(this, AuthenticationActivity.class);
			intent.putExtra(AUTHENTICATION_KEY, authenticationType);
			// onActivityResult does not check the request code, so 1 is not compared anywhere in
			// the code shown.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details);
		incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
		setTitle(getString(R.string.product_detail_page_header));
		
		// Replace the system "up" icon with the back button selector
		int id = Resources.getSystem().getIdentifier("up", "id", "android");

		if(id > 0) {
		    ImageView homeIcon = (ImageView)findViewById(id);
		    if (homeIcon != null) {
		        homeIcon.setImageResource(R.drawable.selector_back_button);
		    }
		}
		
		if(incentivioAplication.getAuthenticationSession()!=null){
			isUserAuthenticated = true;
		}
		
		//Get the content passed from the Intent
		Bundle extras = getIntent().getExtras();
		//The key argument here must match that used in the other activity
		title = extras.getString(TITLE_KEY);
		shortDescription = extras.getString(SHORT_DESCRIPTION_KEY);
		longDescription = extras.getString(LONG_DESCRIPTION_KEY);
		externalItemId = extras.getString(EXTERNAL_ID_KEY);
		itemId = extras.getString(ITEM_ID_KEY);
		mediumImages = extras.getStringArrayList(MEDIUM_IMAGE_KEY);
		smallImages = extras.getStringArrayList(SMALL_IMAGE_KEY);
		// Read under the same brand condition that later decides whether STORE_ID_KEY is
		// forwarded.
		if(IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().isApplicationUseCachedCatalogServices()){
			storeId = extras.getString(STORE_ID_KEY);
		}
		//View Texts
		productTitleTextView = (TextView) findViewById(R.id.product_title);
		productTitleTextView.setText(title);
		productContentTextView = (TextView) findViewById(R.id.product_detail);
		productContentTextView.setText(shortDescription);
		productDurationTextView = (TextView) findViewById(R.id.product_duration);
		productDurationTextView.setText(longDescription);

		//Done button
		doneButton = (ImageButton) findViewById(R.id.product_detail_done_button);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//Product action button
		productActionButton = (ImageButton) findViewById(R.id.product_action_button);
		productActionButton.setVisibility(View.VISIBLE);
		// Gate: with the HOME_SCREEN_FIRST login flow and no session, the authentication dialog is
		// shown and the flags route its answer. In every other case the product action screen
		// opens at once with the current extras.
		productActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//AUTHENTICATION
				isProductActionBtnClicked=true;
				isShareBtnClicked = false;
				if(incentivioAplication.getBrand().getLoginFlow() ==  IBrandProperties.LoginFlow.HOME_SCREEN_FIRST
						&& incentivioAplication.getAuthenticationSession()==null){
					Log.v(TAG,"No active session. please login. loading dialog with login options...");
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
				}
				else{
					Intent intent = new Intent(getApplicationContext(),IncentivioAplication.getIncentivioAplicationInstance().getBrand().getProductActionActivityClass());
					intent.putExtra(TITLE_KEY, title);
					intent.putExtra(LONG_DESCRIPTION_KEY, longDescription);
					intent.putExtra(SHORT_DESCRIPTION_KEY, shortDescription);
					intent.putExtra(ITEM_ID_KEY, itemId);
					intent.putExtra(EXTERNAL_ID_KEY, externalItemId);
					intent.putExtra(MEDIUM_IMAGE_KEY, mediumImages);
					intent.putExtra(SMALL_IMAGE_KEY, smallImages);

					//Authentication
					intent.putExtra(AUTHENTICATION_KEY, smallImages);

					if(IncentivioAplication.getIncentivioAplicationInstance()
							.getBrand().isApplicationUseCachedCatalogServices()){
						intent.putExtra(STORE_ID_KEY, storeId);
					}
					startActivity(intent );
				}
			}
		});

		// Must exist before registerCallback. A success reported to this callback counts as a
		// Facebook share and starts the "product_share:fb" content request through
		// onSocialMediaResponse.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, 
				new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.SUCCESS);
				Toast.makeText(ProductDetailActivity.this, getString(R.string.toast_publish_to_facebook_success_message), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException error) {

			}
		});

		//Share button
		shareButton = (ImageButton) findViewById(R.id.product_detail_share_button);
		shareButton.setVisibility(View.VISIBLE);
		// Same login gate as the action button. When no sign-in is needed, it opens the social
		// share dialog, whose listener continues the flow.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//AUTHENTICATION
				isShareBtnClicked = true;
				isProductActionBtnClicked = false;
				if(incentivioAplication.getBrand().getLoginFlow() ==  IBrandProperties.LoginFlow.HOME_SCREEN_FIRST
						&& incentivioAplication.getAuthenticationSession()==null){
					Log.v(TAG,"No active session. please login. loading dialog with login options...");
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
				}
				else{
					displaySocialShareDialog(customSocialShareAlertDialogListener);
				}
			}
		});

		//Assign view styles
		CommonUtils.setTextViewStyle(getApplicationContext(), productTitleTextView, TextViewUtils.TextViewTypes.TITLE);
		CommonUtils.setTextViewStyle(getApplicationContext(), productContentTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getApplicationContext(), productDurationTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

		// Show the Up button in the action bar.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.transparent_back_button);
		}
		CommonUtils.centerActionBarTitle(this);

		// Above API 18, the home icon and logo are hidden, leaving only the centred title and the
		// Up affordance.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
		
		//for image slider
		FrameLayout sliderLayout = (FrameLayout) findViewById(R.id.image_slider_layout);
		//set the defaultImage
		defaultImage = (ImageView)findViewById(R.id.default_image);
		
		// Null and empty image lists are treated alike: the default image is shown and the slider
		// is never initialised, so mPager and mAdapter stay null.
		if(mediumImages!=null
				&& mediumImages.size()>0){
			defaultImage.setVisibility(View.GONE);
			sliderLayout.setVisibility(View.VISIBLE);
			//call the method to initialize the viewpager and images
			initImageSlider();
		}
		else{
			defaultImage.setVisibility(View.VISIBLE);
			sliderLayout.setVisibility(View.GONE);
		}
		
		//Activity Based Service 
		ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
		if(ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()){
			activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
			if(activityBasedContentService!=null){
				activityBasedContentService.setActivityBasedContentListener(ProductDetailActivity.this);
			}
		}
		else{
			IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			isUserAuthenticated = data.getBooleanExtra("Authentication", false);
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "OnResume Product Detail Activity.");
	}

	private void showProgressDialog() {
		// Creates and shows a dialog only when none exists, so repeated calls while a request is
		// pending open nothing new. Because it is not cancelable, the user waits for a callback
		// that calls stopProgressDialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		try {
			// The field is cleared only after a dismiss, and exceptions from dismiss, such as a
			// window that is already gone, are only logged.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception Occurred::" + e.getMessage());
		}
	}

	/**
	 * Builds the share text from displayInfo when its fields are set, otherwise from the title and
	 * short description views. For example, the title "Latte" and short description "Hot" from
	 * displayInfo give a ShareBody of "Latte\n\nHot ", since both the title and the joiner add a
	 * newline. The brand URL is the shared link.
	 */
	private void postToFb() {
		String ShareTitle; // Title
		String contentDesc; // Description
		String ShareBody; // Title + Description combined
		String contentURL = getTheBrandURL();
		// Check if we have a valid display info
		if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().equalsIgnoreCase("")) {
			ShareTitle = displayInfo.getTitle() + "\n";
		} else {
			ShareTitle = productTitleTextView.getText().toString(); // Use default data
		}
		// Use display info short desc or default short desc
		if (displayInfo != null && displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equalsIgnoreCase("")) {
			contentDesc = displayInfo.getShortDescription() + " ";
			ShareBody = ShareTitle + "\n" + contentDesc;
		} else {
			contentDesc = productContentTextView.getText().toString() + " ";
			ShareBody = ShareTitle + "\n" + contentDesc;
		}

		// When the slider has a current image, its generated URI is stored in imageUrl. The link
		// content shown is the same in both branches: the brand URL, with ShareBody as the quote.
		// Nothing is shown if ShareDialog.canShow is false.
		if(mAdapter!=null && mPager!=null 
				&& mAdapter.getCurrentImage(mPager.getCurrentItem())!=null){
			imageUrl = CommonUtils.generateImageUri(mAdapter.getCurrentImage(mPager.getCurrentItem()));
						
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(contentURL))
				.setQuote(ShareBody)
				.build();
				shareDialog.show(linkContent, ShareDialog.Mode.WEB);
			}
		}
		
		else{
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(contentURL))
				.setQuote(ShareBody)
				.build();
				shareDialog.show(linkContent, ShareDialog.Mode.WEB);
			}
		}
	}
	
	/**
	 * Tries image sources in order: the adapter's stored bitmap URI, then the current slider image
	 * loaded asynchronously, then the default image view. Each path calls publishToTwitter with
	 * the title plus a trailing space and the brand URL.
	 */
	private void postToTwitter(){
		
		String ShareTitle; // Title
		
		String contentURL = getTheBrandURL();
		Uri bmpUri = null;
		// Check if we have a valid display info
		if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().equalsIgnoreCase("")) {
			ShareTitle = displayInfo.getTitle() + " ";
		} else {
			ShareTitle = productTitleTextView.getText().toString() + " "; // Use default data
		}
		
		if(mAdapter!=null && mAdapter.getBmpUri()!=null){
			bmpUri = mAdapter.getBmpUri();
		}
		
		if(bmpUri!=null){
			try {
				publishToTwitter(
						incentivioAplication.getBrand().getTwitterConsumerKey(),
						incentivioAplication.getBrand()
								.getTwitterConsumerSecret(),
								ShareTitle, bmpUri, contentURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.v(TAG,"Exception Occurred: " + e.getMessage());
				Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
		else{
		
			// The loading path shows the progress dialog and closes it in both outcomes. On
			// success the loaded bitmap is turned into a local URI; on failure the default image
			// is used instead. ShareTitle is copied into a final local so the anonymous listener
			// can read it.
			if(mAdapter!=null && mPager!=null 
					&& mAdapter.getCurrentImage(mPager.getCurrentItem())!=null){
				showProgressDialog();
				final String ShareTitleLoc = ShareTitle;// do a local copy as we have to do it inside onLoadingComplete
				ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(mAdapter.getCurrentImage(mPager.getCurrentItem())),
						new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						Uri bmpUri = CommonUtils.getLocalBitmapUri(loadedImage);
						stopProgressDialog();
						try {
							publishToTwitter(
									incentivioAplication.getBrand().getTwitterConsumerKey(),
									incentivioAplication.getBrand().getTwitterConsumerSecret(),
									ShareTitleLoc, bmpUri, contentURL);

						} catch (MalformedURLException e) {
							e.printStackTrace();
							Log.v(TAG,"Exception Occurred: " + e.getMessage());
							Toast.makeText(ProductDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						stopProgressDialog();
						try {
							publishToTwitter(
									incentivioAplication.getBrand().getTwitterConsumerKey(),
									incentivioAplication.getBrand().getTwitterConsumerSecret(),
									ShareTitleLoc, CommonUtils.getLocalBitmapUri(defaultImage), contentURL);

						} catch (MalformedURLException e) {
							e.printStackTrace();
							Log.v(TAG,"Exception Occurred: " + e.getMessage());
							Toast.makeText(ProductDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});

			}

			else{
				// No slider image is available, so the default image view supplies the picture.
				try {
					publishToTwitter(
							incentivioAplication.getBrand().getTwitterConsumerKey(),
							incentivioAplication.getBrand()
							.getTwitterConsumerSecret(),
							ShareTitle, CommonUtils.getLocalBitmapUri(defaultImage), contentURL);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.v(TAG,"Exception Occurred: " + e.getMessage());
					Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Uses the brand URL when both the brand and its URL are non-null; otherwise it returns the
	 * fixed fallback URL below.
	 */
	private String getTheBrandURL() {
		// Check if this app has brand URL defined.
		if (IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand() != null
				&& IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().getBrandUrl() != null) {
			return IncentivioAplication.getIncentivioAplicationInstance()
					.getBrand().getBrandUrl();
		} else {
			// Default URL
			return "http://www.default-brand.example";
		}
	}

	private void getActivityBasedContent(final String eventName) {
		// The flags are set before the connectivity check, so RETRY on the NO_INTERNET dialog
		// resends the same event. When no location is known, the application's default location is
		// used for the request coordinates.
		isRequestingActivityBasedContent = true;
		requestedActivityBasedEventName = eventName;
		if (CommonUtils.isConnectionAvailable(this)) {
			Location lastLocation = LocationUtil.getInstance().getLastKnownLocation();
			if (lastLocation == null) {
				lastLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
			}
			try {
				if (activityBasedContentService != null) {
					ArrayList<String> itemList = new ArrayList<String>();
					// For itemId "42" and event "product_share:fb", the parameter map becomes
					// {"product_share:fb": ["PRO:42"]}.
					itemList.add("PRO:" + itemId);
					HashMap<String, ArrayList<String>> parameters = new HashMap<String, ArrayList<String>>();
					parameters.put(eventName, itemList);
					ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(
							IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), String.valueOf(lastLocation.getLatitude()),
							String.valueOf(lastLocation.getLongitude()), CommonUtils.getCurrentDateTime(), parameters);
					activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
					// Shown only after the request is issued, and closed by the success or error
					// callback. With no service, nothing is sent and no dialog appears.
					showProgressDialog();
				}
			} catch (IncentivioException e) {
				// On this exception, the trace is printed but no dialog or toast is shown, and the
				// pending flag stays set.
				e.printStackTrace();
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
					null);
		}
	}

	@Override
	public void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState) {
		Log.v(TAG, "[onSocialMediaResponse] Received Social Media response:Type::" + socialMediaType + " ::State::" + socialMediaResponseState);
		switch (socialMediaType) {
		case FB:
			if (socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
				getActivityBasedContent("product_share:fb");
			}
			break;
		case TWITTER:
			if (socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
				getActivityBasedContent("product_share:tw");
			}
			break;
		}
	}

	@Override
	public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse) {
		stopProgressDialog();
		isRequestingActivityBasedContent = false;
		incentivioAplication.setMessageList(activityBasedContentResponse.getMessageList().getMessages());
		incentivioAplication.setOfferList(activityBasedContentResponse.getOfferList().getOffers());
		if (!incentivioAplication.getMessageList().isEmpty() || !incentivioAplication.getOfferList().isEmpty()) {
			Intent productIntent = new Intent(ProductDetailActivity.this, CheckInResultActivity.class);
			productIntent.putExtra("cameFrom", "product");
			productIntent.putExtra("postId", itemId);
			// Only the exact event "product_share:tw" is labelled "Twitter"; every other event
			// name, including "product_share:fb", becomes "Facebook".
			productIntent.putExtra("socialMediaName", "product_share:tw".equals(requestedActivityBasedEventName) ? "Twitter" : "Facebook");
			startActivity(productIntent);
		}
		broadcastToRefreshMessageFragment();
	}

	@Override
	public void onActivityBasedContentServiceError(IncentivioException incentivioException) {
		// Display Error Message to User.
		stopProgressDialog();
		Log.d(TAG, "Check in result loading failed");
		// Compared ignoring case: "invalid_token" or "unauthorized" ends in sign-in. A null
		// description, or any other text, shows the generic error dialog, whose RETRY resends the
		// pending request.
		if (incentivioException.getErrorDescription() != null && (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token")
				|| incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
			goToSignInActivity();
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
					null);
		}
	}

	private void goToSignInActivity() {
		// Sends a local "open_sign_in" broadcast for a receiver elsewhere in the app, then closes
		// this screen.
		Intent intentResult = new Intent().setAction("open_sign_in");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
		finish();
	}

	private void broadcastToRefreshMessageFragment() {
		// The action string must match the message list screen's intent filter exactly, or the
		// refresh is never received.
		Intent intentReload = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentReload);
	}
	
	/**
	 * Requires a non-null, non-empty mediumImages list; onCreate checks this before calling it.
	 */
	private void initImageSlider() {
		mPager = (ViewPager) findViewById(R.id.pager);
		 
    	mAdapter = new ImageSliderAdapter(this, mediumImages);
    	mPager.setAdapter(mAdapter);
            	
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
 
        final float density = getResources().getDisplayMetrics().density;
 		// Five density-independent pixels, so at density 2.0 the radius is 10 pixels.
 		indicator.setRadius(5 * density);
 		
 		NUM_PAGES = mediumImages.size();
 
        // Page advance runnable; it is never scheduled
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
                
        int count = NUM_PAGES;
        
        // With a single image, the indicator is hidden and never bound to the pager.
        if(count == 1){
        	indicator.setVisibility(View.GONE);
        }
        
        else{
        	indicator.setVisibility(View.VISIBLE);
        	indicator.setViewPager(mPager);
        }
 
        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
 
            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }
 
            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
    }

	/**
	 * This shows a transaction animation to activity when launched.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Every launch from this screen, including those from the click handlers,
		// startActionActivity and the success callback, passes through here and gets the up
		// transition.
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	/**
	 * This shows a transaction animation to activity when launched.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Used by the share branch of startActionActivity to open AuthenticationActivity with the
		// same transition.
		CommonUtils.makeScreenUpTransitionAnimation(this);

	}

	/**
	 * This shows a transaction animation to activity when closed.
	 */
	@Override
	public void finish() {
		// Back press, Up, any menu item and goToSignInActivity all call finish, so every way of
		// leaving this screen plays the back transition.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

}
