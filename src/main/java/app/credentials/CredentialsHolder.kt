package app.credentials

import com.lanretix.cs.app001.R

/** The string resources that hold the SFMC application id and access token. */
object CredentialsHolder {
    val applicationIdRes: Int get() = R.string.sfmc_application_id
    val accessTokenRes: Int get() = R.string.sfmc_access_token
}
