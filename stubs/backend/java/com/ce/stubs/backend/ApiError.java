/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

/**
 * An error answer: the HTTP status and the backend's own code and message, sent as the JSON body
 * {"code": ..., "message": ...} that the SDK's REST templates read.
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;
    final String code;

    ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static ApiError badRequest(String code, String message) {
        return new ApiError(400, code, message);
    }

    static ApiError notFound(String code, String message) {
        return new ApiError(404, code, message);
    }

    static ApiError conflict(String code, String message) {
        return new ApiError(409, code, message);
    }

    /**
     * The app tells a lost session by the text "invalid_token" (or "unauthorized") in the error's
     * message, so these answers carry that word as both code and message.
     */
    static ApiError invalidToken() {
        return new ApiError(401, "invalid_token", "invalid_token");
    }

    static ApiError unauthorized() {
        return new ApiError(401, "unauthorized", "unauthorized");
    }
}
