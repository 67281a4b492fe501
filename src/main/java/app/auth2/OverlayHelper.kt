/*
 * Forwards overlay show and remove requests to the host only when it implements OverlayView; a
 * null or any other host makes both calls do nothing.
 */
package app.auth2

import android.view.View
import android.view.ViewGroup

abstract class OverlayHelper {

    companion object {
        fun addOverlay(host: Any?, view: View, params: ViewGroup.LayoutParams?) {
            (host as? OverlayView)?.showOverlay(view, params)
        }

        fun remove(host: Any?, view: View) {
            (host as? OverlayView)?.removeOverlayView(view)
        }

        interface OverlayView {
            fun showOverlay(view: View, params: ViewGroup.LayoutParams?)
            fun removeOverlayView(view: View)
        }
    }
}
