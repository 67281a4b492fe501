/*
 * Orders map items by where their "conInfKey" value sits in a shared reference list, which is read
 * again on every comparison, so the caller can swap the list through the ObjectRef.
 */
package com.lanretix.cs.common.logic.parser

import kotlin.comparisons.compareValues
import kotlin.jvm.internal.Ref

/**
 * sortedList内のconInfKeyの位置の順で比較する
 */
class ParseTelDataComparator<T>(private val sortedList: Ref.ObjectRef<List<T>>) : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // Items that are not HashMaps, or whose key is missing from the list, get -1 and sort
        // before all listed ones.
        val valueA: Int = sortedList.element.indexOf((o1 as? HashMap<*, *>)?.get("conInfKey"))
        val valueB: Int = sortedList.element.indexOf((o2 as? HashMap<*, *>)?.get("conInfKey"))

        return compareValues(valueA, valueB)
    }
}
