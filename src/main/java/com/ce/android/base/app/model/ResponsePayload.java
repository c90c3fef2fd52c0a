package com.ce.android.base.app.model;

/**
 * The outcome of a call to the brand's backend made by a screen's own task, carrying a body of
 * type T (see FeedbackFragment.FeedbackSubmitAsyncTask).
 *
 * @param <T> the type of the body
 */
public class ResponsePayload<T> {
}
