package com.ce.android.base.app.util;

/**
 * GooglePay
 * <p/>
 * The brand's Google Pay setting (IBrandProperties.getGooglePayEnvironment). Minimal version:
 * only the type is named so far; later work of the payment area completes it.
 */
public class GooglePay {
}
