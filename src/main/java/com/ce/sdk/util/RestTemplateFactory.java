package com.ce.sdk.util;

import com.ce.sdk.configs.SDKContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * RestTemplateFactory
 * <p/>
 * Makes the REST templates that the SDK's intent services call the backend with. Both turn an
 * error reply into an {@link IncentivioRestClientException} with the HTTP status and the code and
 * message of the backend's error body ({"code": ..., "message": ...}). The authenticated one also
 * sends the signed-in user's access token, unless the request sets its own Authorization.
 */
public class RestTemplateFactory {

    /**
     * Thirty seconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 30000;
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private RestTemplateFactory() {
    }

    /**
     * Returns a template for endpoints that need the signed-in user: it sends
     * "Authorization: Bearer" with the SDK's access token when there is one.
     *
     * @return a new REST template
     */
    public static RestTemplate getAuthRestTemplate() {
        // Built on the unauthenticated template, so it keeps that template's error handler,
        // timeouts and PATCH handling, and only adds the token.
        RestTemplate restTemplate = getRestTemplateForUnAuthEndPoints();
        restTemplate.setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // The token is read on each request, not when the template is made, so after a
                // refresh the new token goes out.
                String accessToken = SDKContext.getContextInstance().getAccessToken();
                // An Authorization the request already carries, such as the Basic client value, is
                // left as it is.
                if (accessToken != null && request.getHeaders().getFirst("Authorization") == null) {
                    request.getHeaders().set("Authorization", "Bearer " + accessToken);
                }
                return execution.execute(request, body);
            }
        }));
        return restTemplate;
    }

    /**
     * Returns a template for endpoints that are called before sign-in: it sends no token.
     *
     * @return a new REST template
     */
    public static RestTemplate getRestTemplateForUnAuthEndPoints() {
        // "true" asks for the default message converters.
        RestTemplate restTemplate = new RestTemplate(true, new PatchingRequestFactory());
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                String code = null;
                String message = null;
                try {
                    // The body is read once. A code counts only when it is non-null, and the
                    // message is optional.
                    JsonNode error = OBJECT_MAPPER.readTree(response.getBody());
                    if (error != null && error.hasNonNull("code")) {
                        code = error.get("code").asText();
                        message = error.hasNonNull("message") ? error.get("message").asText() : null;
                    }
                } catch (IOException e) {
                    // No JSON error body: only the HTTP status is known.
                }
                // Thrown for every error status, even when the body is not JSON; then code and
                // message are null.
                throw new IncentivioRestClientException(response.getStatusCode(), code, message);
            }
        });
        return restTemplate;
    }

    /**
     * HttpURLConnection knows no PATCH, so a PATCH goes out as a POST that names the method in
     * X-HTTP-Method-Override.
     */
    private static class PatchingRequestFactory extends SimpleClientHttpRequestFactory {

        PatchingRequestFactory() {
            setConnectTimeout(TIMEOUT_MILLIS);
            setReadTimeout(TIMEOUT_MILLIS);
        }

        @Override
        protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
            // The backend has to honour X-HTTP-Method-Override, or the call is handled as a plain
            // POST.
            if ("PATCH".equals(httpMethod)) {
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                // Reassigned before the super call, so the connection's method is set to POST,
                // with the header already in place.
                httpMethod = "POST";
            }
            super.prepareConnection(connection, httpMethod);
        }
    }
}
