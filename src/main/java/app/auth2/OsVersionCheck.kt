package app.auth2

import android.os.Build

/** OS-level feature checks for permission requests. */
object OsVersionCheck {
    /** READ_PHONE_NUMBERS is requested from Android 11 (API 30) on, as the sign-in flow does. */
    fun isPhoneNumbersSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
