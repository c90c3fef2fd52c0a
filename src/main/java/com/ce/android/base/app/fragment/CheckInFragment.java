/*
 * Barcode-scanning check-in screen built on BarCodeScannerFragment. It inflates the check_in
 * layout and registers a result callback in onResume. On a scan it hands the decoded text, plus
 * the request_to_load_home_fragment flag from its arguments, to CheckInResultFragment, after first
 * popping the manual-code screen off the back stack.
 */
package com.ce.android.base.app.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.google.zxing.Result;

public class CheckInFragment extends BarCodeScannerFragment {

    private static final String TAG = "CheckInFragment";
    private View mRoot;
    /**
     * Read from the "request_to_load_home_fragment" argument, false when absent, and passed on to
     * the result screen.
     */
    private boolean isRequestedToLoadHomeFragment = false;

    public CheckInFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so the value is ready before any scan result arrives.
            isRequestedToLoadHomeFragment = getArguments().getBoolean("request_to_load_home_fragment", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Creating View");

        // Inflate the check in view
        mRoot = inflater.inflate(R.layout.check_in, container, false);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            ConstraintLayout constraintLayout = (ConstraintLayout)mRoot.findViewById(R.id.check_in_main_layout);
            constraintLayout.setPadding(0,0, 0,0);
        }

        checkForLocationPermissions(false);

        return mRoot;
    }



    @Override
    public void onResume() {
        super.onResume();

        // Registered again on each resume; the callback takes the scanned text from the ZXing
        // Result through toString.
        setmCallBack(new BarCodeScannerFragment.IResultCallback() {
            @Override
            public void result(Result result) {
                showCheckInResults(result.toString());
            }
        });


        // Assumes the fragment is attached, since getActivity() is dereferenced in the else
        // branch.
        if (getActivity() instanceof FragmentHostActivity) {
            ((FragmentHostActivity)getActivity()).setActionBarTitle(getString(R.string.check_in_page_header));
        } else {
            if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().setTitle(R.string.check_in_page_header);
            }
        }

    }

    private void showCheckInResults(String checkInCode) {
        // Pops back-stack entries down to and including the one named after CheckInCodeFragment,
        // if there is one, before the result screen replaces the current one.
        getFragmentManager().popBackStack(CheckInCodeFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        CheckInResultFragment fragment = new CheckInResultFragment();
        Bundle rewardBundle = new Bundle();
        rewardBundle.putString("checkInCode", checkInCode);
        rewardBundle.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);

        fragment.setArguments(rewardBundle);

        // Same hand-off as the manual-code screen: MainActivity takes only the title, and
        // FragmentHostActivity also gets false, false.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).replaceFragment(fragment, TAG, getResources().getString(R.string.content));
        } else if (getActivity() instanceof FragmentHostActivity) {
            ((FragmentHostActivity) getActivity()).replaceFragment(fragment, TAG, getResources().getString(R.string.content), false, false);
        }
    }


}
