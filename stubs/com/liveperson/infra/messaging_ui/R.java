package com.liveperson.infra.messaging_ui;

/**
 * Stand-in for the LivePerson messaging UI's resource class (LivePerson SDK, not served): the
 * resources the app's dialogs read, defined by the app in res/values/stubs.xml.
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int lp_ok = com.lanretix.cs.app001.R.string.lp_ok;
        public static final int lp_cancel = com.lanretix.cs.app001.R.string.lp_cancel;
        public static final int lp_clear_history_dialog_title = com.lanretix.cs.app001.R.string.lp_clear_history_dialog_title;
        public static final int lp_clear_history_dialog_message = com.lanretix.cs.app001.R.string.lp_clear_history_dialog_message;
        public static final int lp_clear_history_dialog_positive_button = com.lanretix.cs.app001.R.string.lp_clear_history_dialog_positive_button;
        public static final int lp_end_conversation_first = com.lanretix.cs.app001.R.string.lp_end_conversation_first;
        public static final int lp_new_unauth_user_dialog_title = com.lanretix.cs.app001.R.string.lp_new_unauth_user_dialog_title;
        public static final int lp_new_unauth_user_dialog_message = com.lanretix.cs.app001.R.string.lp_new_unauth_user_dialog_message;
        public static final int lp_new_unauth_user_dialog_positive_button = com.lanretix.cs.app001.R.string.lp_new_unauth_user_dialog_positive_button;
    }

    public static final class style {
        public static final int LpAlertDialogCustom = com.lanretix.cs.app001.R.style.LpAlertDialogCustom;
    }
}
