/*
 * Information-only dialog with a single OK button, telling the user the conversation must be ended
 * first. It takes no arguments and has no action beyond dismissal.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.liveperson.infra.messaging_ui.R;

public class EndConversationDialog extends DialogFragment {

    public static EndConversationDialog newInstance() {
        EndConversationDialog dialog = new EndConversationDialog();

        // The empty Bundle makes getArguments non-null if later code reads it.
        Bundle args = new Bundle();

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        return new AlertDialog.Builder(getActivity(), R.style.LpAlertDialogCustom)
                .setTitle(R.string.lp_clear_history_dialog_title)
                .setMessage(R.string.lp_end_conversation_first)
                .setPositiveButton(R.string.lp_ok, (dialog, which) -> {
                })
                .create();
    }
}
