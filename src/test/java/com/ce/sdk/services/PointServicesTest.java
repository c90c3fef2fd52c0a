/*
 * Checks the point service before and after sign-in. The balance call must fail first; then the
 * seeded user's balance, history and summary are read in turn from one service instance, each with
 * its own listener.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

import org.junit.Test;

public class PointServicesTest extends SdkServiceTestSupport {

    @Test
    public void balanceHistoryAndSummaryOfTheSignedInUser() throws Exception {
        PointService service = bind(PointService.class);
        service.setPointBalanceListener(listener(PointBalanceListener.class));
        service.getPointBalance();
        // Before signIn() the balance request is expected to fail with the code unauthorized.
        assertError("onPointBalanceServiceError", "unauthorized");

        signIn();
        service.getPointBalance();
        // The same service is reused after signIn(), so the balance listener set above still
        // receives this reply.
        assertEquals(1250, this.<PointBalanceResponse>answer("onPointBalanceServiceSuccess").getConfirmedPoints());
        service.setPointHistoryListener(listener(PointHistoryListener.class));
        Paging paging = new Paging();
        paging.setCount(5);
        // Only the first entry of the paged history is checked.
        service.getPointHistory(new PointHistoryRequest(paging));
        PointHistoryResponse history = answer("onPointHistoryServiceSuccess");
        assertEquals("Order #990", history.getLoyaltyHistories().get(0).getDescription());
        service.setPointSummaryListener(listener(PointSummaryListener.class));
        service.getPointSummary();
        // This callback is named pointSummarySuccess, without the on prefix used by the other
        // callbacks.
        assertEquals(1540, this.<PointSummaryResponse>answer("pointSummarySuccess").getTotalOriginalpoints());
    }
}
