/*
 * Holds views keyed by string id, with every read and write synchronized on the instance;
 * registering an existing id replaces the earlier view, and removal returns the dropped view or
 * null.
 */
package app.auth2

import android.view.View

class WebViewRegistry
{
    private val webViewLayouts = mutableMapOf<String, View>()

    fun registerWebView(id: String, webViewLayout: View)
    {
        synchronized(this)
        {
            webViewLayouts[id] = webViewLayout
        }
    }

    fun getWebView(id: String): View?
    {
        synchronized(this)
        {
            return webViewLayouts[id]
        }
    }

    fun removeWebView(id: String) : View?
    {
        synchronized(this)
        {
            return webViewLayouts.remove(id)
        }
    }
}
