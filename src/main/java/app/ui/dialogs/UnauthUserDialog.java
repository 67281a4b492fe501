/*
 * Informational dialog about switching between unauthenticated users, built on the androidx
 * DialogFragment. It shows a title, a message and one positive button whose handler only lets the
 * dialog dismiss.
 */
package app.ui.dialogs;

import views.ViewUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.liveperson.infra.messaging_ui.R;

/**
 * Dialog Information about switching between different unauthenticated users.
 */
public class UnauthUserDialog extends DialogFragment {

    public static UnauthUserDialog newInstance() {
        return new UnauthUserDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        // requireContext throws IllegalStateException when the fragment is not attached, instead
        // of handing the builder a null context.
        return new AlertDialog.Builder(requireContext(), R.style.LpAlertDialogCustom)
                .setCustomTitle(ViewUtils.createTitleView(getActivity(), R.string.lp_new_unauth_user_dialog_title))
                .setTitle(R.string.lp_new_unauth_user_dialog_title)
                .setMessage(R.string.lp_new_unauth_user_dialog_message)
                .setPositiveButton(R.string.lp_new_unauth_user_dialog_positive_button, (dialog, which) -> {
                })
                .create();
    }
}
