package com.ce.sdk.domain.checkIn;

import android.os.Parcelable;

/**
 * A body that the check-in call can send: a check-in or a shared message.
 */
public interface Request extends Parcelable {
}
