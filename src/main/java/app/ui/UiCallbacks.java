/*
 * Callbacks a screen implements for refresh, show, hide and loading state.
 */
package app.ui;

public interface UiCallbacks {
    void onRefresh();
    void onShow();
    void onHide();

    void setLoading(boolean loading);
}
