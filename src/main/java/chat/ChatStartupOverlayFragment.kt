/*
 * Full-screen overlay shown while the chat screen starts up. onCreateView builds an OverlayModel
 * from theme colours, a local loading page and a progress drawable, starting at the
 * CALLING_CHAT_SCREEN phase. Right after the view exists, the phase moves to
 * FETCHING_WELCOME_MESSAGE. Later phases come through onPhaseChanged.
 */
package chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.auth2.AppVersionUtils
import app.auth2.KlopColors
import app.overlay.OverlayModel
import app.overlay.OverlayViewFactory
import app.prefs.AppPrefs
import app.presenter.OverlayListener
import app.presenter.OverlayPhase
import app.theme.ColorRole
import app.web.AppLog
import com.lanretix.cs.app001.R

class ChatStartupOverlayFragment : Fragment(), OverlayListener {

    /**
     * Stays null until onCreateView, so phase changes before then are only logged.
     */
    private var overlay: OverlayModel? = null

    override fun onPhaseChanged(phase: OverlayPhase) {
        AppLog.logObject("[ChatStartupOverlay] $phase: ${phase.progress} -> ${phase.label}")
        overlay?.updatePhase(phase)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val textColor = KlopColors.resolveColor(context, ColorRole.MAIN_TEXT)
        val backgroundColor = KlopColors.resolveColor(context, ColorRole.APP_BG)
        val accentColor = KlopColors.resolveColor(context, ColorRole.AU_ORANGE)
        val progressColor = KlopColors.resolveColor(context, ColorRole.PROGRESS_BAR_BG)

        // The contrast drawable is used only when the default progress is not required and
        // contrast is enabled in the preferences.
        val progressRes = if (!AppVersionUtils.shouldUseDefaultProgress(context) && AppPrefs.isContrastEnabled()) {
            R.drawable.cordova_progress_contrast
        } else {
            R.drawable.cordova_progress
        }
        overlay = OverlayModel(
            OverlayPhase.CALLING_CHAT_SCREEN,
            "file:///android_asset/html/chatLoading/chat_loading.html",
            progressRes,
            textColor,
            backgroundColor,
            accentColor,
            progressColor
        )
        AppLog.logObject("[ChatStartupOverlay] ${overlay?.phase?.value}: ${overlay?.phase?.value?.progress} -> ${overlay?.phase?.value?.label}")
        // The overlay was assigned just above, so it cannot be null here.
        return OverlayViewFactory.create(this, overlay!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Moves the overlay to its second phase as soon as the view exists.
        onPhaseChanged(OverlayPhase.FETCHING_WELCOME_MESSAGE)
    }
}
