/*
 * Shows the user's loyalty balance as a punch card. It fetches the point balance from
 * PointService, turns points into punches using the brand's points-per-punch constant, and fills
 * both a count label and a grid whose cells each hold a full punch or the leftover part of one. A
 * fetch starts on every resume, on pull-to-refresh and on a RETRY from a non-custom alert dialog.
 * The service listener is set in onCreate, cleared in onDetach and set again before each request.
 * The buttons open the messages screen on its loyalty offers or open the loyalty card screen in
 * FragmentHostActivity.
 */
package com.ce.android.base.app.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.LoyaltyPunchAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click, point-balance and pull-to-refresh listener, so the service callbacks and
 * the view events all reach the shared view fields below.
 */
public class LoyaltyPunchFragment extends BaseFragment implements
        View.OnClickListener, PointBalanceListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "LoyaltyPunchFragment";
    private PointService pointService;

    private TextView pointDescriptionText;
    private ImageView pointsImageView;
    private ImageView scrollIndicator;
    private RecyclerView punchGrid;
    private SwipeRefreshLayout swipeLayout;
    private GridLayoutManager mLayoutManager;
    /**
     * One entry per grid cell: full cells hold punchConstant and a last partial cell holds the
     * remainder. Stays null until the first successful balance, and the scroll indicator uses its
     * length to find the last cell.
     */
    private int[] punchCountData;
    private TextView punchCountText;
    private TextView punchCount;
    private TextView punchCountHalf;
    private Button redeemButton, memberCardButton;
    private Button SingleRedeemButton;
    /**
     * Points needed for one punch, read from the brand in onCreateView; the punch methods guard
     * against it being zero.
     */
    private int punchConstant;
    /**
     * False only while a balance request is in flight. The RETRY handler checks it so that a new
     * request does not start on top of a running one.
     */
    private boolean isPointBalanceLoaded = true;
    private LinearLayout singleRedeemButtonLayout, redeemAndCardButtonLayout;

    /**
     * Re-runs the indicator check on every scroll event, so the arrow tracks whether the grid's
     * end is on screen.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollShowHide();
        }
    };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType dialogType) {

            // CUSTOM_ERROR dialogs are ignored, so only a RETRY from the other dialog types, such
            // as NO_INTERNET or GENERIC_ERROR, reloads the balance.
            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (event) {
                    case RETRY:
                        if (isPointBalanceLoaded) {
                            onRefresh();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service may be absent, so every later use checks for null first.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the balance is current after the user comes back from
        // redeeming or another screen.
        onRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (pointService != null) {
            // Clears the listener so that balance callbacks no longer reach a fragment that has
            // left its activity.
            pointService.setPointBalanceListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        // The CARD theme uses its own layout, and getColumnsCount subtracts the extra card margins
        // for that theme too.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.loyalty_punch_card,
                container, false);
        } else {
            view = inflater.inflate(R.layout.loyalty_punch, container, false);
        }
        // Set here, before onResume triggers the first fetch, so that the success callback sees
        // the brand's value.
        punchConstant = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getLoyaltyPunchConstant();
        scrollIndicator = (ImageView) view.findViewById(R.id.iv_scroll_indicator);
        scrollIndicator.setOnClickListener(this);
        redeemButton = (Button) view.findViewById(R.id.redeem_punch);
        redeemButton.setOnClickListener(this);
        SingleRedeemButton = (Button) view.findViewById(R.id.redeem_punch_single_button);
        SingleRedeemButton.setOnClickListener(this);
        memberCardButton = (Button) view.findViewById(R.id.memberCard_button);
        memberCardButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), redeemButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton, TextViewUtils.TextViewTypes.BUTTON);

        // Turning off redeem hides both redeem buttons; the member card button is unaffected.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRedeemButtonEnabled()) {
            SingleRedeemButton.setVisibility(View.GONE);
            redeemButton.setVisibility(View.GONE);
        }
        punchGrid = (RecyclerView) view.findViewById(R.id.rv_punch);
        // The column count comes from the screen width at view creation; see getColumnsCount.
        mLayoutManager = new GridLayoutManager(getActivity(), getColumnsCount());
        punchGrid.setLayoutManager(mLayoutManager);
        punchGrid.setOnScrollListener(mScrollListener);


        pointDescriptionText = (TextView) view.findViewById(R.id.points_description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        punchCountText = (TextView) view.findViewById(R.id.punch_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchCountText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        punchCountText.setTypeface(punchCountText.getTypeface(), Typeface.BOLD);
        punchCount = (TextView) view.findViewById(R.id.punch_count);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchCount, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        punchCount.setTypeface(punchCount.getTypeface(), Typeface.BOLD);
        punchCountHalf = (TextView) view.findViewById(R.id.punch_count_half);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchCountHalf, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        pointsImageView = (ImageView) view.findViewById(R.id.iv_punch);
        pointsImageView.setOnClickListener(this);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
        swipeLayout.setOnRefreshListener(this);
        singleRedeemButtonLayout = (LinearLayout) view.findViewById(R.id.linearLayout6);
        redeemAndCardButtonLayout = (LinearLayout) view.findViewById(R.id.linearLayout5);

        // If loyalty is one of the configured pages, the redeem and member card pair is shown;
        // otherwise only the single redeem button is shown.
        if (isLoyaltyCardInDrawer()) {
            singleRedeemButtonLayout.setVisibility(View.GONE);
            redeemAndCardButtonLayout.setVisibility(View.VISIBLE);
        } else {
            singleRedeemButtonLayout.setVisibility(View.VISIBLE);
            redeemAndCardButtonLayout.setVisibility(View.GONE);
        }
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both redeem buttons start the same intent: the host activity opens MessagesFragment with
        // the loyalty offer flag set.
        if (view == pointsImageView) {
            ((FragmentHostActivity) getActivity()).replaceFragment(
                    new LoyaltyPunchPointsFragment(), "Loyalty", getString(R.string.title_loyalty), false, true);
        } else if (view == SingleRedeemButton) {
            Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
            intent.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
            intent.putExtra("messages_fragment_loyalty_offer_key", true);
            getActivity().startActivity(intent);
        } else if (view == redeemButton) {
            Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
            intent.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
            intent.putExtra("messages_fragment_loyalty_offer_key", true);
            getActivity().startActivity(intent);
        } else if (view == memberCardButton) {
            Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
            intent.putExtra("bottom_tab_navigation_fragment", LoyaltyCardFragment.class.getSimpleName());
            getActivity().startActivity(intent);
        } else if (view == scrollIndicator) {
            // Jumps to the last punch cell. This relies on punchCountData having been built by a
            // successful balance load.
            mLayoutManager.scrollToPosition(punchCountData.length-1);
        }

    }

    /**
     * Hides the arrow once the last item is on screen, that is when first visible + visible count
     * >= total. For example, with 20 items and first 12 with 8 visible, 12 + 8 = 20 hides it.
     * Otherwise it drops the arrow 80dp with a bounce. Checking the current visibility first keeps
     * each scroll event from restarting the animation.
     */
    private void scrollShowHide(){
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        if(firstVisibleItem+visibleItemCount >= totalItemCount){
            if(scrollIndicator.getVisibility() == View.VISIBLE){
                scrollIndicator.clearAnimation();
                scrollIndicator.setVisibility(View.INVISIBLE);
            }
        }else{
            if(scrollIndicator.getVisibility() == View.INVISIBLE){
                scrollIndicator.clearAnimation();
                TranslateAnimation anim = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, getActivity()), 0);
                anim.setStartOffset(100);
                anim.setDuration(1000);
                anim.setFillAfter(true);
                anim.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(anim);
                scrollIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadPointBalance() {

        // Without a connection, no request is made and a NO_INTERNET dialog is shown; its RETRY
        // goes back through onRefresh.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    // Shows progress before the call so isPointBalanceLoaded is already false. If
                    // getPointBalance throws, the grid and the spinner are restored at once.
                    makeUIShowHide(true);
                    // Registered again on each load because onDetach clears the listener.
                    pointService.setPointBalanceListener(this);
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    makeUIShowHide(false);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null
            );
        }
    }

    /**
     * The grid is hidden while loading, so old punches are not shown under the refresh spinner.
     */
    private void makeUIShowHide(final boolean showProgress) {

        if (showProgress) {
            punchGrid.setVisibility(View.GONE);
            swipeLayout.setRefreshing(true);
            isPointBalanceLoaded = false;
        } else {
            punchGrid.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            isPointBalanceLoaded = true;
        }
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {

        if (pointBalanceResponse != null) {
            Log.d(TAG, "PointBalanceServiceSuccess.");
            // Display current balance in the view.
            int confirmedPoints = pointBalanceResponse.getConfirmedPoints();
            // The count text is updated even when the activity is finishing. The grid is built
            // only while the activity is alive, because the adapter takes the activity as its
            // context.
            setUpPunchContTextView(confirmedPoints);
            if (getActivity() != null && !getActivity().isFinishing()) {
                setUpPunchGridView(confirmedPoints);
            }
        } else {
            Log.d(TAG, "PointBalanceService response not available. ");
            // A null response is shown as zero punches.
            setUpPunchContTextView(0);
            // Ignore the response
        }
        makeUIShowHide(false);
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException incentivioException) {

        Log.d(TAG, "PointBalanceServiceError. " + incentivioException.getErrorDescription());
        setUpPunchContTextView(0);
        // An invalid_token or unauthorized description sends the user to sign in. Any other error
        // shows a generic dialog whose RETRY reloads.
        if (incentivioException.getErrorDescription() != null && (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            // user token is no more valid
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null
            );
        }
        // Runs on both paths, so the spinner always stops and retries are allowed again.
        makeUIShowHide(false);
    }

    @Override
    public void onRefresh() {
        loadPointBalance();
    }

    /**
     * Picks the label and number from punch = points / punchConstant, for example with a constant
     * of 10: 0 gives the plural label and "0"; 5 gives the singular label and the half string; 3
     * gives "0.3" with the singular label; 10 gives "1" with the singular label; 30 gives "3"; 15
     * gives "1" with the half view shown; 17 gives "1.7" with the plural label. A nonzero value
     * below 0.1, such as 1 point with a constant of 20, falls to the last branch and shows "0.05".
     * With a zero constant the division yields NaN or Infinity, no branch matches, and the texts
     * keep their old values.
     */
    private void setUpPunchContTextView(int points) {
        double punch = (double) points / (double) punchConstant;
        // Hidden by default; only the branch for a remainder of exactly half a punch shows it
        // again.
        punchCountHalf.setVisibility(View.GONE);
        if (punch == 0.0) {
            if (isAdded()) {
                punchCountText.setText(getString(R.string.punches_count).toUpperCase());
            }
            punchCount.setText("0");
        } else if (punch == 0.5) {
            if (isAdded()) {
                punchCountText.setText(getString(R.string.punch_count).toUpperCase());
            }
            punchCount.setText(getString(R.string.punch_half));
        } else if (punch >= 0.1 && punch < 1.0) {
            punchCountText.setText(getString(R.string.punch_count).toUpperCase());
            punchCount.setText(String.valueOf(punch));
        } else if (punchConstant != 0 && points == punchConstant) {
            punchCountText.setText(getString(R.string.punch_count).toUpperCase());
            punchCount.setText(String.valueOf(points / punchConstant));
        } else {
            if (punchConstant != 0) {
                if (points % punchConstant == 0) {
                    if (isAdded()) {
                        punchCountText.setText(getString(R.string.punches_count)
                                .toUpperCase());
                    }
                    punchCount.setText(String.valueOf(points / punchConstant));
                } else if (((double) (points % punchConstant) / punchConstant) == 0.5) {
                    punchCountText.setText(getString(R.string.punches_count).toUpperCase());
                    punchCount.setText(String.valueOf(points / punchConstant));
                    punchCountHalf.setVisibility(View.VISIBLE);
                } else {
                    punchCountText.setText(getString(R.string.punches_count).toUpperCase());
                    punchCount.setText(String.valueOf((double) points * 1 / (double) punchConstant));
                    punchCountHalf.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds one cell per started punch. For example, 25 points with a constant of 10 gives [10,
     * 10, 5] and 30 gives [10, 10, 10]. Zero points gives an empty array, and a zero constant
     * leaves the grid as it was.
     */
    private void setUpPunchGridView(int points) {
        boolean isEqual = true;
        if (punchConstant != 0) {
            if (points % punchConstant == 0)
                punchCountData = new int[points / punchConstant];
            else {
                punchCountData = new int[points / punchConstant + 1];
                isEqual = false;
            }
            for (int i = 0; i < points / punchConstant; i++) {
                punchCountData[i] = punchConstant;
            }
            if (!isEqual) {
                punchCountData[points / punchConstant] = points % punchConstant;
            }
            LoyaltyPunchAdaptor adaptor = new LoyaltyPunchAdaptor(getActivity(), punchCountData);
            punchGrid.setAdapter(adaptor);
        }
    }

    /**
     * Width left for the grid is the screen width minus twice the item margin, and also minus
     * twice the card margin for the CARD theme. It is then divided by the item width. Results of 1
     * or less give 1 and exactly 2 stays 2; anything higher loses one column. For example, (1080 -
     * 40) / 200 = 5 gives 4 columns.
     */
    public int getColumnsCount() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int paddingBorders = (int)getResources().getDimension(R.dimen.loyalty_punch_item_margin)*2;
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            paddingBorders += (int) getResources().getDimension(R.dimen.card_view_margin)*2;
        }
        int itemWidth = (int)getResources().getDimension(R.dimen.loyalty_punch_item_width);
        int gridViewWidth = dm.widthPixels - paddingBorders;
        int columns = (gridViewWidth / itemWidth);
        Log.d(TAG, "Columns Count. " + columns);
        if (columns <= 1) {
            return 1;
        } else if (columns == 2) {
            return 2;
        } else {
            return columns - 1;
        }
    }

    /**
     * Returns true if any entry in the pages array matches the loyalty drawer item text, ignoring
     * case.
     */
    public boolean isLoyaltyCardInDrawer(){

        String[] tabBarItems = getResources().getStringArray(R.array.pages);
        for (int i=0; i < tabBarItems.length; i++) {

            if(tabBarItems[i].equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_text))){

                return true;
            }
        }
        return false;
    }

    /**
     * Formats today as the full weekday name in the device's default locale and compares it,
     * case-sensitively, with the brand's configured day. The info dialog is shown on the given
     * manager only when they match.
     */
    public void showLoyaltyInfoPopup(FragmentManager fm){
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        String currentDay = sdf.format(new Date());
        String loyaltyFunctionDay = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .loyaltyInfoPopupRequiredDay();
        if (currentDay.equals(loyaltyFunctionDay)) {
            LoyaltyInfoPopupFragmentDialog loyaltyInfoPopupFragmentDialog =
                    new LoyaltyInfoPopupFragmentDialog();
            loyaltyInfoPopupFragmentDialog.show(fm, LoyaltyInfoPopupFragmentDialog.TAG);
        }
    }
}
