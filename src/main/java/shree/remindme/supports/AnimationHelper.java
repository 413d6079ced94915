/*
 * Both animations come from one builder and differ only in their start and end values.
 */
package shree.remindme.supports;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * PromptDialog's animations: it grows and fades in when shown, and shrinks and fades out when
 * dismissed.
 */
public class AnimationHelper {

    public static AnimationSet getInAnimation(Context context) {
        return scaleAndFade(0.7f, 1f, 0f, 1f);
    }

    public static AnimationSet getOutAnimation(Context context) {
        return scaleAndFade(1f, 0.7f, 1f, 0f);
    }

    /**
     * Scales from fromScale to toScale on both axes around the view's centre while fading alpha,
     * with one 200 ms duration for the whole set. The in animation goes 0.7 to 1 and 0 to 1; the
     * out animation is the reverse.
     */
    private static AnimationSet scaleAndFade(float fromScale, float toScale, float fromAlpha, float toAlpha) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        animationSet.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        animationSet.setDuration(200);
        return animationSet;
    }
}
