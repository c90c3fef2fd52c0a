/*
 * Stand-in: the HTTP method enum of Spring for Android's RestTemplate, with PATCH added.
 * The only served release (spring-android-rest-template 1.0.1) lacks PATCH, which two of the
 * SDK's intent services send; this class takes the place of the library's own on the class path.
 */
package org.springframework.http;

/**
 * The HTTP request methods that a RestTemplate call can use.
 */
public enum HttpMethod {

    GET, POST, HEAD, OPTIONS, PUT, PATCH, DELETE, TRACE
}
