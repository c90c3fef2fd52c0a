/*
 * Exercises the offer services for a signed-in user: deleting an unknown offer, then fetching,
 * marking as read and redeeming a distributed offer. Each step sets its listener, fires the
 * request and lets answer() run the started services, so the asserted callback name is the one
 * that fired last. Both tests call signIn() first because it puts the user's access token and
 * account id in the SDK context.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.services.offers.DistributedOfferListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateService;

import org.junit.Test;

public class OffersServicesTest extends SdkServiceTestSupport {

    @Test
    public void deletingAnUnknownOfferReachesTheErrorListener() throws Exception {
        signIn();
        OfferDeleteStatusUpdateService delete = bind(OfferDeleteStatusUpdateService.class);
        delete.setOfferDeleteStatusUpdateListener(listener(OfferDeleteStatusUpdateListener.class));
        delete.offerDeleteStatusUpdate(new OfferStatusUpdateRequest("doffer-none"));
        // assertError demands status 1004 and compares the backend's code with the exception's
        // error message.
        assertError("onOfferDeleteStatusUpdateError", "OFFER_NOT_FOUND");
    }

    @Test
    public void aDistributedOfferIsOpenedAndRedeemed() throws Exception {
        signIn();
        DistributedOfferService service = bind(DistributedOfferService.class);
        service.setDistributedOfferListener(listener(DistributedOfferListener.class));
        service.getDistributedOffer(new DistributedOfferRequest("doffer-1", "EN"));
        assertEquals("$5 off $20", this.<DistributedOfferResponse>answer("onDistributedOfferSuccess").getTitle());
        // One service instance holds separate listeners for fetching an offer and for updating its
        // status, so this listener must be set before the update.
        service.setDistributedOfferUpdateStatusListener(listener(DistributedOfferUpdateStatusListener.class));
        service.updateDistributedOfferStatus(new DistributedOfferStatusUpdateRequest("doffer-1", "READ"));
        // The reply itself is not checked, but answer() still fails unless the success callback
        // was the last call.
        answer("onDistributedOfferUpdateStatusSuccess");

        DistributedOfferRedeemService redeem = bind(DistributedOfferRedeemService.class);
        redeem.setDistributedOfferRedeemListener(listener(DistributedOfferRedeemListener.class));
        // Redeem by code leaves the first request field null and fills the code, while redeem by
        // id below fills only the first field.
        redeem.redeemDistributedOfferByCode(new DistributedOfferRedeemRequest(null, "COOKIE"));
        answer("onDistributedOfferRedeemSuccess");
        redeem.redeemDistributedOfferById(new DistributedOfferRedeemRequest("doffer-3", null));
        // doffer-3 is expected to be refused with OFFER_NOT_FOUND, unlike doffer-1 above, which
        // was fetched and marked READ.
        assertError("onDistributedOfferRedeemError", "OFFER_NOT_FOUND");
    }
}
