package com.ce.android.base.app.scannerv2.result.supplement;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ce.android.base.app.scannerv2.history.HistoryManager;

import java.io.IOException;

/**
 * Base of the lookups that find more about a scanned result (e.g. where a short link leads). A
 * lookup calls append for each thing it finds: the text goes into the result's text view, as a
 * link when it has one, and into the scan history.
 */
public abstract class SupplementalInfoRetriever {

    private final TextView textView;
    private final HistoryManager historyManager;

    SupplementalInfoRetriever(TextView textView, HistoryManager historyManager) {
        this.textView = textView;
        this.historyManager = historyManager;
    }

    /**
     * Does the lookup, off the main thread, calling append with what it finds.
     */
    abstract void retrieveSupplementalInfo() throws IOException;

    /**
     * Adds one finding: the source (may be null) and the texts joined with ", ", linked to
     * linkURL when it is not null. The text view is updated on its own thread.
     */
    final void append(String itemID, String source, String[] newTexts, String linkURL) {
        StringBuilder text = new StringBuilder();
        if (source != null) {
            text.append(source).append(' ');
        }
        // Example: source "From" and texts {"a", "b"} give "From a, b". An empty array leaves the
        // source and its space.
        for (int i = 0; i < newTexts.length; i++) {
            text.append(i == 0 ? "" : ", ").append(newTexts[i]);
        }
        final String details = text.toString();
        // The history gets the text without the link or the trailing line break.
        historyManager.addHistoryItemDetails(itemID, details);

        final SpannableString line = new SpannableString(details + "\n");
        if (linkURL != null) {
            // The link spans the text only, not its line break.
            line.setSpan(new URLSpan(linkURL), 0, details.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Posted because append is called from the lookup's thread, and the view may only be
        // changed on its own thread.
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.append(line);
                // Without this movement method a URLSpan is drawn but cannot be tapped.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
}
