// Plain stand-in for the support library's spring force (support-dynamic-animation is not served): only what the app calls.
package android.support.animation;

/**
 * SpringForce
 * <p/>
 * The spring of a SpringAnimation. Stiffness and damping do not matter to the stand-in, which
 * reaches the final position at once.
 */
public final class SpringForce {

    private final float finalPosition;

    SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    /**
     * Sets how stiff the spring is.
     */
    public SpringForce setStiffness(float stiffness) {
        // Ignored here; the library rejects non-positive stiffness.
        return this;
    }

    /**
     * Sets how much the spring's bounce is damped.
     */
    public SpringForce setDampingRatio(float dampingRatio) {
        return this;
    }

    float getFinalPosition() {
        return finalPosition;
    }
}
