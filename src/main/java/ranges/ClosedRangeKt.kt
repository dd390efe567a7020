/*
 * Both bounds are inclusive; a range is empty when start exceeds endInclusive.
 */
package ranges

operator fun <T : Comparable<T>> ClosedRange<T>.contains(value: T): Boolean = value >= start && value <= endInclusive

fun <T : Comparable<T>> ClosedRange<T>.isEmpty(): Boolean = start > endInclusive
