/*
 * Light show request, built with code 8 passed to its parent, holding a tag, an Animation and a
 * reverse flag.
 */
package ccue;

import android.view.animation.Animation;

public final class AnimationEvent extends LightShowRequest {
    public final Animation animation;
    public final boolean reverse;
    public final String tag;

    public AnimationEvent(String tag, Animation animation, boolean reverse) {
        super(8);
        this.tag = tag;
        this.animation = animation;
        this.reverse = reverse;
    }
}
