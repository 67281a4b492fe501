/*
 * Implements AnalyticsSink as a stateless pass-through. The four trace and attribute calls go to
 * TraceManager, and sendEvent goes to ActionLogger, with every argument passed on unchanged.
 */
package app.bridge2

import app.auth2.ActionLogger
import app.auth2.TraceManager
import app.bridgeapi.AnalyticsSink
import app.sela.status.AppConstants
import app.sela.status.StartEvent
import app.sela.status.TriggerCondition

class AnalyticsBridge: AnalyticsSink {

    override fun sendAttribute(attribute: TriggerCondition) {
      return TraceManager.addAttributes(attribute)
    }

    override fun startTrace(traceName: StartEvent) {
        return TraceManager.startTraceIfNamed(traceName)
    }

    /**
     * Stopping one trace delegates to removeTrace, while sendTraces below is the method that calls
     * stopTracesArray for a batch.
     */
    override fun stopTrace(traceName: StartEvent) {
        return TraceManager.removeTrace(traceName)
    }

    override fun sendTraces(traceNames: Array<StartEvent>) {
        return TraceManager.stopTracesArray(traceNames)
    }

    override fun sendEvent(
        title: String,
        eventAction: String,
        eventLabel: String,
        type: AppConstants.EventType2
    ) {
        return ActionLogger.sendEventLog(title, eventAction, eventLabel, type)
    }

}
