package com.ce.sdk.util;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientException;

/**
 * IncentivioRestClientException
 * <p/>
 * Thrown by the SDK's REST templates when the backend answers with an error status. It carries
 * the HTTP status and the backend's own error code and message, when the body has them.
 *
 * @see RestTemplateFactory
 */
public class IncentivioRestClientException extends RestClientException {

    private final HttpStatus httpStatusCode;
    /**
     * The code and message are null when the error body had no "code".
     */
    private final String incentivioCode;
    private final String incentivioMessage;

    public IncentivioRestClientException(HttpStatus httpStatusCode, String incentivioCode, String incentivioMessage) {
        // The message joins status, code and message with spaces. A body without a code prints the
        // status followed by "null null".
        super(httpStatusCode + " " + incentivioCode + " " + incentivioMessage);
        this.httpStatusCode = httpStatusCode;
        this.incentivioCode = incentivioCode;
        this.incentivioMessage = incentivioMessage;
    }

    public HttpStatus getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getIncentivioCode() {
        return incentivioCode;
    }

    public String getIncentivioMessage() {
        return incentivioMessage;
    }
}
