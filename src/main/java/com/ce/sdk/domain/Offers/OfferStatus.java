package com.ce.sdk.domain.Offers;

/**
 * The kinds of offer list the user can ask for: new (read or not), saved and expired. The name is
 * sent as the offer type of an OffersRequest.
 */
public enum OfferStatus {
    /**
     * The constant's name is sent as text, so renaming a constant changes the request.
     */
    READ,
    SAVED,
    EXPIRED
}
