package app.web

/** Callers that name the app's logger AppLogger reach AppLog. */
typealias AppLogger = AppLog
