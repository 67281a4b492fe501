/*
 * Widget provider subclass that overrides nothing, so MyauAppWidgetProvider handles each of its
 * broadcasts.
 */
package com.lanretix.cs.common.logic.widget

class MyauAppWidgetResizableProvider  : MyauAppWidgetProvider()
