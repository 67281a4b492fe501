/*
 * A single shared BaseStore instance that adds nothing to the base.
 */
package com.lanretix.cs.common.flux.store

import com.lanretix.auuqcommon.flux.base.BaseStore

object StartStore : BaseStore()
