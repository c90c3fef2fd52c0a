// Plain stand-in for the support library's dynamic animation (support-dynamic-animation is not served): only what the app calls.
package android.support.animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * DynamicAnimation
 * <p/>
 * Base of the stand-in physics animations. There is no motion: start() puts the property at once
 * to its final value and tells the end listeners.
 */
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    /**
     * A property of a view that an animation moves.
     */
    public abstract static class ViewProperty {
        abstract void setValue(View view, float value);
    }

    /**
     * The view's horizontal translation.
     */
    public static final ViewProperty TRANSLATION_X = new ViewProperty() {
        @Override
        void setValue(View view, float value) {
            view.setTranslationX(value);
        }
    };

    /**
     * Told when an animation ends.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    private final View view;
    private final ViewProperty property;
    private final List<OnAnimationEndListener> endListeners = new ArrayList<>();

    DynamicAnimation(View view, ViewProperty property) {
        this.view = view;
        this.property = property;
    }

    /**
     * Adds a listener told when the animation ends.
     */
    @SuppressWarnings("unchecked")
    public T addEndListener(OnAnimationEndListener listener) {
        endListeners.add(listener);
        return (T) this;
    }

    /**
     * Puts the property to the value the animation starts from.
     */
    @SuppressWarnings("unchecked")
    public T setStartValue(float startValue) {
        property.setValue(view, startValue);
        return (T) this;
    }

    /**
     * Ends the animation at once at its final value.
     */
    public void start() {
        // Jumps to the end and tells the end listeners within this call; the library animates over
        // frames and ends later.
        float finalValue = getFinalValue();
        property.setValue(view, finalValue);
        for (OnAnimationEndListener listener : new ArrayList<>(endListeners)) {
            listener.onAnimationEnd(this, false, finalValue, 0);
        }
    }

    abstract float getFinalValue();
}
