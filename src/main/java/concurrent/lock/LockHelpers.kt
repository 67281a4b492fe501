package concurrent.lock

import kotlin.reflect.KProperty

/**
 * Lets a [LazyValue] back a delegated property.
 */
operator fun <T> LazyValue<T>.getValue(thisRef: Any?, p: KProperty<*>): T = invoke()

/**
 * Lets a [NullableLazyValue] back a delegated property.
 */
operator fun <T> NullableLazyValue<T>.getValue(thisRef: Any?, p: KProperty<*>): T = invoke()
