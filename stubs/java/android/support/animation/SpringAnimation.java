// Plain stand-in for the support library's spring animation (support-dynamic-animation is not served): only what the app calls.
package android.support.animation;

import android.view.View;

/**
 * SpringAnimation
 * <p/>
 * A spring towards a final position; the stand-in reaches it at once (see DynamicAnimation).
 */
public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {

    private final SpringForce spring;

    /**
     * A spring moving the view's property to finalPosition.
     */
    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        super(view, property);
        spring = new SpringForce(finalPosition);
    }

    /**
     * The spring's force, to set its stiffness and damping.
     */
    public SpringForce getSpring() {
        return spring;
    }

    @Override
    float getFinalValue() {
        return spring.getFinalPosition();
    }
}
