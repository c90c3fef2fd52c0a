/*
 * Shows a loyalty punch card by fetching the confirmed point balance from the SDK point service
 * and drawing it as a ten-slot grid with earned slots marked. The listener is registered in
 * onCreate and cleared on detach, and a fetch runs on every resume, swipe refresh or dialog retry.
 * The flag isPointBalanceLoaded is shared by makeUIShowHide and the retry dialog listener, so a
 * retry is ignored while a request is in flight. A success callback builds the grid, and an error
 * callback either requests the sign-in screen or shows an alert. A scroll listener shows a
 * bouncing indicator while slots remain out of view, and tapping the indicator jumps to the last
 * slot.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.CustomLoyaltyPunchAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;

public class CustomLoyaltyPunchFragment extends BaseFragment implements View.OnClickListener, PointBalanceListener, SwipeRefreshLayout.OnRefreshListener
{
	private static final String TAG = "CustomLoyaltyPunchFragment";

	private PointService pointService;

	private RecyclerView punchGrid;

	private Button memberCardButton;
	private ImageView pointsImageView;
	private ImageView punchScreenExtraImage;
	private ImageView scrollIndicator;
	private TextView pointDescriptionText;

	private TextView punchScreenBuyText;
	private TextView customPunchAmount;
	private TextView punchScreenBuySubText;
	private TextView punchScreenFreeAmountText;
	private TextView punchScreenTitleSubText;
	private SwipeRefreshLayout swipeLayout;
	
	private GridLayoutManager mLayoutManager;
	
	private int punchConstant;

	private int [] punchCountData;
	/**
	 * Starts true so the first retry or refresh is allowed before any request has been made.
	 */
	private boolean isPointBalanceLoaded = true;
			
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		pointService = ServiceConnectionsHolder.getInstance()
				.getPointService();
		if (pointService != null)
		{
			// Registered early so a balance result can reach this fragment even before the view is
			// built.
			pointService.setPointBalanceListener(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		onRefresh();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (pointService != null)
		{
			// Cleared so callbacks stop reaching a fragment that is no longer attached to an
			// activity.
			pointService.setPointBalanceListener(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = null;
		
		String appTheme = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
		// The theme enum name is compared case-insensitively, so any theme other than CARD gets
		// the default punch layout.
		if (appTheme.equalsIgnoreCase("CARD"))
		{
			view = inflater.inflate(R.layout.custom_loyalty_punch_card, container, false);
		}
		else
		{
			view = inflater.inflate(R.layout.custom_loyalty_punch, container, false);
		}

		punchConstant = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyPunchConstant();
		
		scrollIndicator = (ImageView)view.findViewById(R.id.iv_scroll_indicator);
		scrollIndicator.setOnClickListener(this);
		
		memberCardButton = (Button) view.findViewById(R.id.memberCard_button);
		memberCardButton.setOnClickListener(this);
		CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);

		/* Logic to setting up 5 * 2 GridView */
		punchGrid = ((RecyclerView) view.findViewById(R.id.rv_punch));
		mLayoutManager = new GridLayoutManager(getActivity(), 5);
		punchGrid.setLayoutManager(mLayoutManager);
		punchGrid.setHasFixedSize(true);
		// Every scroll re-checks whether the last slots are on screen and toggles the indicator.
		punchGrid.setOnScrollListener(mScrollListener);
		pointDescriptionText = (TextView) view.findViewById(R.id.points_description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		/** Buy Text **/
		punchScreenBuyText = (TextView) view.findViewById(R.id.buy_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenBuyText, TextViewUtils.TextViewTypes.TITLE);

		customPunchAmount = (TextView) view.findViewById(R.id.customPunchAmount);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPunchAmount, TextViewUtils.TextViewTypes.TITLE);
		
		punchScreenBuySubText = (TextView) view.findViewById(R.id.buy_sub_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenBuySubText, TextViewUtils.TextViewTypes.TITLE);

		punchScreenFreeAmountText = (TextView) view.findViewById(R.id.customPunchFreeAmount);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenFreeAmountText, TextViewUtils.TextViewTypes.TITLE);
		
		punchScreenTitleSubText = (TextView) view.findViewById(R.id.punch_scree_title_sub_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenTitleSubText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		punchScreenExtraImage = (ImageView) view.findViewById(R.id.custom_extra_img);
		/* done with punch */

		pointsImageView = (ImageView) view.findViewById(R.id.iv_punch);
		pointsImageView.setOnClickListener(this);

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.progress_black,
				R.color.progress_gray,
				R.color.progress_black,
				R.color.progress_gray);

		return view;
	}

	@Override
	public void onClick(View view)
	{
		if (view == memberCardButton)
		{
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", LoyaltyCardFragment.class.getSimpleName());
			getActivity().startActivity(intent);
		} 
		else if (view == scrollIndicator)
		{
			// Jumps to the final slot of the grid built by setUpPunchGridView, which has index 9
			// for ten slots.
			mLayoutManager.scrollToPosition(punchCountData.length - 1);
		}
	}

	RecyclerView.OnScrollListener  mScrollListener = new RecyclerView.OnScrollListener() {
	
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			scrollShowHide();
			
		}
	};

	private void scrollShowHide()
	{
		int childCount = mLayoutManager.getChildCount();
		int totalItem = mLayoutManager.getItemCount();
		int visiblePosition = mLayoutManager.findFirstVisibleItemPosition();
		
		// Everything is on screen when first visible position plus attached children reaches the
		// item count, e.g. first 0 plus 10 children against 10 items hides the indicator, while 5
		// children against 10 items shows it.
		if (visiblePosition + childCount >= totalItem)
		{
			// The visibility check keeps repeated scroll events from restarting the animation.
			if(scrollIndicator.getVisibility() == View.VISIBLE)
			{
				scrollIndicator.clearAnimation();
				scrollIndicator.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			if (scrollIndicator.getVisibility() == View.INVISIBLE)
			{
				scrollIndicator.clearAnimation();
				// Drops the indicator from 80dp above its place after a 100ms delay, bouncing over
				// one second, and fillAfter keeps it at the end position.
				TranslateAnimation animation = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, getActivity()), 0);
				animation.setStartOffset(100);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				animation.setInterpolator(new BounceInterpolator());
				scrollIndicator.startAnimation(animation);
				scrollIndicator.setVisibility(View.VISIBLE);
			}
		}
	}


	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener()
	{
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type)
		{
			// Dialogs of the CUSTOM_ERROR type never trigger a retry, and for other types only the
			// RETRY button does anything.
			if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR)
			{
				switch (event)
				{
					case RETRY:
						// A retry while a request is still pending is skipped, so two balance
						// requests are not started at once.
						if (isPointBalanceLoaded)
						{
							onRefresh();
						}
						break;
	
					default:
						break;
				}
			}
		}
	};
	
	// Method for initiating the service call - pointBalance
	private void loadPointBalance()
	{
		// check for internet connectivity
		if (CommonUtils.isConnectionAvailable(getActivity()))
		{
			// With no point service nothing is requested and the progress indicator is not shown.
			if (pointService != null)
			{
				try
				{
					// The progress spinner is shown and the grid hidden before the call, so the
					// success or error callback is what restores them.
					makeUIShowHide(true);
					// Set again here because onDetach clears it, and a reattached fragment must
					// receive the result.
					pointService.setPointBalanceListener(this);
					pointService.getPointBalance();
				}
				catch (IncentivioException e)
				{
					// A synchronous failure means no callback will arrive, so the UI is restored
					// here.
					makeUIShowHide(false);
				}
			}
		}
		else
		{
			// Offline, the NO_INTERNET dialog is shown instead, and its retry goes through the
			// same listener back into onRefresh.
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * 
	 * Method used for showing and hiding the punch grid and the refresh progress
	 * 
	 * @param showProgress
	 *            : also marks whether the point balance is loaded
	 */
	private void makeUIShowHide(boolean showProgress)
	{
		// isPointBalanceLoaded is false while a request is in flight and true before the first
		// request and once a success or error callback has come back, and the retry dialog reads it.
		if (showProgress)
		{
			punchGrid.setVisibility(View.GONE);
			swipeLayout.setRefreshing(true);
			isPointBalanceLoaded = false;
		}
		else
		{
			punchGrid.setVisibility(View.VISIBLE);
			swipeLayout.setRefreshing(false);
			isPointBalanceLoaded = true;
		}
	}

	@Override
	public void onPointBalanceServiceSuccess(PointBalanceResponse response)
	{
		if (response != null)
		{
			Log.d(TAG, "PointBalanceServiceSuccess.");
			int count = response.getConfirmedPoints();
			// The grid is built only while the hosting activity is present and not finishing; the
			// loading state is still reset below either way.
			if (getActivity() != null && !getActivity().isFinishing())
			{
				setUpPunchGridView(count);
			}
		}
		else
		{
			Log.d(TAG, "PointBalanceService response not available.");
		}
		// Runs for both a null and a non-null response so the spinner never stays on after a
		// reply.
		makeUIShowHide(false);
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException exception)
	{
		Log.d(TAG, "PointBalanceServiceError. " + exception.getErrorDescription());
		// An invalid_token or unauthorized description sends the user to sign in, and any other
		// error, including a null description, gets the generic error dialog.
		if (exception.getErrorDescription() != null && (exception.getErrorDescription().equalsIgnoreCase("invalid_token") || exception.getErrorDescription().equalsIgnoreCase("unauthorized")))
		{
			if (baseFragmentStatusListener != null)
			{
				baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
			}
		}
		else
		{
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
		// Reached on every error path so the grid reappears and retries are allowed again.
		makeUIShowHide(false);
	}

	@Override
	public void onRefresh()
	{
		loadPointBalance();
	}

	private void setUpPunchGridView(int count)
	{
		// The card always has ten slots, matching five columns by two rows, whatever the balance
		// is.
		punchCountData = new int[10];

		// punched slots are 1, the rest stay 0
		for (int i = 0; i < punchCountData.length; i++)
		{
			// A count of 3 gives 1,1,1 followed by seven 0s; a count of 10 or more fills every
			// slot, and 0 or a negative count leaves all slots empty.
			if (i < count)
			{
				punchCountData[i] = 1;
			}
		}

		// A new adapter is made on each successful load, replacing the previous grid contents.
		CustomLoyaltyPunchAdaptor adaptor = new CustomLoyaltyPunchAdaptor(this.getActivity(), punchCountData);

		punchGrid.setAdapter(adaptor);
	}
}
