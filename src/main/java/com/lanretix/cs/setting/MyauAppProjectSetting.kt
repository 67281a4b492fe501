/*
 * Gives the shared library this app's hooks: the application context, a check for
 * NewUIMyauActivity, string resource IDs for RConst keys, and which FragmentManager to use for an
 * activity. The methods keep no state.
 */
package com.lanretix.cs.setting

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.lanretix.auuqcommon.const_.RConst
import com.lanretix.auuqcommon.setting.protocol.AppProjectSetting
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.ModalDialogFragment as CommonModalL
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class MyauAppProjectSetting : AppProjectSetting {
    override fun applicationContext(): Context = MyAuApplication.sharedInstance

    override fun isNewUIMyauActivity(activity: Context): Boolean {
        return activity is com.lanretix.cs.newui.activty.NewUIMyauActivity
    }

    /**
     * The when has no else branch, so it compiles only while MSG_ERR_UNKNOWN is the only RConst
     * value; adding a value needs a branch here.
     */
    override fun string(key: RConst): Int {
        return when (key) {
            RConst.MSG_ERR_UNKNOWN -> R.string.msg_err_unknown
        }
    }

    /**
     * The tag is the simple name of the aliased class, ModalDialogFragment, not the alias, so the
     * modal must be added under that tag to be found here.
     */
    override fun getSupportFragmentManager(activity: FragmentActivity): FragmentManager? {
        // CommonModalL 表示中はその子FragmentManagerを使う
        val modalFragmentManager = activity.supportFragmentManager
            .findFragmentByTag(CommonModalL::class.simpleName)
            ?.childFragmentManager
        // If no modal is found and the activity is not a NewUIMyauActivity, the method returns
        // null.
        if (modalFragmentManager != null) return modalFragmentManager

        // それ以外は NewUIMyauActivity のFragmentManagerを使う
        return (activity as? NewUIMyauActivity)?.supportFragmentManager
    }
}
