/*
 * Tracks running Firebase Performance traces by name and collects attributes for them until they
 * stop. Attributes go into a per-name pending map through addAttribute or addAttributes, possibly
 * before the trace starts. stopTraces then writes them onto the trace, adds the app-start
 * defaults, stops the trace, and drops both its list entry and its pending attributes. removeTrace
 * and removeAll discard entries and pending attributes without stopping anything.
 */
package app.auth2

import app.sela.status.StartEvent
import app.sela.status.TriggerCondition
import app.web.AppLog
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

object TraceManager {

    /**
     * Holds at most one entry per name, because startTrace2 removes any same-named entry before
     * adding.
     */
    private val activeTraces = mutableListOf<Trace>()
    /**
     * Keyed by trace name; each list holds at most one entry per attribute key, since
     * storeAttribute replaces or keeps in place instead of appending a duplicate.
     */
    private val traceAttributes = mutableMapOf<String, MutableList<AttributeEntry>>()

    fun isTraceActive(name: StartEvent): Boolean {
        return activeTraces.any { it.name == name.value }
    }

    private fun findTrace(name: String): Trace? = activeTraces.filter { it.name == name }.firstOrNull()


    fun addAttribute(traceName: String, attribute: TraceAttributeData) {
        storeAttribute(traceName, attribute)
    }

    /** Add the attribute to every trace named by the [TriggerCondition]. */
    fun addAttributes(attribute: TriggerCondition) {
        for (target in attribute.triggers) {
            // One TriggerCondition can fan out to several trace names, each getting its own
            // wrapper.
            storeAttribute(target.value, ConditionAttributeData(attribute))
        }
    }

    /** Store [attribute] in the pending map for [traceName]; an entry with the same key
     *  is replaced when it accepts the new value, otherwise the attribute is appended. */
    private fun storeAttribute(traceName: String, attribute: AttributeEntry) {
            val key = attribute.key()
            val existing = traceAttributes[traceName] ?: mutableListOf()
            val next = ArrayList<AttributeEntry>()
            var inserted = false
            existing.forEach { current ->
                if (current.key() == key) {
                    // The stored entry decides: a TraceAttributeData always yields, while a
                    // ConditionAttributeData yields to any other entry type or to a condition it
                    // matches. Example: storing ("k","a") and then ("k","b") leaves ("k","b") in
                    // the same position.
                    if (current.shouldReplace(attribute)) {
                        next.add(attribute)
                    } else {
                        next.add(current)
                    }
                    // Marks the key as handled even when the old entry is kept, so a rejected
                    // attribute is dropped instead of appended.
                    inserted = true
                } else {
                    next.add(current)
                }
            }
            if (!inserted) {
                next.add(attribute)
            }
            traceAttributes[traceName] = next
    }

    fun startTraceIfNamed(name: StartEvent) {
        // An empty event value starts nothing.
        if (name.value.isEmpty()) return
        startTrace2(name.value)
    }

    fun startTrace2(name: String) {
        // Drop an existing trace with the same name if present
        if (findTrace(name) != null) {
            // The old trace object is only taken out of the list, not stopped; pending attributes
            // for the name are kept.
            activeTraces.removeIf { it.name == name}
        }
        val trace = FirebasePerformance.startTrace(name)
        AppLog.debug("[PerformanceMonitoring]startTrace -$name")
        activeTraces.add(trace)
    }



    fun stopTracesArray(startNames: Array<StartEvent>) {
        stopTraces(startNames.map { it.value })
    }

    fun stopTraces(names: List<String>) {
        for (traceName in names) {
            // Names without an active trace are skipped, and their pending attributes stay stored.
            findTrace(traceName)?.let { trace ->
                applyStoredAttributes(traceName)
                AppLog.debug("[PerformanceMonitoring]stopTrace -$traceName")
                // Attributes were written above while the trace was still running, before this
                // stop.
                trace.stop()
                activeTraces.removeIf { it.name == traceName}
                traceAttributes.remove(traceName)
            }
        }
    }

    fun removeAll() {
        AppLog.debug("[PerformanceMonitoring]removeAll")
        // Traces are cleared without stop().
        activeTraces.clear()
        traceAttributes.clear()
    }

    fun removeTrace(name: StartEvent) {
        removeTraceByName(name.value)
    }

    fun removeTraceByName(name: String) {
        if (findTrace(name) != null) {
            AppLog.debug("[PerformanceMonitoring]remove -$name")
        }
        // Removal and clearing run even when no trace is found, so pending attributes for a name
        // that never started are discarded too.
        activeTraces.removeIf { it.name == name }
        traceAttributes.remove(name)
    }

    private fun applyAttributes(traceName: String, entries: Map<String, String>) {
        findTrace(traceName)?.let { t ->
            for ((key, value) in entries) {
                AppLog.debug("[PerformanceMonitoring]setAttribute:$key-$value")
                t.putAttribute(key, value)
            }
        }
    }

    /** Flush stored attributes onto the active trace. */
    private fun applyStoredAttributes(traceName: String) {
        val trace = findTrace(traceName) ?: return
        val attrs = traceAttributes[traceName] ?: emptyList()
        val entries = linkedMapOf<String, String>()
        for (attr in attrs) {
            // The linked map keeps insertion order, and a later entry with the same key would
            // overwrite an earlier one.
            entries[attr.key()] = attr.value()
        }
        val traceEvent = StartEvent.fromValue(traceName)
        // Both branches write the stored attributes; only names that map to a StartEvent also get
        // the app-start defaults.
        if (traceEvent != null) {
            applyAttributes(traceName, entries)
            // Runs after the stored attributes, so a flag set through a TriggerCondition wins. For
            // example, if BundleCopyTrigger(true) was stored for APP_START_1, its key is found and
            // no false default is written.
            applyAppStartAttributes(traceEvent, trace)
        } else {
            applyAttributes(traceName, entries)
        }
    }

    private fun applyAppStartAttributes(traceName: StartEvent, trace: Trace) {
        when (traceName) {
            StartEvent.APP_START_1 -> {
                // Looks up by the key of BundleCopyTrigger(true). BundleCopyTrigger(false) is
                // written only when nothing is set under that key.
                val traceTokyo: String? = trace.getAttribute(
                    TriggerCondition.BundleCopyTrigger(true).key)
                // The lookup sees values that applyAttributes wrote just before; only a missing
                // key gets the false default.
                if (traceTokyo == null) {
                    putTraceAttribute(StartEvent.APP_START_1, TriggerCondition.BundleCopyTrigger(false))
                }
                val traceOsaka: String? = trace.getAttribute(
                    TriggerCondition.DownloadTrigger(true).key)
                if (traceOsaka == null) {
                    putTraceAttribute(StartEvent.APP_START_1,
                        TriggerCondition.DownloadTrigger(false))
                }
            }
            StartEvent.APP_START_2 -> {
                val traceOsaka: String? = trace.getAttribute(
                    TriggerCondition.DownloadTrigger(true).key)
                if (traceOsaka == null) {
                    putTraceAttribute(StartEvent.APP_START_2,
                        TriggerCondition.DownloadTrigger(false))
                }
            }
            StartEvent.CHAT_START_3 -> {
                val traceTokyo: String? = trace.getAttribute(
                    TriggerCondition.UserCancelTrigger(true).key)
                if (traceTokyo == null) {
                    putTraceAttribute(StartEvent.CHAT_START_3,
                        TriggerCondition.UserCancelTrigger(false))
                }
            }
            else -> {}
        }
    }

    private fun putTraceAttribute(traceName: StartEvent, env: TriggerCondition) {
        // Looks the trace up again by name; if none is active, the default is skipped.
        val trace = findTrace(traceName.value) ?: return
        val key = env.key
        val value = env.label
        AppLog.debug("[PerformanceMonitoring]setAttribute:$key-$value")
        trace.putAttribute(key, value)
    }
}
