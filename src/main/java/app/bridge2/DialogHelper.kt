/*
 * Gives shared UI code the application context, string resource IDs for message keys, and a
 * FragmentManager to host dialogs. An open modal dialog's child manager is preferred over the
 * activity's own.
 */
package app.bridge2

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.bridgeapi.DialogHost
import app.sela.status.MessageKey
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.ModalDialogFragment
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class DialogHelper: DialogHost {

    override fun getErrorString(key : MessageKey):Int{
        // The when is used as a value, so it must cover every MessageKey; adding a key means
        // adding a resource mapping here.
        val id = when(key) {
            MessageKey.MSG_ERR_UNKNOWN -> R.string.msg_err_unknown
        }
        return id
    }

    override val appContext: Context
        get() {
            return MyAuApplication.getContext()
        }

    override fun findDialogFragmentManager(activity: FragmentActivity): FragmentManager? {
        // The tag looked up is the ModalDialogFragment simple class name, so a modal is found only
        // if it was added under that tag.
        val fragment = activity.supportFragmentManager.findFragmentByTag(ModalDialogFragment::class.simpleName)
        if(fragment != null) {
            val fManager = fragment.childFragmentManager
            if (fManager != null) {
                return fManager
            }
        }
        val newFragment =  activity as? NewUIMyauActivity
        // The return inside let leaves the function, and any activity other than NewUIMyauActivity
        // gets null.
        return newFragment?.let{
            return it.supportFragmentManager
        }
    }

}
