package app.notice

/** A notice shown as a push notification: the app version it is for, its title and its text. */
class PushNotice(val version: String, val title: String, val text: String)
