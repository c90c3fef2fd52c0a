/*
 * Screen where the user types a check-in code by hand or switches to the barcode scanner. The
 * brand's app theme picks the layout. The Done button sends a non-empty code to
 * CheckInResultFragment, and the Scan button opens CheckInFragment. Both navigations go through
 * whichever host activity is attached, MainActivity or FragmentHostActivity, and pass along the
 * request_to_load_home_fragment flag read from this fragment's arguments. onResume sets the action
 * bar title for the same two kinds of host.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CheckInCodeFragment extends Fragment {

    private static final String TAG = "CheckInCodeFragment";
    private View mRoot;
    /**
     * Starts true, so a fragment created without arguments, or without the key, forwards true;
     * otherwise the field takes the argument's value.
     */
    private boolean isRequestedToLoadHomeFragment = true;

    public CheckInCodeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Creating View");

        // Inflate the check in code view
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            mRoot = inflater.inflate(R.layout.fragment_check_in_code_card, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_check_in_code, container, false);
        }

        // The card layout must contain a ConstraintLayout with id check_in_main_layout, or this
        // cast fails; its padding is removed only under the CARD theme.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            ConstraintLayout constraintLayout = (ConstraintLayout)mRoot.findViewById(R.id.check_in_main_layout);
            constraintLayout.setPadding(0,0, 0,0);
        }

        TextView rewardCodeField = (TextView) mRoot.findViewById(R.id.enter_code_caption);
        // Each text view gets the app's shared styling for its type, applied with the application
        // context.
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), rewardCodeField, TextViewUtils.TextViewTypes.LABELS);

        final EditText checkInCode = (EditText) mRoot.findViewById(R.id.checkin_code_edittext);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), checkInCode, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Handling of Done Button Click
        Button doneButton = (Button) mRoot.findViewById(R.id.done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing: there is no navigation and the keyboard stays open.
                if (checkInCode != null && checkInCode.getText() != null && !checkInCode.getText().toString().isEmpty()) {
                    // Get the check in code from the text field and hide the soft key board
                    showCheckInResults(checkInCode.getText().toString());
                    CommonUtils.hideSoftKeyboard(getActivity());
                }
            }
        });

        // Handling of Scan Button Click
        Button scanButton = (Button) mRoot.findViewById(R.id.scan_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), scanButton, TextViewUtils.TextViewTypes.BUTTON);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigate to the Check In fragment
                CommonUtils.hideSoftKeyboard(getActivity());
                // The scanner receives the same flag this screen got, so the result screen it
                // later opens keeps the caller's choice.
                CheckInFragment fragment = new CheckInFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);
                fragment.setArguments(bundle);
                // With any other kind of host activity, the tap builds the fragment but shows
                // nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).replaceFragment(fragment, TAG, getResources().getString(R.string.check_in_page_header));

                } else if (getActivity() instanceof FragmentHostActivity) {
                    ((FragmentHostActivity) getActivity()).replaceFragment(fragment, TAG, getResources().getString(R.string.check_in_page_header), true, false);
                }

            }
        });


        // Checking argument for Home Fragment Load
        Bundle args = this.getArguments();
        // These arguments are read after the listeners are set up; the order is harmless because
        // both listeners read the field only when clicked.
        if (args != null) {
            if (args.containsKey("request_to_load_home_fragment")) {
                isRequestedToLoadHomeFragment = args.getBoolean("request_to_load_home_fragment", false);
            }
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // FragmentHostActivity sets its own title through setActionBarTitle; other hosts get the
        // platform action bar title when one exists.
        if (getActivity() != null) {
            if (getActivity() instanceof FragmentHostActivity) {
                ((FragmentHostActivity) getActivity()).setActionBarTitle(getString(R.string.check_in_code_page_header));
            } else if (getActivity().getActionBar() != null){
                getActivity().getActionBar().setTitle(R.string.check_in_code_page_header);
            }
        }

    }

    /**
     * Packs the typed code under "checkInCode" together with the home-load flag; the
     * FragmentHostActivity call passes false, false, where the scanner navigation passes true,
     * false.
     */
    private void showCheckInResults(String checkInCode) {
        CheckInResultFragment fragment = new CheckInResultFragment();

        Bundle rewardBundle = new Bundle();
        rewardBundle.putString("checkInCode", checkInCode);
        rewardBundle.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);

        fragment.setArguments(rewardBundle);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).replaceFragment(fragment, TAG, getResources().getString(R.string.content));
        } else if (getActivity() instanceof FragmentHostActivity) {
            ((FragmentHostActivity) getActivity()).replaceFragment(fragment, TAG, getResources().getString(R.string.content), false, false);
        }

    }
}
