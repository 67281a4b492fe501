/*
 * Each constant keeps its JSON field name, given by key(); the names differ in case (sendTime,
 * AttributeAppName), so they must be used exactly as written.
 */
package app.sela.status

/** Keys of the SFMC link status kept in the developer-menu JSON (DevSettingsStore.storedJson). */
enum class StatusKey(private val raw: String) {
    LAST_GEOFENCE_STATUS("lastGeofenceStatus"),
    SEND_TIME("sendTime"),
    CONTACT_KEY("contactKey"),
    ATTRIBUTE_CUSTOMER_HASH("AttributeCustomerHash"),
    ATTRIBUTE_CUSTOMER_FLG("AttributeCustomerFlg"),
    ATTRIBUTE_APP_VERSION("AttributeAppVersion"),
    ATTRIBUTE_APP_NAME("AttributeAppName");

    fun key(): String = raw
}
