package com.criteo.publisher.util

import java.util.concurrent.ConcurrentMap

// The default value is stored with `putIfAbsent`, so a value stored concurrently in the meantime
// is kept and returned instead of the computed one.
fun <K : Any, V : Any> ConcurrentMap<K, V>.getOrPut(key: K, defaultValue: () -> V): V {
    // The default is computed only when the key is absent, but may still be computed and discarded
    // if another thread stores first.
    return get(key) ?: defaultValue().let { putIfAbsent(key, it) ?: it }
}

/**
 * The cast is sound because every null value has been filtered out.
 */
@Suppress("UNCHECKED_CAST")
inline fun <K, V> Map<K, V?>.filterNotNullValues(): Map<K, V> {
    return filterValues { it != null } as Map<K, V>
}
