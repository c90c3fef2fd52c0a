package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A description text view that shows the first lines of a long text and the whole text after a
 * tap; a second tap folds it again.
 */
public class ExpandableTextView extends TextView {

    /**
     * Lines shown while the text is folded.
     */
    private static final int COLLAPSED_LINES = 3;

    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Integer.MAX_VALUE lifts the line limit, so the whole text shows.
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }

    /**
     * Shows the text folded to its first lines.
     *
     * @param text the text to show
     */
    public void setExpandableText(String text) {
        // A new text always starts folded, even if the previous one was unfolded by a tap.
        // Resetting the flag keeps the next tap unfolding rather than folding.
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
        setText(text);
    }
}
