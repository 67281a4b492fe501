package app.action

import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.flux.base.StoreDelegate

/*
 * The app layer's names for the shared library's flux classes: one action framework under two sets of names.
 * ActionContext = the action (BaseAction), ActionType = its name (ActionName, rawValue = IF name),
 * ActionType2 = its kind (flux ActionType), ActionKey = its state keys, ActionReceiver = the store's delegate.
 */
typealias ActionContext = BaseAction
typealias ActionType = ActionName
typealias ActionType2 = com.lanretix.auuqcommon.flux.base.ActionType
typealias ActionKey = StateKey
typealias ActionReceiver = StoreDelegate
