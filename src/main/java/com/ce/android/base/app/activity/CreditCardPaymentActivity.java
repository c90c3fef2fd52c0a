package com.ce.android.base.app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties.PaymentMethod;
import com.ce.sdk.core.services.payment.CardListIntentService;
import com.ce.sdk.core.services.payment.DeleteCardIntentService;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * CreditCardPaymentActivity
 * <p/>
 * The signed-in user's cards. For a card payment it lists the saved cards: picking one returns
 * its id as the payment token, a card can be deleted, and a new one added (Spreedly's form saves
 * it to the list; the other providers' card screen returns it for this payment only). With
 * extra_other_gift_card it takes another gift card's number instead, adds the card to the
 * user's account (as the default card when no payment is under way) and returns its id. The
 * results carry the extras OrderPaymentActivity reads.
 */
public class CreditCardPaymentActivity extends CustomActionBarActivity {

    private static final String TAG = CreditCardPaymentActivity.class.getSimpleName();
    private static final String ACTION_CARD_LIST = "com.ce.sdk.domain.payment.broadcast_card_list";
    private static final String ACTION_CARD_DELETE = "com.ce.sdk.domain.payment.broadcast_card_delete";
    private static final int SAVE_CARD_REQ_CODE = 3101;
    private static final int ONE_TIME_CARD_REQ_CODE = 3102;

    private boolean isOtherGiftCard;
    private ProgressBar progressBar;
    private ListView cardListView;
    private TextView emptyTextView;
    private final List<CreditCard> cards = new ArrayList<>();
    private ArrayAdapter<CreditCard> cardAdapter;
    private CreditCardEditText giftCardNumberEditText;
    private GiftCardPurchaseService purchaseService;
    private GiftCardPurchaseRequest purchaseRequest;

    private final BroadcastReceiver cardListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProgress(false);
            if (intent.getBooleanExtra("is_error", false)) {
                showError(intent.getStringExtra("incentivio_message"));
                return;
            }
            CardListResponse response = intent.getParcelableExtra("card_list_response");
            cards.clear();
            if (response != null && response.getPaymentInstruments() != null) {
                cards.addAll(response.getPaymentInstruments());
            }
            cardAdapter.notifyDataSetChanged();
            emptyTextView.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    private final BroadcastReceiver cardDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProgress(false);
            if (intent.getBooleanExtra("is_error", false)) {
                showError(intent.getStringExtra("incentivio_message"));
            } else {
                loadCards();
            }
        }
    };

    private final GiftCardPurchaseListener giftCardListener = new GiftCardPurchaseListener() {
        @Override
        public void onGiftCardPurchaseSuccess(GiftCardResponse response) {
            showProgress(false);
            if (response != null && response.getPaymentInstrumentId() != null) {
                Intent result = new Intent();
                result.putExtra(OrderPaymentActivity.EXTRA_PAYMENT_CARD_TOKEN, response.getPaymentInstrumentId());
                result.putExtra(OrderPaymentActivity.EXTRA_CARD_TYPE, response.getCardType());
                setResult(RESULT_OK, result);
                finish();
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
            }
        }

        @Override
        public void onGiftCardPurchaseError(IncentivioException exception) {
            showProgress(false);
            showError(exception.getErrorDescription(getApplicationContext()));
        }
    };

    private final ServiceConnection purchaseServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            purchaseService = ((LocalBinder<GiftCardPurchaseService>) binder).getService();
            if (purchaseService != null) {
                purchaseService.setGiftCardPurchaseListener(giftCardListener);
                addGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            purchaseService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_payment);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        isOtherGiftCard = getIntent().getBooleanExtra("extra_other_gift_card", false);

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(isOtherGiftCard ? R.string.credit_card_other_gift_card_title : R.string.credit_card_payment_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewUtils.TextViewTypes.ACTION_BAR);
        findViewById(R.id.action_bar_back_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.credit_card_progress);

        TextView amountTextView = (TextView) findViewById(R.id.credit_card_amount);
        String amount = getIntent().getStringExtra("extra_amount");
        if (amount != null) {
            amountTextView.setText(getString(R.string.credit_card_amount_text, amount));
            CommonUtils.setTextViewStyle(getApplicationContext(), amountTextView, TextViewUtils.TextViewTypes.TITLE);
        } else {
            amountTextView.setVisibility(View.GONE);
        }

        if (isOtherGiftCard) {
            findViewById(R.id.credit_card_saved_cards_layout).setVisibility(View.GONE);
            giftCardNumberEditText = (CreditCardEditText) findViewById(R.id.credit_card_gift_card_number);
            CommonUtils.setTextViewStyle(getApplicationContext(), giftCardNumberEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            Button useButton = (Button) findViewById(R.id.credit_card_use_gift_card_button);
            CommonUtils.setTextViewStyle(getApplicationContext(), useButton, TextViewUtils.TextViewTypes.BUTTON);
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    useGiftCard();
                }
            });
        } else {
            findViewById(R.id.credit_card_gift_card_layout).setVisibility(View.GONE);
            setUpCardList();
            LocalBroadcastManager.getInstance(this).registerReceiver(cardListReceiver, new IntentFilter(ACTION_CARD_LIST));
            LocalBroadcastManager.getInstance(this).registerReceiver(cardDeleteReceiver, new IntentFilter(ACTION_CARD_DELETE));
            loadCards();
        }
    }

    private void setUpCardList() {
        emptyTextView = (TextView) findViewById(R.id.credit_card_empty_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), emptyTextView, TextViewUtils.TextViewTypes.LABELS);
        cardListView = (ListView) findViewById(R.id.credit_card_list);
        cardAdapter = new ArrayAdapter<CreditCard>(this, R.layout.credit_card_list_item, R.id.credit_card_item_text, cards) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = (TextView) row.findViewById(R.id.credit_card_item_text);
                text.setText(describe(cards.get(position)));
                CommonUtils.setTextViewStyle(getApplicationContext(), text, TextViewUtils.TextViewTypes.LABELS);
                row.findViewById(R.id.credit_card_item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(cards.get(position));
                    }
                });
                return row;
            }
        };
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                useSavedCard(cards.get(position));
            }
        });
        Button addButton = (Button) findViewById(R.id.add_credit_card_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), addButton, TextViewUtils.TextViewTypes.BUTTON);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard();
            }
        });
    }

    /**
     * A card's name and expiry, e.g. "Dana Demo 12/30".
     */
    private static String describe(CreditCard card) {
        String name = card.getNickname() != null ? card.getNickname() : "";
        return String.format(Locale.US, "%s %02d/%02d", name, card.getExpirationMonth(), card.getExpirationYear() % 100).trim();
    }

    private void loadCards() {
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
            return;
        }
        showProgress(true);
        startService(new Intent(this, CardListIntentService.class));
    }

    private void confirmDelete(final CreditCard card) {
        CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
            @Override
            public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
                if (event == CustomAlertDialog.ButtonEvent.OK) {
                    showProgress(true);
                    startService(new Intent(CreditCardPaymentActivity.this, DeleteCardIntentService.class)
                            .putExtra(DeleteCardIntentService.EXTRA_GET_DELETE_CARD_REQ_OBJ, card.getPaymentInstrumentId()));
                }
            }
        }, CustomAlertDialog.CustomAlertDialogType.DELETE_CREDIT_CARD, null);
    }

    /**
     * A saved card pays by its id; the provider holds its details.
     */
    private void useSavedCard(CreditCard card) {
        Intent result = new Intent();
        result.putExtra(OrderPaymentActivity.EXTRA_PAYMENT_CARD_TOKEN, card.getPaymentInstrumentId());
        result.putExtra(OrderPaymentActivity.EXTRA_EXPIRATION_MONTH, card.getExpirationMonth());
        result.putExtra(OrderPaymentActivity.EXTRA_EXPIRATION_YEAR, card.getExpirationYear());
        result.putExtra(OrderPaymentActivity.EXTRA_IS_ONETIME_PAYMENT, false);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Spreedly's form saves the new card (SpreedlyPaymentActivity reads the form's HTML from its
     * own extra); the other providers' card screen gets this screen's extras.
     */
    private void addCard() {
        if (PaymentMethod.SPREEDLY.name().equals(getIntent().getStringExtra("extra_payment_method"))) {
            Intent intent = new Intent(this, SpreedlyPaymentActivity.class);
            intent.putExtra(SpreedlyPaymentActivity.EXTRA_KEY_HTML_CONTENT, getIntent().getStringExtra("extra_payment_key"));
            intent.putExtra("extra_location_id", getIntent().getStringExtra("extra_location_id"));
            startActivityForResult(intent, SAVE_CARD_REQ_CODE);
        } else {
            Intent intent = new Intent(this, AddCreditCardActivity.class);
            intent.putExtras(getIntent());
            startActivityForResult(intent, ONE_TIME_CARD_REQ_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SAVE_CARD_REQ_CODE && resultCode == RESULT_OK) {
            loadCards();
        } else if (requestCode == ONE_TIME_CARD_REQ_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void useGiftCard() {
        String number = giftCardNumberEditText.getText().toString().replaceAll(" ", "");
        if (number.length() < 5) {
            giftCardNumberEditText.setError(getString(R.string.card_no_invalid));
            return;
        }
        purchaseRequest = new GiftCardPurchaseRequest();
        purchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            purchaseRequest.setUserId(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccountId());
        }
        if (IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs() != null
                && IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard() != null) {
            purchaseRequest.setLocationId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultLocation());
        }
        purchaseRequest.setPaymentToken(number);
        purchaseRequest.setPaymentType("CARD_NOT_PRESENT");
        purchaseRequest.setSourceType("MOBILE");
        // Changing the card (no payment under way) makes the new card the default one.
        purchaseRequest.setDefault(getIntent().getStringExtra("extra_amount") == null);
        purchaseRequest.setLastFour(number.substring(number.length() - 4));
        addGiftCard();
    }

    private void addGiftCard() {
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
        } else if (purchaseService != null) {
            try {
                showProgress(true);
                purchaseService.purchaseGiftCard(purchaseRequest);
            } catch (IncentivioException e) {
                showProgress(false);
                Log.e(TAG, e.getErrorMessage());
            }
        } else {
            bindService(new Intent(this, GiftCardPurchaseService.class), purchaseServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void showProgress(boolean isShown) {
        progressBar.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    private void showError(String message) {
        if (message == null || message.isEmpty()) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, message);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardListReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardDeleteReceiver);
        try {
            unbindService(purchaseServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Not bound: " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
