/*
 * Routes a finished IF action that a plugin handler received, trying the when branches in order.
 * Any action carrying errorInfo is caught first, and a failed Lemonade request only resets the
 * retry count. After that, a successful customer-info result calls onDataReceived with the target,
 * and a successful Lemonade result resets the count and calls onReset. Any other action is
 * ignored.
 */
package plugin

import app.action.ActionContext
import app.action.ActionType
import app.auth2.GeofenceController
import com.lanretix.auuqcommon.flux.action.isCustomerInfoApi

/**
 * Hands an IF result that reached a plugin handler to the SFMC push module: customer info that
 * arrived starts the Lemonade request (whose result comes back to the same target), and a Lemonade
 * result that arrived links the SFMC contact. The maker's retry rule for a failed Lemonade request
 * (how many times) is not in the tree: a failure is not retried and the count starts again.
 */
object PluginDispatcher {
    fun dispatch(action: ActionContext, target: String, pushModule: GeofenceController, retryable: LemonadeRetryable) {
        when {
            action.errorInfo != null -> if (action.args["actionName"] == ActionType.LEMONADE.rawValue) retryable.resetLemonadeRetryCount()
            action.isCustomerInfoApi() -> pushModule.onDataReceived(target)
            // actionName is read from the untyped args map; a missing entry is null and matches no
            // branch.
            action.args["actionName"] == ActionType.LEMONADE.rawValue -> {
                retryable.resetLemonadeRetryCount()
                pushModule.onReset()
            }
        }
    }
}
