package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ce.android.base.app.util.CustomSocialShareAlertDialog;
import com.ce.android.base.app.util.CustomTwitterComposerDialog;
import com.facebook.CallbackManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base of the screens that share to Facebook or Twitter: shows the share picker, composes and
 * hands on tweets, routes Facebook's activity results to {@link #callbackManager}, and reports
 * every share's outcome to {@link #onSocialMediaResponse}.
 */
public abstract class AbstractSocialShareBaseActivity extends Activity {

    private static final String TAG = AbstractSocialShareBaseActivity.class.getSimpleName();

    /**
     * Package of the Twitter app, which takes a composed tweet.
     */
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    /**
     * Twitter's web composer, used when the Twitter app is not installed.
     */
    private static final String TWITTER_WEB_INTENT_URL = "https://twitter.com/intent/tweet?text=";

    /**
     * The social networks a share can go to.
     */
    public enum SocialMediaType {
        FB, TWITTER
    }

    /**
     * The outcome of a share.
     */
    public enum SocialMediaResponseState {
        SUCCESS, CANCELLED, FAILED
    }

    /**
     * Receives the Facebook dialogs' results; set by the subclass before it shows one.
     */
    protected CallbackManager callbackManager;

    /**
     * Called with the outcome of each share.
     *
     * @param socialMediaType          where the share went
     * @param socialMediaResponseState how it ended
     */
    public abstract void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState);

    /**
     * Shows the share picker (Facebook, Twitter, close), unless one is already shown.
     *
     * @param listener told of the choice
     */
    protected void displaySocialShareDialog(CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener listener) {
        if (CustomSocialShareAlertDialog.isShowing()) {
            return;
        }
        CustomSocialShareAlertDialog dialog = new CustomSocialShareAlertDialog();
        dialog.setCustomSocialShareAlertDialogListener(listener);
        dialog.show(getFragmentManager(), CustomSocialShareAlertDialog.CUSTOM_SOCIAL_SHARE_ALERT_DIALOG_TAG);
    }

    /**
     * Lets the user edit a tweet of the text, the image and the link, and hands it to the Twitter
     * app, or to Twitter's web composer without the app. Twitter signs the user in there, so the
     * app's consumer key and secret are not needed on this path. The outcome goes to
     * {@link #onSocialMediaResponse}: SUCCESS once the tweet is handed on, CANCELLED when the user
     * cancels, FAILED when nothing can take it.
     *
     * @param consumerKey    the app's Twitter consumer key
     * @param consumerSecret the app's Twitter consumer secret
     * @param text           the text to tweet
     * @param image          the image to tweet, may be null
     * @param url            the link to add to the tweet
     * @throws MalformedURLException when the link is no web address
     */
    protected void publishToTwitter(String consumerKey, String consumerSecret, String text, final Uri image, String url)
            throws MalformedURLException {
        // A link without a scheme, e.g. "www.brand.example", is a web address.
        new URL(url.contains("://") ? url : "http://" + url);
        Bundle args = new Bundle();
        args.putString(CustomTwitterComposerDialog.CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST, text + " " + url);
        args.putString(CustomTwitterComposerDialog.CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_WITHOUT_URL, text);
        args.putString(CustomTwitterComposerDialog.CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_URL, url);
        if (image != null) {
            args.putString(CustomTwitterComposerDialog.CUSTOM_TWITTER_COMPOSER_ARG_IMG_URI, image.toString());
        }
        CustomTwitterComposerDialog dialog = new CustomTwitterComposerDialog();
        dialog.setArguments(args);
        dialog.setCustomTwitterComposerDialogListener(new CustomTwitterComposerDialog.CustomTwitterComposerDialogListener() {
            @Override
            public void onCancelButtonClicked() {
                onSocialMediaResponse(SocialMediaType.TWITTER, SocialMediaResponseState.CANCELLED);
            }

            @Override
            public void onPostButtonClicked(String message) {
                onSocialMediaResponse(SocialMediaType.TWITTER, handTweetOn(message, image)
                        ? SocialMediaResponseState.SUCCESS : SocialMediaResponseState.FAILED);
            }
        });
        dialog.show(getFragmentManager(), CustomTwitterComposerDialog.CUSTOM_TWITTER_COMPOSER_DIALOG_TAG);
    }

    /**
     * Starts the Twitter app with the tweet, or the web composer when the app is missing.
     *
     * @return false when neither could be started
     */
    private boolean handTweetOn(String message, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(TWITTER_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (image != null) {
            intent.setType("image/*");
            // Another app may read the app's file only through the FileProvider, with the grant below.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(image.getPath())));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_WEB_INTENT_URL + Uri.encode(message)));
        }
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.v(TAG, "Nothing takes the tweet: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
