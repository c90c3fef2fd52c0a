package com.ce.android.base.app.model.rest.respose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The backend's answer to a submitted feedback message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackResponse {
}
