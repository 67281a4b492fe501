/*
 * Shows and dismisses dialogs for an activity through its support FragmentManager. showAlert
 * builds an alert from optional parts and attaches it to the activity. showModal keeps at most one
 * ModalDialogFragment per manager: the first call adds the fragment, and later calls open the new
 * scheme inside its child fragments. dismissAlert finds the general alert dialog by its
 * resource-string tag and closes it.
 */
package app.bridge

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.web.AppResources
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.AlertDialogBuilder
import com.lanretix.cs.common.views.dialog.ModalDialogFragment
import com.lanretix.cs.newui.activty.NewUIMyauActivity

/**
 * ダイアログ管理ブリッジ
 * AlertDialog・ModalDialogFragmentの表示・重複チェック・生成を担う
 */
abstract class DialogBridge {

    /** ダイアログ関連のアクションを提供する */
    companion object DialogActions {

        /**
         * AlertDialogを表示する
         */
        fun showAlert(
            activity: AppCompatActivity,
            title: String? = null,
            message: String,
            positiveText: String? = null,
            positiveListener: android.content.DialogInterface.OnClickListener,
            negativeText: String? = null,
            negativeListener: android.content.DialogInterface.OnClickListener? = null,
            dismissListener: android.content.DialogInterface.OnDismissListener? = null,
            neutralText: String? = null,
            neutralListener: android.content.DialogInterface.OnClickListener? = null,
            cancelable: Boolean = true
        ) {
            // The positive button is always set, even when positiveText is null.
            val builder = AlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)

            if (title != null) builder.setTitle(title)
            // A negative or neutral button is added only when its listener is given; text without
            // a listener is ignored.
            if (negativeListener != null) builder.setNegativeButton(negativeText, negativeListener)
            if (neutralListener != null) builder.setNeutralButton(neutralText, neutralListener)
            if (dismissListener != null) builder.setDismissListener(dismissListener)
            builder.setCancelable(cancelable)

            // showOn takes the activity, so the dialog is attached to that activity's fragments.
            builder.build().showOn(activity)
        }

        /**
         * ModalDialogFragmentを表示する
         * 既に表示中の場合はその中にコンテンツを表示する
         *
         * @param activity 表示元のNewUIMyauActivity
         * @param screenId 表示するスキーマ
         * @param isTransparent 背景透明化フラグ
         */
        fun showModal(activity: NewUIMyauActivity,
                      screenId: String,
                      isTransparent: Boolean = false) {
            val fManager = activity.getSupportFragmentManager()
            // The class simple name is the tag, so an existing modal is found the same way on
            // every call.
            val fTag = ModalDialogFragment::class.simpleName

            // 重複チェック
            if (fManager.findFragmentByTag(fTag) != null) {
                // すでにmodalDialogFragmentがある場合はその中に表示
                val modal = fManager.findFragmentByTag(fTag) as ModalDialogFragment
                // When the modal is reused, isTransparent has no effect; the scheme is shown
                // inside the existing modal on the UI thread.
                activity.runOnUiThread { showInChildFragment(activity, screenId, modal) }
                return
            } else {
                // 新規作成
                val fModal = ModalDialogFragment()
                val args = Bundle()
                // The new fragment reads these arguments under the keys "scheme" and
                // "isTransparent".
                args.putString("scheme", screenId)
                args.putBoolean("isTransparent", isTransparent)
                fModal.setArguments(args)

                // commitAllowingStateLoss lets the add go through after the activity has saved its
                // state, and the add may then be lost.
                fManager.beginTransaction()
                    .add(fModal, fTag)
                    .commitAllowingStateLoss()
            }
        }

        // コンテンツを表示
        private fun showInChildFragment(activity: NewUIMyauActivity, scheme: String, modalFragment: ModalDialogFragment) {
            // ModalDialogFragment内のChildFragmentManagerを使用
            val childFragmentManager = modalFragment.getChildFragmentManager()
            // Passing the modal's child manager places the scheme's fragment inside the modal
            // rather than in the activity.
            activity.startFragmentBySchemeAndFragmentManager(scheme, childFragmentManager)
        }

        /**
         * AlertDialogを閉じる
         */
        fun dismissAlert(activity: FragmentActivity?) {
            // A null or finishing activity is left alone.
            if (activity == null || activity.isFinishing) {
                return
            }
            val fManager = activity.supportFragmentManager

            // Only a fragment under the general alert dialog tag is looked for; other dialogs are
            // not touched.
            val fragment = fManager.findFragmentByTag(AppResources.getString2(R.string.fr_tag_general_alert_dialog))

            if (fragment is DialogFragment) {
                if (fragment.getShowsDialog() && fragment.getDialog() != null) {
                    // onDismiss is called only while the fragment shows a dialog and one exists.
                    // setShowsDialog(false) then turns off its dialog mode.
                    fragment.onDismiss(fragment.getDialog()!!)
                    fragment.setShowsDialog(false)
                }
            }
        }
    }
}
