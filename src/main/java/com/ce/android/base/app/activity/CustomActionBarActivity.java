package com.ce.android.base.app.activity;

import android.app.Activity;

/**
 * CustomActionBarActivity
 * <p/>
 * Base of the screens that draw their own action bar (a title and a back button in their layout)
 * instead of the system one. It is a plain framework Activity, so getActionBar() stays available
 * to the subclasses that hide the system bar.
 */
public class CustomActionBarActivity extends Activity {
}
