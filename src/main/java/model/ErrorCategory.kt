/*
 * Lists the three kinds a LOLa error code is sorted into for the login action; the constants carry
 * no data and no mapping from codes.
 */
package model

/**
 * The kind of a LOLa error code that the login action acts on: the user cancelled, the stored LOLa data must be
 * deleted, or the error is one shown as text (its data is deleted too). A code of no kind takes the default path.
 */
enum class ErrorCategory {
    USER_CANCEL,
    NEED_DELETE_DATA,
    DISPLAY_TEXT,
}
