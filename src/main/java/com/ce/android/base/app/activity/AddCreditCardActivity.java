package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties.PaymentMethod;

/**
 * AddCreditCardActivity
 * <p/>
 * A card entered once, for this payment only, on the payment provider's hosted card page: the
 * page (extra_payment_url, or extra_payment_key when it is a URL or, for Spreedly, the page's
 * HTML) tokenizes the card and hands the token to the JS bridge {@link #KEY_JS_OBJ}. The screen
 * then returns RESULT_OK with the token and card data under the extras OrderPaymentActivity
 * reads; back returns RESULT_CANCELED.
 */
public class AddCreditCardActivity extends CustomActionBarActivity {

    /**
     * The JavaScript global that the hosted page calls.
     */
    public static final String KEY_JS_OBJ = "key_js_obj";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must carry the same view ids, since every view below is looked up by id
        // whichever one is set.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.activity_payment_web_card);
        } else {
            setContentView(R.layout.activity_payment_web);
        }
        // The layout's own bar, with action_bar_title and the back button, takes the place of the
        // platform action bar.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(getTitleResource());
        CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);
        findViewById(R.id.action_bar_back_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.payment_web_view);
        progressBar = (ProgressBar) findViewById(R.id.payment_pb);
        // The spinner stays up and the web view hidden until the first page finishes or fails.
        showProgress(true);
        // The hosted page's tokenizing and the javascript: hook both need JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The Spreedly form is hooked once it has loaded, as in SpreedlyPaymentActivity.
                if (PaymentMethod.SPREEDLY.name().equals(getIntent().getStringExtra("extra_payment_method"))) {
                    // The injected script calls key_js_obj.onPaymentToken with four strings, so it
                    // must match KEY_JS_OBJ and the bridge method's signature.
                    webView.loadUrl("javascript:SpreedlyExpress.onPaymentMethod(function(token, formData) {"
                            + " key_js_obj.onPaymentToken(token, formData['card_type'], formData['month'], formData['year'])});");
                }
                showProgress(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed images or scripts are passed on silently; only a failed main page shows
                // the alert.
                if (!request.isForMainFrame()) {
                    super.onReceivedError(view, request, error);
                    return;
                }
                showProgress(false);
                CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                    @Override
                    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
                        // Any button of the alert leaves the screen as cancelled.
                        onBackPressed();
                    }
                }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_secure_error), false);
                super.onReceivedError(view, request, error);
            }
        });
        // An injected object only appears to pages loaded after it is added, so this must come
        // before the load below.
        webView.addJavascriptInterface(new JavaScriptInterface(), KEY_JS_OBJ);

        // The URL extra wins; the key is read only when no URL was given.
        String page = getIntent().getStringExtra("extra_payment_url");
        if (page == null) {
            page = getIntent().getStringExtra("extra_payment_key");
        }
        // Anything starting with "http", including "https", loads as a URL; other text loads as
        // HTML, and null loads an empty page, whose finish still hides the spinner.
        if (page != null && page.startsWith("http")) {
            webView.loadUrl(page);
        } else {
            // loadDataWithBaseURL keeps '#' and '%' of the HTML as they are.
            webView.loadDataWithBaseURL(null, page != null ? page : "", "text/html", "UTF-8", null);
        }
    }

    /**
     * Returns the screen's title.
     */
    protected int getTitleResource() {
        // Subclasses override this for another title.
        return R.string.title_add_payment_method;
    }

    /**
     * Adds the screen's own extras to the result of a tokenized card.
     */
    protected void addResultExtras(Intent result) {
    }

    private void showProgress(boolean isShown) {
        // Exactly one of the two views is visible at a time.
        progressBar.setVisibility(isShown ? View.VISIBLE : View.GONE);
        webView.setVisibility(isShown ? View.GONE : View.VISIBLE);
    }

    private void returnToken(String token, String cardType, String expirationMonth, String expirationYear) {
        // An empty token leaves the screen open behind the error, so the card can be entered
        // again.
        if (token == null || token.isEmpty()) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getString(R.string.credit_card_add_error));
            return;
        }
        Intent result = new Intent();
        result.putExtra(OrderPaymentActivity.EXTRA_PAYMENT_CARD_TOKEN, token);
        result.putExtra(OrderPaymentActivity.EXTRA_CARD_TYPE, cardType);
        // Month and year go out as ints, -1 when unreadable.
        result.putExtra(OrderPaymentActivity.EXTRA_EXPIRATION_MONTH, toInt(expirationMonth));
        result.putExtra(OrderPaymentActivity.EXTRA_EXPIRATION_YEAR, toInt(expirationYear));
        result.putExtra(OrderPaymentActivity.EXTRA_IS_ONETIME_PAYMENT, true);
        // Called after the standard extras, so a subclass can overwrite any of them.
        addResultExtras(result);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A missing or unreadable number gives -1, which the payment screen leaves unset.
     */
    private static int toInt(String text) {
        try {
            // " 07" gives 7; null throws inside the try and gives -1.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The bridge is removed before the web view goes.
        webView.removeJavascriptInterface(KEY_JS_OBJ);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every exit, whether a token result or back, so each leaves with the back
        // transition.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    private class JavaScriptInterface {

        /**
         * Called by the hosted page, on the web view's bridge thread, with the card's token; the
         * result is made on the UI thread.
         */
        @JavascriptInterface
        public void onPaymentToken(final String token, final String cardType, final String expirationMonth, final String expirationYear) {
            // Bridge methods run off the UI thread, while dialogs, setResult and finish belong on
            // it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    returnToken(token, cardType, expirationMonth, expirationYear);
                }
            });
        }
    }
}
