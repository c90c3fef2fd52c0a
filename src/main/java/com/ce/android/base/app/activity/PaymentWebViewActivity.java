package com.ce.android.base.app.activity;

import android.content.Intent;

import com.ce.android.base.app.R;

/**
 * PaymentWebViewActivity
 * <p/>
 * The hosted card page of a guest's Vantiv payment (the page's URL comes as extra_payment_key).
 * It works as {@link AddCreditCardActivity}; the postal code that the card type screen asked for
 * (extra "postal_code") goes back with the card as its zip code.
 */
public class PaymentWebViewActivity extends AddCreditCardActivity {

    @Override
    protected int getTitleResource() {
        return R.string.title_card_payment;
    }

    @Override
    protected void addResultExtras(Intent result) {
        // Null when the starting intent has no "postal_code" extra; both keys then carry null.
        String postalCode = getIntent().getStringExtra(CardTypeSelectionActivity.POSTAL_CODE_KEY);
        result.putExtra(OrderPaymentActivity.EXTRA_PAYMENT_ZIP_CODE, postalCode);
        // The same code also goes under the card type screen's own key, so a reader of either key
        // finds it.
        result.putExtra(CardTypeSelectionActivity.POSTAL_CODE_KEY, postalCode);
    }
}
