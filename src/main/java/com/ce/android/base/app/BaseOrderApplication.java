package com.ce.android.base.app;

import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

/**
 * The Application named in the manifest: it sets the shipped brand before the shared start-up
 * code reads it.
 */
public class BaseOrderApplication extends IncentivioAplication {

    /**
     * Sets the brand first, because IncentivioAplication.onCreate reads it directly.
     */
    @Override
    public void onCreate() {
        // Keep this before super.onCreate; afterwards the shared start-up would read an unset
        // brand.
        setBrand(new BaseOrderBrandProperties(this));
        super.onCreate();
    }
}
