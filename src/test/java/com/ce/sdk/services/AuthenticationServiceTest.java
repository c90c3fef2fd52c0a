package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ce.android.base.app.host.ServiceHost;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;

import org.junit.Test;

public class AuthenticationServiceTest extends SdkServiceTestSupport {

    private AuthenticationResponse response;
    private IncentivioException error;

    @Test
    public void passwordGrantAnswersTheListenerWithATokenOrTheBackendsError() throws Exception {
        AuthenticationService service = bind(AuthenticationService.class);
        service.setAuthenticationServiceListener(new AuthenticationServiceListener() {
            @Override
            public void onAuthenticationServiceSuccess(AuthenticationResponse resp) {
                response = resp;
            }

            @Override
            public void onAuthenticationServiceError(IncentivioException e) {
                error = e;
            }
        });
        service.requestAuthenticationToken(new AuthenticationRequest(USER, PASSWORD));
        ServiceHost.settle();
        assertNotNull(response.getAccessToken());

        service.requestAuthenticationToken(new AuthenticationRequest(USER, "wrong"));
        ServiceHost.settle();
        assertEquals(1004, error.getStatusCode());
        assertEquals("invalid_grant", error.getErrorMessage());
    }
}
