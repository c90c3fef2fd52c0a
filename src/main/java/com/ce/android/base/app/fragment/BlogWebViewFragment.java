/*
 * Shows the brand's blog URL in an in-app WebView with back, forward and refresh buttons.
 * onCreateView configures the WebView and loads the page. CustomWebViewClient then keeps each
 * navigation inside the WebView and shows a blocking progress dialog from page start to page
 * finish. It also injects the bundled blog script when the assets contain a blog folder, and
 * re-evaluates which navigation buttons are enabled. The show and stop helpers share the
 * progressDialog field, so at most one dialog exists at a time.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class BlogWebViewFragment extends Fragment implements View.OnClickListener  {

    private static final String TAG = "BlogWebViewFragment";

    private static final String ASSET_BLOG_FOLDER_NAME = "blog";
    private static final String ASSET_BLOG_JS_FILE_NAME = "blog_web_view_updates.js";

    /**
     * Non-null only while a dialog is on screen; stopProgressDialog resets it so the next page
     * start can create a new one.
     */
    private ProgressDialog progressDialog = null;
    private WebView blogWebView = null;
    private ImageButton backButton;
    private ImageButton forwardButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blog_web_view, container, false);

        blogWebView = (WebView)rootView.findViewById(R.id.fragment_blog_web_view);
        // The custom client is installed before loadUrl so that the first page's start and finish
        // callbacks drive the dialog and the script injection.
        blogWebView.setWebViewClient(new CustomWebViewClient());
        blogWebView.setWebChromeClient(new WebChromeClient());
        blogWebView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is needed by the blog page and by the javascript: URL that injects the
        // bundled script after each load.
        blogWebView.getSettings().setJavaScriptEnabled(true);
        blogWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        blogWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        blogWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        blogWebView.setBackgroundColor(Color.TRANSPARENT);

        String urlToLoad = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBlogURL();

        blogWebView.loadUrl(urlToLoad);

        backButton = (ImageButton)rootView.findViewById(R.id.fragment_blog_view_button_back);
        backButton.setOnClickListener(this);

        forwardButton = (ImageButton)rootView.findViewById(R.id.fragment_blog_view_button_forward);
        forwardButton.setOnClickListener(this);

        rootView.findViewById(R.id.fragment_blog_view_button_refresh).setOnClickListener(this);

        // At this point the history is empty, so both buttons start dimmed and disabled;
        // onPageFinished enables them once there is history to move through.
        initButtons();

        return rootView;
    }

    /**
     * Each button is either fully opaque and usable, or at half alpha and disabled, depending on
     * whether the WebView history can move in that direction; a null WebView disables both.
     */
    private void initButtons() {
        if (blogWebView != null && blogWebView.canGoBack()) {
            backButton.setAlpha(1.0f);
            backButton.setEnabled(true);
            backButton.setClickable(true);
        } else {
            backButton.setAlpha(0.5f);
            backButton.setEnabled(false);
            backButton.setClickable(false);
        }

        if (blogWebView != null && blogWebView.canGoForward()) {
            forwardButton.setAlpha(1.0f);
            forwardButton.setEnabled(true);
            forwardButton.setClickable(true);
        } else {
            forwardButton.setAlpha(0.5f);
            forwardButton.setEnabled(false);
            forwardButton.setClickable(false);
        }

    }

    /**
     * Display progress dialog with default message
     */
    private void showProgressDialog() {
        // The null check keeps a second dialog from opening when redirects fire several page
        // starts before a finish; without an activity there is nothing to attach the dialog to.
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // The dialog can't be cancelled, so the user waits until onPageFinished dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Hide the existing progress dialog
     */
    private void stopProgressDialog() {
        // Clearing the field after dismissing is what lets showProgressDialog create a dialog for
        // the next page.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        // Back and forward recheck the history because the button state is refreshed only when a
        // page finishes, so the new state appears after the navigated page loads.
        if (viewID == R.id.fragment_blog_view_button_back) {
            if (blogWebView != null && blogWebView.canGoBack()) {
                blogWebView.goBack();
            }
        } else if (viewID == R.id.fragment_blog_view_button_forward) {
            if (blogWebView != null && blogWebView.canGoForward()) {
                blogWebView.goForward();
            }
        } else if (viewID == R.id.fragment_blog_view_button_refresh) {
            if (blogWebView != null) {
                blogWebView.reload();
            }
        }
    }


    /**
     * Class to become a client for the WebViewClient.
     *  URL redirection will be handled by the view itself (not by Web browser)
     *  On loading completion, the bundled blog script (if any) is injected into the page
     */
    private class CustomWebViewClient extends WebViewClient {

        /**
         * WebView client override method for URL redirection (if any)
         * @param view : WebView
         * @param url : URL string for redirection
         * @return : (true) URL redirection will be done directly by WebView Or
         *            (false) URL will be sent to default web browser to handle redirection.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Loading URL:" + url);

            // URLs starting with javascript: are not loaded here. Any other URL, for example a
            // link to another blog post, loads into this same WebView, and returning true keeps
            // the system from handing it to an external browser.
            if (!url.startsWith("javascript:")) {
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * WebView client override method to show Progress dialog (till loading completion)
         * @param webView : WebView
         * @param url : URL string to be loaded
         * @param bitmap : Fav icon (Bitmap) for the URL (if any)
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Started Loading URL:" + url);
            showProgressDialog();
            super.onPageStarted(webView, url, bitmap);
        }

        /**
         * WebView client override method to hide Progress dialog (after loading completion)
         * @param webView : WebView
         * @param url : URL string loaded
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Finished Loading URL:" + url);
            // A page that finishes after the user left the blog has no screen left to update.
            if (getActivity() == null) {
                return;
            }

            try {
                // Lists the root of the assets; the script is looked up only when a top-level
                // "blog" entry exists.
                List<String> assetFileList = Arrays.asList(getActivity().getResources().getAssets().list(""));

                if (assetFileList.contains(ASSET_BLOG_FOLDER_NAME)) {
                     String javaScriptContent = getFileContentFromFile();
                     if (javaScriptContent != null) {
                         // The script runs in the loaded page by being loaded as a javascript:
                         // URL; null content from a read failure skips the injection.
                         webView.loadUrl("javascript:" + javaScriptContent);
                     }
                }
            } catch (IOException ioException) {
                // A failure to list the assets only skips the injection; the buttons and dialog
                // below are still updated.
                Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient:IOException] Exception Occurred:" + ioException.getMessage());
                ioException.printStackTrace();
            }

            // Runs on every page finish, so the button states follow the history after each link,
            // back, forward or reload.
            initButtons();
            stopProgressDialog();
            super.onPageFinished(webView, url);
        }

        /**
         * Reads blog/blog_web_view_updates.js from the assets line by line and joins the lines
         * with no separator, so the script must not depend on line breaks; a // comment, for
         * instance, would swallow the code after it. Returns null when the file can't be opened or
         * read. It is only called from onPageFinished after its activity null check, and the
         * getActivity() call here relies on that.
         */
        private String getFileContentFromFile() {
            AssetManager assetManager = getActivity().getAssets();

            try {
                InputStream inputStream = assetManager.open(ASSET_BLOG_FOLDER_NAME + File.separator + ASSET_BLOG_JS_FILE_NAME);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                inputStream.close();
                return builder.toString();
            } catch (IOException ioException) {
                ioException.printStackTrace();
                return null;
            }
        }
    }
}
