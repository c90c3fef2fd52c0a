/*
 * Every screen shown here reports to the one shared listener, which either finishes with a result
 * or swaps the fragment in the content frame. Each swap goes through show(), which attaches the
 * listener, replaces the frame and sets the centred title. On re-creation the fragment that is
 * already in the frame is kept and only gets the listener back. A successful sign-up leads back to
 * sign-in, and the password reset is told which of the two screens to return to.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.BaseFragment.BaseFragmentStatusListener;
import com.ce.android.base.app.fragment.BaseFragment.LinkType;
import com.ce.android.base.app.fragment.BaseFragment.ProcessType;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;

/**
 * AuthenticationActivity
 * <p/>
 * Signs the user in for a screen that needs a session and returns to it: the extra
 * "AUTHENTICATION_KEY" opens the sign-in ("SIGN_IN") or sign-up ("SIGN_UP") screen, whose links
 * lead to each other and to the password reset. A sign-in answers RESULT_OK with the boolean
 * "Authentication" set; Back answers RESULT_CANCELED.
 */
public class AuthenticationActivity extends Activity {

    public static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";
    public static final String AUTHENTICATION_SIGN_UP = "SIGN_UP";
    public static final String EXTRA_AUTHENTICATION = "Authentication";

    /**
     * Shared by every fragment this screen shows, so each success or link request is handled in
     * one place.
     */
    private BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(ProcessType processType, boolean status, boolean isNewUserDuringProcess) {
            // A failed process leaves the current screen in place and sets no result.
            if (!status) {
                return;
            }
            if (processType == ProcessType.SIGN_IN) {
                // In-app receivers learn of the sign-in through a local broadcast before this
                // screen returns its result.
                LocalBroadcastManager.getInstance(AuthenticationActivity.this).sendBroadcast(new Intent("open_sign_in_success"));
                Intent result = new Intent();
                result.putExtra(EXTRA_AUTHENTICATION, true);
                setResult(RESULT_OK, result);
                finish();
            } else {
                // Any other successful process, such as a sign-up, reopens sign-in with
                // ARG_IS_SIGN_UP set to true.
                openSignIn(true);
            }
        }

        @Override
        public void requestLoadFragment(LinkType linkType) {
            switch (linkType) {
                case SIGN_IN:
                    openSignIn(false);
                    break;
                case SIGN_UP:
                    openSignUp();
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                case SIGN_UP_SCR_LINK_FORGOT_PWD:
                    RequestPasswordResetFragment fragment = new RequestPasswordResetFragment();
                    Bundle arguments = new Bundle();
                    // The reset screen returns to sign-up only when it was opened from sign-up's
                    // link; the sign-in link, and any other, returns to sign-in.
                    arguments.putString(RequestPasswordResetFragment.KEY_RETURN_FRAGMENT,
                            linkType == LinkType.SIGN_UP_SCR_LINK_FORGOT_PWD
                                    ? RequestPasswordResetFragment.RETURN_FRAGMENT_SIGN_UP
                                    : RequestPasswordResetFragment.RETURN_FRAGMENT_SIGN_IN);
                    fragment.setArguments(arguments);
                    show(fragment, getString(R.string.fragment_request_password_reset_title_text));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        }
        // When the activity is re-created, the frame already holds the fragment the user was on,
        // so it only gets the listener again rather than being replaced by a fresh one.
        Fragment shown = getFragmentManager().findFragmentById(R.id.activity_authentication_content_frame);
        if (shown instanceof BaseFragment) {
            ((BaseFragment) shown).setBaseFragmentStatusListener(baseFragmentStatusListener);
        } else if (AUTHENTICATION_SIGN_UP.equals(getIntent().getStringExtra(AUTHENTICATION_KEY))) {
            openSignUp();
        } else {
            openSignIn(false);
        }
    }

    private void openSignIn(boolean isSignUp) {
        SignInFragment signInFragment = new SignInFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(SignInFragment.ARG_IS_SIGN_UP, isSignUp);
        signInFragment.setArguments(arguments);
        show(signInFragment, getString(R.string.fragment_sign_in_title_text));
    }

    private void openSignUp() {
        show(new SignUpFragment(), getString(R.string.fragment_sign_up_title_text));
    }

    /**
     * The listener is set before the commit, so the fragment can report from its first callbacks.
     */
    private void show(BaseFragment fragment, String title) {
        fragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        // commitAllowingStateLoss does not throw when a callback arrives after the state was
        // saved; such a swap may be lost when the activity is restored.
        getFragmentManager().beginTransaction()
                .replace(R.id.activity_authentication_content_frame, fragment)
                .commitAllowingStateLoss();
        setTitle(title);
        CommonUtils.centerActionBarTitle(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home icon, set up as a back button in onCreate, cancels just like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        // The back transition runs after every finish, whether the user signed in or cancelled.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
