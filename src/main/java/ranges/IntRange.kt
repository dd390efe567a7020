/*
 * A closed Int range iterated upward by one; any range whose first is above its last counts as
 * empty.
 */
package ranges

class IntRange(val first: Int, val last: Int) : Iterable<Int>, ClosedRange<Int> {
    override val start: Int get() = first
    override val endInclusive: Int get() = last

    fun contains(value: Int): Boolean = first <= value && value <= last

    fun isEmpty(): Boolean = first > last

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, 1)

    /**
     * All empty ranges are equal, e.g. 5..2 equals EMPTY (1..0), and all of them share the hash
     * -1.
     */
    override fun equals(other: Any?): Boolean =
            other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)
    override fun hashCode(): Int =
            if (isEmpty()) -1 else 31 * first + last

    override fun toString(): String = "$first..$last"

    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
