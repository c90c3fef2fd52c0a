package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.services.offers.DistributedOfferListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.offers.ExpiredOffersListener;
import com.ce.sdk.services.offers.GetExpiredOffersService;
import com.ce.sdk.services.offers.GetNewOffersService;
import com.ce.sdk.services.offers.GetSavedOffersService;
import com.ce.sdk.services.offers.NewOffersListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateService;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateListener;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateService;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateListener;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateService;
import com.ce.sdk.services.offers.SavedOffersListener;

import org.junit.Test;

public class OffersServicesTest extends SdkServiceTestSupport {

    @Test
    public void offersMoveFromNewToSavedToUsed() throws Exception {
        signIn();
        GetNewOffersService fresh = bind(GetNewOffersService.class);
        fresh.setNewOffersListener(listener(NewOffersListener.class));
        fresh.getNewOffers(new OffersRequest("user-1", 0));
        assertEquals("Free cookie", this.<OffersResponse>answer("onGetNewOffersSuccess").getOffers().get(0).getTitle());

        OfferSaveStatusUpdateService save = bind(OfferSaveStatusUpdateService.class);
        save.setOfferSaveStatusUpdateListener(listener(OfferSaveStatusUpdateListener.class));
        save.offerSaveStatusUpdate(new OfferStatusUpdateRequest("doffer-1"));
        answer("onOfferSaveStatusUpdateSuccess");
        GetSavedOffersService saved = bind(GetSavedOffersService.class);
        saved.setSavedOffersListener(listener(SavedOffersListener.class));
        saved.getSavedOffers(new OffersRequest("user-1", 0));
        assertEquals("doffer-1", this.<OffersResponse>answer("onGetSavedOffersSuccess").getOffers().get(0).getDistributedOfferId());

        OfferRedeemStatusUpdateService redeem = bind(OfferRedeemStatusUpdateService.class);
        redeem.setOfferRedeemStatusUpdateListener(listener(OfferRedeemStatusUpdateListener.class));
        redeem.offerRedeemStatusUpdate(new OfferStatusUpdateRequest("doffer-2"));
        answer("onOfferRedeemStatusUpdateSuccess");
        GetExpiredOffersService expired = bind(GetExpiredOffersService.class);
        expired.setExpiredOffersListener(listener(ExpiredOffersListener.class));
        expired.getExpiredOffers(new OffersRequest("user-1", 0));
        assertEquals("doffer-2", this.<OffersResponse>answer("onGetExpiredOffersSuccess").getOffers().get(0).getDistributedOfferId());

        OfferDeleteStatusUpdateService delete = bind(OfferDeleteStatusUpdateService.class);
        delete.setOfferDeleteStatusUpdateListener(listener(OfferDeleteStatusUpdateListener.class));
        delete.offerDeleteStatusUpdate(new OfferStatusUpdateRequest("doffer-none"));
        assertError("onOfferDeleteStatusUpdateError", "OFFER_NOT_FOUND");
    }

    @Test
    public void aDistributedOfferIsOpenedAndRedeemed() throws Exception {
        signIn();
        DistributedOfferService service = bind(DistributedOfferService.class);
        service.setDistributedOfferListener(listener(DistributedOfferListener.class));
        service.getDistributedOffer(new DistributedOfferRequest("doffer-1", "EN"));
        assertEquals("$5 off $20", this.<DistributedOfferResponse>answer("onDistributedOfferSuccess").getTitle());
        service.setDistributedOfferUpdateStatusListener(listener(DistributedOfferUpdateStatusListener.class));
        service.updateDistributedOfferStatus(new DistributedOfferStatusUpdateRequest("doffer-1", "READ"));
        answer("onDistributedOfferUpdateStatusSuccess");

        DistributedOfferRedeemService redeem = bind(DistributedOfferRedeemService.class);
        redeem.setDistributedOfferRedeemListener(listener(DistributedOfferRedeemListener.class));
        redeem.redeemDistributedOfferByCode(new DistributedOfferRedeemRequest(null, "COOKIE"));
        answer("onDistributedOfferRedeemSuccess");
        redeem.redeemDistributedOfferById(new DistributedOfferRedeemRequest("doffer-3", null));
        assertError("onDistributedOfferRedeemError", "OFFER_NOT_FOUND");
    }
}
