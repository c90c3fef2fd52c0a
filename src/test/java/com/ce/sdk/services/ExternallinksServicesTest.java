/*
 * Asks the external links service, with no signIn call, about an unknown client. The listener's
 * onExternalLinksError must then report INVALID_CLIENT.
 */
package com.ce.sdk.services;

import com.ce.sdk.services.externallinks.ExternalLinksListener;
import com.ce.sdk.services.externallinks.ExternalLinksService;

import org.junit.Test;

public class ExternallinksServicesTest extends SdkServiceTestSupport {

    @Test
    public void anUnknownClientReachesTheErrorListener() throws Exception {
        ExternalLinksService service = bind(ExternalLinksService.class);
        service.setExternalLinkListener(listener(ExternalLinksListener.class));
        service.getExternalLinks("nobody");
        assertError("onExternalLinksError", "INVALID_CLIENT");
    }
}
