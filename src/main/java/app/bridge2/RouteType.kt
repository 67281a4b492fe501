/*
 * Lists the route identifiers the app can dispatch, each tied to the class that handles it plus
 * flags for authentication and external routes. Several routes share one handler, such as the
 * three schemes served by BrowserFragment. Explicit route names like "MAV004005" for MAV004005_5,
 * or "none", are kept as given.
 */
package app.bridge2

import app.browser.BrowserFragment
import app.browser.MiniAppBrowserFragment
import app.home.HomeHandler
import app.login.LoginHandler
import app.modal.ModalScreenHandler
import app.norsatra.NorsaTraFragment
import chat.ChatFragment

enum class RouteType(private var routeName: String = "", private val handlerClass: Class<*>, private var requiresAuth: Boolean = false, private val isExternal: Boolean = false) {
    /**
     * The only entry that sets requiresAuth; every other route keeps the false default.
     */
    MAV004001(handlerClass =  HomeHandler::class.java,requiresAuth =  true),
    MAV004005_5(routeName = "MAV004005",handlerClass = NorsaTraFragment::class.java),
    MAV005001(routeName = "none",handlerClass = ChatFragment::class.java,),
    MAV013015(handlerClass = ModalScreenHandler::class.java,),
    MAV025001(handlerClass = ModalScreenHandler::class.java,),
    HTTP(routeName = "none",handlerClass = BrowserFragment::class.java),
    HTTPS(routeName = "none",handlerClass = BrowserFragment::class.java),
    FILE(routeName = "none",handlerClass = BrowserFragment::class.java),
    LOGIN(routeName = "none",handlerClass = LoginHandler::class.java),
    MODAL_DEFAULT( handlerClass = ModalScreenHandler::class.java),
    MINIAPP(routeName = "none",handlerClass = MiniAppBrowserFragment::class.java),
    MAV100001(handlerClass = ModalScreenHandler::class.java, isExternal = true),
    MAV101001(handlerClass = ModalScreenHandler::class.java, isExternal = true);

    fun getHandlerClass(): Class<*> = handlerClass
    fun getRequiresAuth(): Boolean = requiresAuth

    /**
     * Runs after the constructor properties are set, so a route left with the blank default, such
     * as MAV013015, ends with routeName "MAV013015".
     */
    init {
        if (routeName.isBlank()) {
            routeName = name
        }
    }
}
