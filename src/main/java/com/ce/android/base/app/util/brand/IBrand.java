package com.ce.android.base.app.util.brand;

/**
 * IBrand
 * <p/>
 * Implemented by the application: it holds the brand whose properties the app runs with.
 */
public interface IBrand {

    /**
     * Returns the brand properties the app currently runs with.
     */
    IBrandProperties getBrand();

    void setBrand(IBrandProperties brandProperties);
}
