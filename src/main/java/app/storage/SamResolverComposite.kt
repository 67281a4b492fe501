/*
 * Keeps a group of SamWithReceiverResolver instances and a cache created from the given
 * StorageManager when the object is built.
 */
package app.storage

import app.cache.StorageManager

class SamResolverComposite(
    storageManager: StorageManager,
    private val samWithReceiverResolvers: Iterable<SamWithReceiverResolver>
) : SamWithReceiverResolver {
    private val storage = storageManager.createCache()

}
