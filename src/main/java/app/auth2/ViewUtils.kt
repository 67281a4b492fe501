/*
 * Static helpers for Android views and fragments: hiding the soft keyboard, wiring back-key
 * handling onto a view, showing centred long toasts, choosing fragment transition animations, and
 * finding the topmost non-dialog fragment on the back stack. The slide animations pair with
 * raiseView and resetViewZ, so the background view is lifted while a fragment slides up and
 * dropped back when it stays.
 */
package app.auth2

import app.config.AppConfig
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.web.AnimHelper
import com.lanretix.auuqcommon.R

abstract class ViewUtils
{
    companion object
    {
        // Does nothing unless the context is a FragmentActivity; a null view passes a null window
        // token.
        fun hideKeyboard(view: View?, context: Context)
        {
            if (context !is FragmentActivity)
            {
                return
            }
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // The view is made focusable in touch mode and focused because an OnKeyListener only
        // receives key events for the focused view. The back key is consumed on both down and up,
        // so nothing else handles it, and the action runs once, on up.
        fun setBackKeyListener(view: View?, backKeyAction: () -> Unit)
        {
            view?.apply {
                isFocusableInTouchMode = true
                this.requestFocus()
                this.setOnKeyListener {
                    viewTemp: View, keyCode: Int, keyEvent: KeyEvent ->
                    onBackKey(backKeyAction, viewTemp, keyCode, keyEvent)
                }
            }
        }

        // Same setup, but the listener never consumes the event, so later handlers such as the
        // activity's own back handling still see it.
        fun setBackKeyPassthroughListener(view: View?, backKeyAction: () -> Unit)
        {
            view?.apply {
                isFocusableInTouchMode = true
                this.requestFocus()
                this.setOnKeyListener {
                    viewTemp: View, keyCode: Int, keyEvent: KeyEvent ->
                    onBackKeyPassthrough(backKeyAction, viewTemp, keyCode, keyEvent)
                }
            }
        }


        fun showToast(context: Context, msg: String)
        {
            // Blank text, such as three spaces, shows nothing.
            if (msg.isBlank())
            {
                return
            }

            val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

        fun getFragmentAnimation(fragmentIsKeepBottom: Boolean): Animation
        {
            return if (fragmentIsKeepBottom)
            {
                AnimHelper.loadAnimation(R.anim.fragment_stay)
            } else
            {
                AnimHelper.loadAnimation(R.anim.fragment_slide_out_down)
            }
        }

        // Keep-bottom slides in from below and lifts the background view to translation Z 100 when
        // it starts; otherwise the stay animation resets it to 0.
        fun getSlideAnimation(fragmentIsKeepBottom: Boolean,
                              backGroundView: View?): Animation
        {
            return if (fragmentIsKeepBottom)
            {
                AnimHelper.loadAnimation(R.anim.fragment_slide_in_up, onStart = { raiseView(backGroundView) })
            } else
            {
                AnimHelper.loadAnimation(R.anim.fragment_stay, onStart = { resetViewZ(backGroundView) })
            }
        }

        // Runs the action on back but leaves the event unconsumed
        private fun onBackKeyPassthrough(backKeyAction: () -> Unit, view: View, keyCode: Int, keyEvent: KeyEvent): Boolean
        {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP)
            {
                backKeyAction()
            }
            return false
        }

        private fun onBackKey(backKeyAction: () -> Unit, view: View, keyCode: Int, keyEvent: KeyEvent): Boolean
        {
            return if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (keyEvent.action == KeyEvent.ACTION_UP)
                {
                    backKeyAction()
                }
                true
            } else
            {
                false
            }
        }

        private fun raiseView(view: View?)
        {
            if (view == null)
            {
                return
            }
            ViewCompat.setTranslationZ(view, 100f)
        }

        private fun resetViewZ(view: View?)
        {
            if (view == null)
            {
                return
            }
            ViewCompat.setTranslationZ(view, 0f)
        }

        // Walks the back stack from the newest entry down to index 0, looks up each entry's
        // fragment using the entry name as a tag, and returns the first that exists and is not a
        // DialogFragment. An empty back stack gives the range -1 downTo 0, which is empty, so the
        // result is null.
        fun findTopFragment(activity: FragmentActivity): Fragment?
        {
            return activity.supportFragmentManager.let {
                val backStack = (it.backStackEntryCount - 1 downTo 0).mapNotNull {
                    i ->
                    it.getBackStackEntryAt(i)
                }

                val fragments = backStack.map {
                    entry ->
                    it.findFragmentByTag(entry.name)
                }
                return fragments.firstOrNull {
                    f ->
                    f != null && f !is DialogFragment
                }
            }
        }

    }
}
