/*
 * Another widget provider whose behaviour comes entirely from MyauAppWidgetProvider, with nothing
 * overridden.
 */
package com.lanretix.cs.common.logic.widget

class MyauAppWidget4x2Provider : MyauAppWidgetProvider()
