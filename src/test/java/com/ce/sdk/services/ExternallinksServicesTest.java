package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.services.externallinks.ExternalLinksListener;
import com.ce.sdk.services.externallinks.ExternalLinksService;

import org.junit.Test;

public class ExternallinksServicesTest extends SdkServiceTestSupport {

    @Test
    public void theDeliveryLinksOfTheClient() throws Exception {
        ExternalLinksService service = bind(ExternalLinksService.class);
        service.setExternalLinkListener(listener(ExternalLinksListener.class));
        service.getExternalLinks("demo-client");
        assertEquals("DoorStep", this.<ExternalLinksResponse>answer("onExternalLinksSuccess").getExternalLinks().get(0).getName());
        service.getExternalLinks("nobody");
        assertError("onExternalLinksError", "INVALID_CLIENT");
    }
}
