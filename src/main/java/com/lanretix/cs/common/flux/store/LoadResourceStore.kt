/*
 * An empty BaseStore subclass that adds no state or behaviour.
 */
package com.lanretix.cs.common.flux.store

import com.lanretix.auuqcommon.flux.base.BaseStore

class LoadResourceStore : BaseStore()
