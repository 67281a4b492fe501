/*
 * Loads view animations from resources through a shared context. It also turns optional start, end
 * and repeat lambdas into one listener, so callers need not implement the listener interface.
 */
package app.web

import android.view.animation.Animation
import android.view.animation.AnimationUtils

abstract class AnimHelper {

    companion object AnimationLoader {
        fun loadAnimation(resId: Int, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null ,onRepeat: (() -> Unit)? = null): Animation {
            val res = AnimationUtils.loadAnimation(AppResources.getContext(), resId)
            // When all three callbacks are null, no listener is set. Otherwise, any callback left
            // null is simply not invoked.
            if (!(onStart == null && onEnd == null && onRepeat == null)) {
                res.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation?) {
                        onEnd?.invoke()
                    }
                    override fun onAnimationRepeat(animation: Animation?) {
                        onRepeat?.invoke()
                    }
                    override fun onAnimationStart(animation: Animation?) {
                        onStart?.invoke()
                    }
                })
            }
            return res
        }
    }
}
