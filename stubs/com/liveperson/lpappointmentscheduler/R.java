package com.liveperson.lpappointmentscheduler;

/**
 * Stand-in for the LivePerson appointment scheduler's resource class (LivePerson SDK, not served):
 * the resources the app's appointment list reads, defined by the app in res/values/stubs.xml.
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int lp_appointment_time_format = com.lanretix.cs.app001.R.string.lp_appointment_time_format;
    }

    public static final class color {
        public static final int lp_appointment_scheduler_background_color = com.lanretix.cs.app001.R.color.lp_appointment_scheduler_background_color;
        public static final int lp_appointment_title_text_color = com.lanretix.cs.app001.R.color.lp_appointment_title_text_color;
        public static final int lp_appointment_time_text_color = com.lanretix.cs.app001.R.color.lp_appointment_time_text_color;
        public static final int lp_appointment_selected_background_color = com.lanretix.cs.app001.R.color.lp_appointment_selected_background_color;
        public static final int lp_appointment_selected_title_text_color = com.lanretix.cs.app001.R.color.lp_appointment_selected_title_text_color;
        public static final int lp_appointment_selected_time_text_color = com.lanretix.cs.app001.R.color.lp_appointment_selected_time_text_color;
    }
}
