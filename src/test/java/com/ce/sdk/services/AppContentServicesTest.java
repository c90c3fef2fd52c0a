/*
 * Binds the app-compatibility, app-content and activity-based-content SDK services and gives each
 * a listener. It reads what each listener receives through answer and assertError. The
 * compatibility check and the app offers run without signing in, and signIn comes only before the
 * activity-based content request.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.services.appcompatibility.AppCompatibilityListener;
import com.ce.sdk.services.appcompatibility.AppCompatibilityService;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppContentServicesTest extends SdkServiceTestSupport {

    @Test
    public void anUnknownPlatformReachesTheErrorListener() throws Exception {
        AppCompatibilityService service = bind(AppCompatibilityService.class);
        service.setAppCompatibilityListener(listener(AppCompatibilityListener.class));
        // An unsupported platform name is refused through onAppCompatibilityError with
        // UNKNOWN_PLATFORM.
        service.checkAppCompatibility(new AppCompatibilityRequest("symbian", "1.0"));
        assertError("onAppCompatibilityError", "UNKNOWN_PLATFORM");
    }

    @Test
    public void theAppsOffersAndTheContentOfAnActivity() throws Exception {
        AppContentService content = bind(AppContentService.class);
        content.setAppOffersListener(listener(AppOffersListener.class));
        // The offers request asks for a page of 10 in English, and the test checks only the title
        // of the first offer returned.
        Paging paging = new Paging();
        paging.setCount(10);
        content.getAppOffers(new AppContentRequest(paging, "EN"), false);
        assertEquals("$5 off $20", this.<List<DistributedOfferResponse>>answer("onAppOffersServiceSuccess").get(0).getTitle());

        signIn();
        ActivityBasedContentService activity = bind(ActivityBasedContentService.class);
        activity.setActivityBasedContentListener(listener(ActivityBasedContentListener.class));
        // The events map an activity key to the item references it concerns, here one
        // product-share event for one item. The request also carries language, latitude, longitude
        // and a time, and only the title of the response's first offer is checked.
        HashMap<String, ArrayList<String>> events = new HashMap<>();
        events.put("product_share:fb", new ArrayList<>(Collections.singletonList("PRO:item-cookie")));
        ActivityBasedContentRequest request = new ActivityBasedContentRequest("EN", "42.35", "-71.06", "2024-02-01T12:00:00", events);
        activity.getActivityBasedContents(request);
        ActivityBasedContentResponse response = answer("onActivityBasedContentServiceSuccess");
        assertEquals("Thanks for sharing", response.getOfferList().getOffers().get(0).getTitle());
    }
}
