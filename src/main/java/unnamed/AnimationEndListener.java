package unnamed;

import android.view.animation.Animation;

/**
 * Convenience base class: subclasses only implement onAnimationEnd.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener
{
    /**
     * Empty on purpose; override only when start or repeat events matter.
     */
    public void onAnimationStart(Animation animation) {}
    public void onAnimationRepeat(Animation animation) {}
}
