/*
 * Shows the screen where the user chooses between signing up, continuing as a guest or going to
 * sign-in, and turns each choice into a requestLoadFragment call on the inherited
 * baseFragmentStatusListener with a LinkType. onCreateView inflates the layout, styles the two
 * buttons and the HTML sign-in link, and sends the button taps to this fragment's onClick. The
 * link has its own listener. The fragment keeps no navigation state of its own; the listener
 * decides what loads next.
 */
package com.ce.android.base.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * 
 *         This class holds the functionality for the guest or sign up choice screen
 *
 */
public class GuestOrSignUpFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String GUEST_OR_SIGN_UP_FRG_TAG = "GuestOrSignUpFragment"; 

	/**
	 * Creates a new instance of this fragment with an empty argument bundle
	 */
	public static GuestOrSignUpFragment newInstance() {
		GuestOrSignUpFragment guestOrSignUpFragmentInstance = new GuestOrSignUpFragment();
		Bundle arguments = new Bundle();
		guestOrSignUpFragmentInstance.setArguments(arguments);
		return guestOrSignUpFragmentInstance;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon
	 * screen orientation changes).
	 */
	public GuestOrSignUpFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guest_or_sign_in, container, false);

		/** Setting the click listeners **/
		Button continueButton = (Button) view.findViewById(R.id.sign_up_button);
		// The view with id sign_up_button is held as continueButton; onClick maps that id to
		// SIGN_UP.
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), continueButton,TextViewUtils.TextViewTypes.BUTTON);

		// The view with id continue_guest_button is held as signInButton; onClick maps that id to
		// GUEST.
		Button signInButton = (Button) view.findViewById(R.id.continue_guest_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signInButton,TextViewUtils.TextViewTypes.BUTTON);

		// link to sign in screen
		final TextView linkToSignInScreen = (TextView) view.findViewById(R.id.sign_up_link_to_sign_in);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToSignInScreen,TextViewUtils.TextViewTypes.LINKS);
		if (linkToSignInScreen != null) {
			linkToSignInScreen
					.setText(Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
			// on sign in link click
			linkToSignInScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebuilds the link text from the same HTML string and paints a background
					// over its full length, so the tapped link shows as highlighted.
					// setClickable(false) then ignores further taps, so one tap makes one SIGN_IN
					// request.
					Spannable spanMe = Spannable.Factory.getInstance().newSpannable(
							Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
					spanMe.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spanMe.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					linkToSignInScreen.setText(spanMe);
					linkToSignInScreen.setClickable(false);
					// Without a listener the highlight and disable still happen, but nothing is
					// loaded.
					if (baseFragmentStatusListener != null) {
						baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
					}
				}
			});
		}

		continueButton.setOnClickListener(this);
		signInButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id: sign_up_button gives SIGN_UP, sign_in_button gives SIGN_IN and
		// continue_guest_button gives GUEST. An id that matches none of the three requests
		// nothing.
		if(v.getId() == R.id.sign_up_button){
			baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
		}
		else if(v.getId() == R.id.sign_in_button){
			baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
		} else if(v.getId()==R.id.continue_guest_button){
			baseFragmentStatusListener.requestLoadFragment(LinkType.GUEST);
		}
	}
}
