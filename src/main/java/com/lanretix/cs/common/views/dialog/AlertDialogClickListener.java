/*
 * Base listener for alert dialog buttons that wraps each click in fixed steps: the platform's
 * two-argument onClick runs an empty pre-step, the subclass's one-argument onClick, then a
 * post-step that dismisses the attached fragment.
 */
package com.lanretix.cs.common.views.dialog;

import android.content.DialogInterface;

public abstract class AlertDialogClickListener implements DialogInterface.OnClickListener {

    private AlertDialogFragment alertDialogFragment;

    /**
     * AlertDialogFragmentを設定する
     */
    public final void setAlertDialogFragment(AlertDialogFragment fragment) {
        alertDialogFragment = fragment;
    }

    /**
     * AlertDialogFragmentを取得する
     */
    public final AlertDialogFragment getAlertDialogFragment() {
        return alertDialogFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        preOnClick(dialog);
        onClick(dialog);
        postOnClick(dialog);
    }

    protected final void preOnClick(final DialogInterface dialog) {
    }

    protected final void postOnClick(final DialogInterface dialog) {
        // With no fragment set, dismissal is skipped and the dialog stays open after the click.
        if (null != alertDialogFragment) {
            // ボタン押下後はダイアログ削除
            alertDialogFragment.dismissDialog();
        }
    }

    public abstract void onClick(final DialogInterface dialog);
}
