/*
 * Confirmation dialog for clearing the message history of one target. newInstance stores the
 * target id in the fragment arguments. On the positive button, onCreateDialog reads the id back
 * and passes it to the controller from ServiceLocator. The negative button only dismisses.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.liveperson.infra.messaging_ui.R;

import locator.ServiceLocator;

public class ClearHistoryDialog extends DialogFragment {

    public static ClearHistoryDialog newInstance(String targetId) {
        ClearHistoryDialog dialog = new ClearHistoryDialog();

        Bundle args = new Bundle();
        // Keeping the id in the arguments Bundle, not a field, lets it survive when the framework
        // recreates the fragment.
        args.putString("target_id", targetId);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        String targetId = getArguments().getString("target_id");

        return new AlertDialog.Builder(getActivity(), R.style.LpAlertDialogCustom)
                .setTitle(R.string.lp_clear_history_dialog_title)
                .setMessage(R.string.lp_clear_history_dialog_message)
                .setPositiveButton(R.string.lp_clear_history_dialog_positive_button, (dialog, which) -> {
                    // getArguments is not null-checked, so this dialog must be created through
                    // newInstance.
                    ServiceLocator.getInstance().getController().clearHistory(targetId);
                })
                .setNegativeButton(R.string.lp_cancel, (dialog, which) -> {
                })
                .create();
    }
}
