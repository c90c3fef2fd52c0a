package com.ce.sdk.util;

import android.os.Binder;

/**
 * LocalBinder
 * <p/>
 * The binder that every bound SDK service returns, so the caller in the same process gets the
 * service itself.
 *
 * @param <T> the service type
 */
public class LocalBinder<T> extends Binder {

    /**
     * The service is handed over as the object itself, which only a caller in the same process can
     * use.
     */
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
