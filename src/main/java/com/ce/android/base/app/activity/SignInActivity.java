/*
 * Hosts SignInFragment and routes its status callbacks. A successful sign-in opens MainActivity
 * and the sign-up link switches to SignUpActivity. The forgot-password link stacks a
 * RequestPasswordResetFragment, which the SIGN_IN link pops again. The listener is a field of this
 * activity instance, so fragments restored after recreation are found by tag and handed the new
 * one. Back and up both go to StarterActivity. Overrides of startActivity, startActivityForResult
 * and finish add transition animations to every screen change made from here.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.BaseFragment.BaseFragmentStatusListener;
import com.ce.android.base.app.fragment.BaseFragment.LinkType;
import com.ce.android.base.app.fragment.BaseFragment.ProcessType;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.util.CommonUtils;

public class SignInActivity extends Activity
{
    private static final String TAG = "SignInActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            CommonUtils.centerActionBarTitle(this);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        }

        FragmentManager fragmentManager = getFragmentManager();
        Fragment signInFragment = fragmentManager.findFragmentByTag("SignInFragment");
        if (signInFragment == null)
        {
            signInFragment = new SignInFragment();
            // The fragment reads isSignUp (set by SignUpFragment) from its arguments.
            signInFragment.setArguments(getIntent().getExtras());
            // Only a fresh start creates and commits the fragment, passing the intent extras as
            // its arguments; after recreation the restored fragment is reused as it is.
            fragmentManager.beginTransaction()
                           .replace(R.id.activity_sign_in_content_frame, signInFragment, "SignInFragment")
                           .commit();
        }
        ((BaseFragment) signInFragment).setBaseFragmentStatusListener(baseFragmentStatusListener);
        // Present only when the reset screen was showing at recreation; it is handed this
        // instance's listener as well.
        Fragment resetFragment = fragmentManager.findFragmentByTag("RequestPasswordResetFragment");
        if (resetFragment != null)
        {
            ((BaseFragment) resetFragment).setBaseFragmentStatusListener(baseFragmentStatusListener);
        }
    }

    /**
     * Opens the main screen after a sign-in, and the screens the sign-in screen links to; the
     * password reset is shown here and returns here.
     */
    private final BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragmentStatusListener()
    {
        @Override
        public void isProcessSuccessful(ProcessType processType, boolean status, boolean isNewUserDuringProcess)
        {
            // SignInFragment reports only a success.
            Intent intent = new Intent(SignInActivity.this, MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the screens
            // above it cleared and receives this intent instead of a new instance being created;
            // finish then removes the sign-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        @Override
        public void requestLoadFragment(LinkType linkType)
        {
            if (linkType == LinkType.SIGN_UP)
            {
                // Sign-up replaces this screen instead of stacking on top of it.
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
                finish();
            }
            else if (linkType == LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD)
            {
                RequestPasswordResetFragment fragment = new RequestPasswordResetFragment();
                Bundle arguments = new Bundle();
                // Names sign-in as the return target; the SIGN_IN branch below is how this
                // listener brings the sign-in fragment back.
                arguments.putString(RequestPasswordResetFragment.KEY_RETURN_FRAGMENT, RequestPasswordResetFragment.RETURN_FRAGMENT_SIGN_IN);
                fragment.setArguments(arguments);
                fragment.setBaseFragmentStatusListener(this);
                // Added to the back stack so popBackStack can restore the sign-in fragment.
                // Because onBackPressed is overridden, the back key goes to StarterActivity
                // instead of popping this entry.
                getFragmentManager().beginTransaction()
                                    .replace(R.id.activity_sign_in_content_frame, fragment, "RequestPasswordResetFragment")
                                    .addToBackStack(null)
                                    .commit();
            }
            else if (linkType == LinkType.SIGN_IN)
            {
                // Removes the reset fragment and shows SignInFragment again; any other link type
                // is ignored.
                getFragmentManager().popBackStack();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, StarterActivity.class);
        // Flags StarterActivity to skip automatic sign-in when it opens from here.
        intent.putExtra("is_auto_sign_in_skip", true);
        startActivity(intent);
        finish();
        // Requested last, after the overridden startActivity and finish have asked for their own
        // transitions, so the slide-right pair is the final request.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            // Up behaves exactly like back.
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // Every launch from this screen, including those made by the listener, gets the upward
        // transition.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish()
    {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
