/*
 * Hosts SignUpFragment and routes its status callbacks. A success opens SignInActivity with an
 * isSignUp extra, and the sign-in link opens it without one. The forgot-password link stacks a
 * RequestPasswordResetFragment, which the SIGN_UP link pops again. Fragments restored after
 * recreation are found by tag and given this instance's listener. Back and up return to
 * StarterActivity, and every launch and finish adds the up or back transition.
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
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;

public class SignUpActivity extends Activity
{
    private static final String TAG = "SignUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            CommonUtils.centerActionBarTitle(this);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        }

        FragmentManager fragmentManager = getFragmentManager();
        Fragment signUpFragment = fragmentManager.findFragmentByTag("SignUpFragment");
        if (signUpFragment == null)
        {
            signUpFragment = new SignUpFragment();
            // Created and committed only on a fresh start, with no arguments; after recreation the
            // restored fragment is kept.
            fragmentManager.beginTransaction()
                           .replace(R.id.activity_sign_up_content_frame, signUpFragment, "SignUpFragment")
                           .commit();
        }
        ((BaseFragment) signUpFragment).setBaseFragmentStatusListener(baseFragmentStatusListener);
        // Exists only if the reset screen was showing at recreation, and it needs this instance's
        // listener as well.
        Fragment resetFragment = fragmentManager.findFragmentByTag("RequestPasswordResetFragment");
        if (resetFragment != null)
        {
            ((BaseFragment) resetFragment).setBaseFragmentStatusListener(baseFragmentStatusListener);
        }
    }

    /**
     * Opens the sign-in screen after a sign-up (when the fragment leaves it to the host) and from
     * the sign-in link; the password reset is shown here and returns here.
     */
    private final BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragmentStatusListener()
    {
        @Override
        public void isProcessSuccessful(ProcessType processType, boolean status, boolean isNewUserDuringProcess)
        {
            // SignUpFragment reports only a success.
            startActivity(new Intent(SignUpActivity.this, SignInActivity.class).putExtra("isSignUp", true));
            // SignInActivity hands its intent extras to SignInFragment as arguments, which is how
            // the isSignUp flag set above reaches it. finish keeps the two screens from stacking.
            finish();
        }

        @Override
        public void requestLoadFragment(LinkType linkType)
        {
            // The plain sign-in link opens SignInActivity without the isSignUp extra.
            if (linkType == LinkType.SIGN_IN)
            {
                startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
                finish();
            }
            else if (linkType == LinkType.SIGN_UP_SCR_LINK_FORGOT_PWD)
            {
                RequestPasswordResetFragment fragment = new RequestPasswordResetFragment();
                Bundle arguments = new Bundle();
                // Names sign-up as the return target, which the SIGN_UP branch below matches.
                arguments.putString(RequestPasswordResetFragment.KEY_RETURN_FRAGMENT, RequestPasswordResetFragment.RETURN_FRAGMENT_SIGN_UP);
                fragment.setArguments(arguments);
                fragment.setBaseFragmentStatusListener(this);
                // Added to the back stack so popBackStack can restore SignUpFragment. Because
                // onBackPressed is overridden, the back key goes to StarterActivity rather than
                // popping this entry.
                getFragmentManager().beginTransaction()
                                    .replace(R.id.activity_sign_up_content_frame, fragment, "RequestPasswordResetFragment")
                                    .addToBackStack(null)
                                    .commit();
            }
            else if (linkType == LinkType.SIGN_UP)
            {
                // Other link types are ignored.
                getFragmentManager().popBackStack();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, StarterActivity.class);
        // Unlike the sign-in screen, no skip-auto-sign-in extra and no slide animation are set.
        // CLEAR_TOP clears any screens above an existing StarterActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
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
        // Every launch from here, including the listener's, gets the upward transition.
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
