package com.ce.sdk.domain.mobilelist;

/**
 * A channel through which an item can be ordered.
 */
public enum OrderingChannel {
    /**
     * MOBILE is the only channel value this enum can hold.
     */
    MOBILE
}
