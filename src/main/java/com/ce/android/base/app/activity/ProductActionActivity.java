package com.ce.android.base.app.activity;

import android.app.Activity;

/**
 * ProductActionActivity
 * <p/>
 * The screen a product's action button opens (BrandProperties.getProductActionActivityClass).
 * Minimal version: only the class is named so far; later work of the menu area completes it.
 */
public class ProductActionActivity extends Activity {
}
