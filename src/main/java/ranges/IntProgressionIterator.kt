/*
 * Steps an Int from first toward finalElement and stops only when it lands exactly on
 * finalElement.
 */
package ranges

class IntProgressionIterator(first: Int, private val finalElement: Int, private val step: Int) : IntIterator() {
    private var hasNext: Boolean = if (step > 0) first <= finalElement else first >= finalElement
    private var next: Int = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    /**
     * For an empty range, next starts at finalElement so the first call throws. Otherwise first 1,
     * final 3, step 1 yields 1, 2, 3 and never steps past the end.
     */
    override fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
