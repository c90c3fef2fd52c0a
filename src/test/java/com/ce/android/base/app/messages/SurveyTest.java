/*
 * Opens the survey message from the Messages list into SurveyPageActivity and submits once without
 * the starred question answered, expecting the validation dialog. It then answers that question
 * and submits again. The final checks confirm that the survey message has left the list while the
 * other messages remain.
 */
package com.ce.android.base.app.messages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;

import org.junit.Test;

/**
 * A survey message opens the survey; a missing mandatory answer is caught, one choice of a
 * single-choice question stays checked, and the submitted answers remove the message.
 */
public class SurveyTest extends MessagesTestSupport {

    /**
     * Reads the check state from the screen dump, where a checked button appears as its type,
     * quoted text and a (checked) mark; both radio buttons and checkboxes count.
     */
    private boolean isChecked(String choice) {
        return app.screen().contains("RadioButton \"" + choice + "\" (checked)")
                || app.screen().contains("CheckBox \"" + choice + "\" (checked)");
    }

    @Test
    public void surveyIsAnsweredAndSubmitted() {
        launchSignedIn();
        open("Messages").pick("Tell us how we did");
        assertTrue(app.screen(), app.current() instanceof SurveyPageActivity);
        assertShown("How was your visit?");
        assertShown("How was your food? *");

        // Answering only Burger leaves the starred question open, so the submit is refused with
        // the mandatory-answer message.
        app.pick("Burger").tap("submit_survey_button");
        assertShown("Please answer every question marked with *.");
        app.tap("custom_dialog_button_ok");

        // Picking Good and then Great on the single-choice question must leave only Great checked.
        app.pick("Good").pick("Great");
        assertTrue(isChecked("Great"));
        assertFalse(isChecked("Good"));
        app.tap("submit_survey_button");
        assertShown("Thank you! Your answers have been sent.");

        app.tap("custom_dialog_button_ok");
        assertTrue(app.screen(), app.current() instanceof FragmentHostActivity);
        assertNotShown("Tell us how we did");
        assertShown("New on the menu");
    }
}
