package com.criteo.publisher.util

/**
 * Static helpers usable from Java.
 */
object NullableUtils {

    /**
     * Returns the first value that is non-null. Second parameter is returned in all other cases.
     */
    @JvmStatic
    fun <T> firstNonNull(value: T?, ifNull: T?) = value ?: ifNull
}
