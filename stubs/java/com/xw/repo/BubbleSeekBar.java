// A plain stand-in for the BubbleSeekBar library's seek bar, which is not served.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * BubbleSeekBar
 * <p/>
 * Keeps a progress between its configured minimum and maximum (moved to the nearest section
 * mark when it seeks by sections) and tells its listener of each change; it draws nothing.
 */
public class BubbleSeekBar extends View {

    private float min = 0;
    private float max = 100;
    private int sectionCount = 10;
    private boolean seekStepSection;
    private float progress;
    private OnProgressChangedListener onProgressChangedListener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A builder of the bar's settings; build() applies them.
     */
    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this);
    }

    /**
     * Sets the listener told of progress changes.
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    /**
     * Sets the progress, as the code does (not the user), and tells the listener.
     */
    public void setProgress(float progress) {
        float value = Math.max(min, Math.min(max, progress));
        if (seekStepSection && sectionCount > 0 && max > min) {
            float step = (max - min) / sectionCount;
            value = min + Math.round((value - min) / step) * step;
        }
        this.progress = value;
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(this, Math.round(value), value, false);
            onProgressChangedListener.getProgressOnFinally(this, Math.round(value), value, false);
        }
    }

    /**
     * The progress, with its fraction.
     */
    public float getProgressFloat() {
        return progress;
    }

    /**
     * Told of progress changes.
     */
    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /**
         * Never called here, since this stub takes no touches; the library calls it when a drag
         * ends.
         */
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * The bar's settings: range, sections, and whether progress is shown as a float.
     */
    public static class ConfigBuilder {

        private final BubbleSeekBar bar;
        private float min;
        private float max;
        private int sectionCount;
        private boolean seekStepSection;

        ConfigBuilder(BubbleSeekBar bar) {
            this.bar = bar;
            this.min = bar.min;
            this.max = bar.max;
            this.sectionCount = bar.sectionCount;
            this.seekStepSection = bar.seekStepSection;
        }

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        /**
         * Makes the bar move from one section mark to the next only.
         */
        public ConfigBuilder seekStepSection() {
            this.seekStepSection = true;
            return this;
        }

        /**
         * Puts the section marks where the steps are; the stand-in has no marks to draw.
         */
        public ConfigBuilder autoAdjustSectionMark() {
            return this;
        }

        /**
         * Lets the progress take fractions.
         */
        public ConfigBuilder floatType() {
            return this;
        }

        /**
         * Shows the progress as a float; the stand-in shows nothing.
         */
        public ConfigBuilder showProgressInFloat() {
            return this;
        }

        /**
         * Applies the settings to the bar, keeping its progress within the new range.
         */
        public void build() {
            bar.min = min;
            bar.max = max;
            bar.sectionCount = sectionCount;
            bar.seekStepSection = seekStepSection;
            bar.progress = Math.max(min, Math.min(max, bar.progress));
        }
    }
}
