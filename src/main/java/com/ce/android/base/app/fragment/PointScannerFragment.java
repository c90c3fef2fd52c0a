/*
 * Lets the user scan a code to check in for points, or open a manual entry screen instead. Each
 * time the fragment resumes it installs a scan callback, and that callback opens
 * ScanProductResultFragment with the scanned text and a flag it read from its own arguments.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.ManualPointScanActivity;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.google.zxing.Result;

/**
 * Scanner screen that passes its "request_to_load_home_fragment" argument on to the result screen
 * it opens.
 */
public class PointScannerFragment extends BarCodeScannerFragment {

    private static final String TAG = "PointScannerFragment";
    private View mRoot;
    private Button haveAProblemButton;
    /**
     * Defaults to false when the fragment has no arguments or the key is absent, so a scan then
     * passes false on.
     */
    private boolean isRequestedToLoadHomeFragment = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "Creating View");

        mRoot = inflater.inflate(R.layout.scan_points, container, false);

        haveAProblemButton = (Button) mRoot.findViewById(R.id.doManualButton);

        // The manual entry button opens ManualPointScanActivity with slide-left animations and
        // leaves this fragment in place underneath.
        haveAProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), ManualPointScanActivity.class);
                getActivity().overridePendingTransition(
                        R.anim.slide_left_in,
                        R.anim.slide_left_out);
                getActivity().startActivity(intent);
            }
        });

        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("request_to_load_home_fragment")) {
            // Read in onCreateView, which runs before onResume, so the value is set before the
            // scan callback can use it.
            isRequestedToLoadHomeFragment = arguments.getBoolean("request_to_load_home_fragment", false);
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is set again on every resume, and each scan replaces this screen with the
        // result fragment.
        setmCallBack(new IResultCallback() {
            @Override
            public void result(Result result) {
                // The cast needs the host activity to be MainActivity, or a ClassCastException is
                // thrown.
                final MainActivity activity =
                        (MainActivity) getActivity();

                final ScanProductResultFragment f = new ScanProductResultFragment();
                Bundle bundle = new Bundle();
                bundle.putString("checkInCode", result.toString());
                bundle.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);
                f.setArguments(bundle);

                // Replaces the screen through MainActivity, passing "PointScannerFragment" and
                // "CONTENT" as its two string arguments.
                activity.replaceFragment(f, "PointScannerFragment", "CONTENT");
            }
        });

    }

}
