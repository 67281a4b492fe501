/*
 * Handles the completion of a pre-launch action and moves the launch sequence on. stored ignores
 * actions from other delegators and hands any error to handleError. For ON_RESUME_LAUNCH it marks
 * the pre-loading state finished. It then takes nextAction(): a LaunchAction is scheduled on its
 * queue with this controller, and anything else is executed directly.
 */
package app.navigation

import app.action.ActionContext
import app.action.ActionQueue
import app.action.ActionType
import app.auth2.ActionLogger
import app.controller.ActionController
import app.ifaction.LaunchAction
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import app.web.AppLog
import app.web.LogLevel2

object PreAppLaunchController : ActionController() {

    /**
     * Only reports whether this controller is in the queue's observer list and logs the result.
     * Nothing is removed.
     */
    private fun containsObserver(): Boolean {
        return ActionQueue.observers().contains(this).also {
            AppLog.logMessage("【アプリ起動】PreAppLaunchController removeObserver() contains=${it}")
        }

    }

    override fun stored(action: ActionContext) {
        AppLog.logEvent(
            ActionLogger.simpleName(ActionLogger.classOf(action.context)),
            ActionLogger.methodLabel("stored", action),
            LogLevel2.START
        )

        if (action.delegator != delegator) {
            AppLog.logTagged("${action.delegator} - ${action.actionKind} - ${action.actionType}", "action実行対象外")
            AppLog.logEventResult(
                ActionLogger.simpleName(ActionLogger.classOf(action.context)),
                ActionLogger.methodLabel("stored", action),
                LogLevel2.END,
                "action実行対象外",
                true
            )
            return
        }
        AppLog.logMessage("-- stored start --")
        AppLog.logMessage("【アプリ起動】PreAppLaunchController.stored() actionName=${action.actionType}")

        // 起動時ログ
        AppLog.logEvent("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY)

        // An error does not stop the flow, and the next action is still taken afterwards.
        action.error?.let { error ->
            handleError(action)
        }

        if (action.actionType == ActionType.ON_RESUME_LAUNCH) {
            AppPrefs.setLaunchState(AppConstants.PreLoadingState.FINISHED)
        }

        // When nextAction() returns null, nothing runs.
        when (val nextAction = nextAction()) {
            is LaunchAction -> {
                nextAction.queue.schedule(this) {
                    containsObserver()
                }
            }

            else -> nextAction?.execute()
        }
    }
}
