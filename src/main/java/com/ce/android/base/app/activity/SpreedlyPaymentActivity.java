/*
 * Adds a payment card through a Spreedly Express form that is loaded from an HTML string into a
 * WebView. When the page finishes loading, InjectJsScript hooks the form so the name, month, year
 * and token come back as one '&'-joined string to the JavaScriptInterface exposed as key_js_obj. A
 * four-part string triggers addCard, which binds AddCardService on first use and sends the card
 * from onServiceConnected. AddCardListener then either sets RESULT_OK and finishes, or shows an
 * error whose OK goes back. showProgress and stopProgress swap the spinner and the WebView so that
 * one of them is visible at a time.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.util.LocalBinder;

public class SpreedlyPaymentActivity extends CustomActionBarActivity
{
    /**
     * Name under which the bridge object is visible to page scripts; it must match the key_js_obj
     * identifier inside the injected script.
     */
    public static final String KEY_JS_OBJ = "key_js_obj";
    public static final String EXTRA_KEY_HTML_CONTENT = "extra_html_content";

    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Set by textFromWeb and read by getCreditCard: index 0 is the full name used as the nickname,
     * 1 the month, 2 the year and 3 the token.
     */
    private String[] dataArray;
    /**
     * Null until the bound service connects and again after it disconnects; addCard binds the
     * service when this is null.
     */
    private AddCardService addCardService;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String appTheme = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
        // Both layouts must hold every view id looked up below, since the lookups are not
        // null-checked.
        if (appTheme.equalsIgnoreCase("CARD"))
        {
            setContentView(R.layout.activity_payment_web_card);
        }
        else
        {
            setContentView(R.layout.activity_payment_web);
        }

        initActionBar();
        mWebView = (WebView) findViewById(R.id.payment_web_view);
        progressBar = (ProgressBar) findViewById(R.id.payment_pb);

        // The spinner covers the WebView until the page finishes loading.
        showProgress();

        // JavaScript must be on for both the form and the injected hook; DOM storage is enabled
        // for the page's scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The injected call needs the page's SpreedlyExpress object, so it runs only after
                // a load finishes, and again after each later load.
                InjectJsScript();
                stopProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // A load error of the page itself shows a dialog that closes the screen on any
                // button; a sub-resource's error does not.
                if (request.isForMainFrame()) {
                    showErrorDialog();
                }
                super.onReceivedError(view, request, error);
            }

        });

        // Registered before loadData, because an added interface becomes visible to page script
        // only from the next page load.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), KEY_JS_OBJ);

        String content = getIntent().getStringExtra(EXTRA_KEY_HTML_CONTENT);

        // The page is the HTML string from the intent, not a fetched URL.
        mWebView.loadData(content, "text/html", "UTF-8");
    }

    // Hooks the Spreedly form so the card data and token are passed back to textFromWeb
    private void InjectJsScript()
    {
        // Fields are joined with '&', so an '&' inside the name or token changes the part count
        // that textFromWeb checks.
        mWebView.loadUrl("javascript:SpreedlyExpress.onPaymentMethod(function(token, formData) { var data = formData;" + "data['token']=token;"
                         + " key_js_obj.textFromWeb(data['full_name']+'&'+data['month']+'&'+data['year']+'&'+data['token'])});");

    }

    private void initActionBar()
    {
        if (getActionBar() != null)
        {
            // The native bar is hidden; the layout's own title and back button stand in for it.
            getActionBar().hide();
        }
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.title_add_payment_method);
        CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);

        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    private void addCard()
    {
        // Offline shows a no-internet dialog whose OK goes back. Otherwise, a missing service is
        // bound first and the send happens from onServiceConnected.
        if (CommonUtils.isConnectionAvailable(this))
        {
            if (addCardService != null)
            {
                try
                {
                    // The spinner is hidden again by the listener callbacks or by the catch.
                    showProgress();
                    addCardService.addCard(getCreditCard());
                }
                catch (IncentivioException e)
                {
                    stopProgress();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
            else
            {
                Intent intent = new Intent(this, AddCardService.class);
                // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then calls
                // addCard a second time to actually send the card.
                bindService(intent, addCardConnection, Context.BIND_AUTO_CREATE);
            }
        }
        else
        {
            stopProgress();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private CreditCard getCreditCard()
    {
        CreditCard card = new CreditCard();

        card.setPaymentType("Card");
        card.setNickname(dataArray[0]);
        try
        {
            // A month or year that is not a number is printed and left unset, and the card is
            // still built and sent.
            card.setExpirationMonth(Integer.parseInt(dataArray[1]));
            card.setExpirationYear(Integer.parseInt(dataArray[2]));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        card.setPaymentToken(dataArray[3]);
        // Read from the launching intent's extra_location_id; null when the caller sent none.
        card.setLocationId(this.getIntent().getStringExtra("extra_location_id"));
        card.setIsDefault(true);

        return card;
    }

    private ServiceConnection addCardConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            addCardService = (AddCardService) ((LocalBinder) service).getService();
            if (addCardService != null)
            {
                // The listener is attached before addCard so the reply to this first send is
                // delivered.
                addCardService.setAddCardListener(addCardListener);
            }
            addCard();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            addCardService = null;
        }

    };

    private AddCardListener addCardListener = new AddCardListener()
    {

        @Override
        public void onAddCardSuccess(Boolean success)
        {
            stopProgress();
            if (success)
            {
                // RESULT_OK tells the caller that a card was added; every other exit leaves the
                // default canceled result.
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                // A false result shows an error whose OK goes back.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                               getString(R.string.credit_card_add_error));
            }
        }

        @Override
        public void onAddCardError(IncentivioException error)
        {
            stopProgress();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                           getString(R.string.credit_card_add_error));
        }
    };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener()
    {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType eventType)
        {
            // Only OK leads back; other button events are ignored here.
            if (event == CustomAlertDialog.ButtonEvent.OK)
            {
                onBackPressed();
            }

        }
    };

    private void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    private void stopProgress()
    {
        progressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showErrorDialog()
    {
        // Every button on this dialog leaves the screen, unlike customAlertDialogListener, which
        // reacts only to OK.
        stopProgress();
        CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener()
        {

            @Override
            public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType eventType)
            {
                onBackPressed();
            }

        }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_secure_error), false);
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // The catch also covers the case where the service was never bound, for which
            // unbindService throws.
            mWebView.removeJavascriptInterface(KEY_JS_OBJ);
            unbindService(addCardConnection);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    private class JavaScriptInterface
    {
        /**
         * Called from JavaScript on a WebView background thread; the work runs on the UI thread.
         */
        @JavascriptInterface
        public void textFromWeb(final String jsString)
        {
            runOnUiThread(new Runnable()
            {
            @Override
            public void run()
            {
            // Null or empty strings are dropped without any message.
            if (jsString != null && !jsString.isEmpty())
            {
                dataArray = jsString.split("&");
                // split drops trailing empty strings, so a string made only of '&' gives zero
                // parts and the generic error.
                if (dataArray.length > 0)
                {
                    // Exactly four parts starts the save, as in "N&12&30&T"; "N&12&30&" splits
                    // into three parts and shows "N" as the error text.
                    if (dataArray.length == 4)
                    {
                        addCard();
                    }
                    else
                    {
                        // The first part is shown as the message; with no listener passed, nothing
                        // here reacts to the dialog's buttons.
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, dataArray[0]);
                    }
                }
                else
                {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                                   getString(R.string.credit_card_add_error));
                }
            }
            }
            });
        }
    }
}
