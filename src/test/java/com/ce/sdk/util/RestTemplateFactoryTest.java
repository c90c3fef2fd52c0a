/*
 * Runs the SDK's RestTemplate factory against a local JDK HttpServer. It checks that error replies
 * become IncentivioRestClientException with the HTTP status and, when the body is JSON, the code
 * and message from that body. It also checks that only the auth template adds the Bearer access
 * token. The server starts on a free port before each test and stops after it; the SDK's
 * authentication session is cleared at the same time, so a token set by one test does not reach
 * the next.
 */
package com.ce.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ce.sdk.configs.SDKContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpStatus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RestTemplateFactoryTest {

    private HttpServer server;
    private String baseUrl;
    /**
     * Volatile because the server's handler thread writes it and the test thread reads it.
     */
    private volatile String seenAuthorization;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; after start the chosen port is read back into
        // baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/error", exchange -> {
            byte[] body = "{\"code\":\"USER_NOT_FOUND\",\"message\":\"No such user\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The content length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/plain", exchange -> {
            // A length of -1 sends no body at all, so this error carries no JSON to parse.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.createContext("/echo", exchange -> {
            // Records this header for each request; getFirst gives null when the header is absent,
            // which the last assertion relies on.
            seenAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The access token lives in the shared SDKContext instance, so the session is cleared here
        // rather than left for the next test.
        SDKContext.getContextInstance().clearAuthenticationSession();
    }

    @Test
    public void errorReplyBecomesIncentivioRestClientException() {
        try {
            RestTemplateFactory.getRestTemplateForUnAuthEndPoints().getForObject(baseUrl + "/error", String.class);
            // Reached only if no exception was thrown.
            fail("an error status must throw");
        } catch (IncentivioRestClientException e) {
            assertEquals(HttpStatus.NOT_FOUND, e.getHttpStatusCode());
            assertEquals("USER_NOT_FOUND", e.getIncentivioCode());
            assertEquals("No such user", e.getIncentivioMessage());
        }
        try {
            // The auth template gets the body-less 503, so error handling is checked on both
            // templates.
            RestTemplateFactory.getAuthRestTemplate().getForObject(baseUrl + "/plain", String.class);
            fail("an error status must throw");
        } catch (IncentivioRestClientException e) {
            assertEquals(HttpStatus.SERVICE_UNAVAILABLE, e.getHttpStatusCode());
            // With no body there is no code to read, so it is expected to be null.
            assertNull(e.getIncentivioCode());
        }
    }

    @Test
    public void authTemplateSendsTheAccessTokenAndUnAuthTemplateDoesNot() {
        SDKContext.getContextInstance().setAccessToken("token-1");
        RestTemplateFactory.getAuthRestTemplate().getForObject(baseUrl + "/echo", String.class);
        assertEquals("Bearer token-1", seenAuthorization);

        RestTemplateFactory.getRestTemplateForUnAuthEndPoints().getForObject(baseUrl + "/echo", String.class);
        // The field keeps the first request's value until it is overwritten, so null here shows
        // that the second request came with no Authorization header.
        assertNull(seenAuthorization);
    }
}
