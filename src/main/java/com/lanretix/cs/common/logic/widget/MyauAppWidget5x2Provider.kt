/*
 * A further widget provider subclass; all lifecycle handling is inherited from
 * MyauAppWidgetProvider.
 */
package com.lanretix.cs.common.logic.widget

class MyauAppWidget5x2Provider : MyauAppWidgetProvider()
