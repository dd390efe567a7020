/*
 * Describes a range by a comparable start and an inclusive end bound.
 */
package ranges

interface ClosedRange<T : Comparable<T>> {

    val start: T

    val endInclusive: T

}
