/*
 * Runtime exception that carries optional details of a numeric overflow: the offending value, the
 * limit and the field definition. Each detail is held as an Optional that may be empty, and
 * toString prints all three.
 */
package com.lanrovo.helper.exceptions

import com.iabtcf.utils.FieldDefs
import java.util.Optional

class ValueOverflowException : RuntimeException {
    private val max: Optional<Long>
    private val value: Optional<Long>
    val field: Optional<FieldDefs>

    /**
     * With no arguments, all three details are empty.
     */
    constructor() {
        field = Optional.empty()
        max = Optional.empty()
        value = Optional.empty()
    }

    constructor(value: Long, max: Long) : super() {
        field = Optional.empty()
        this.max = Optional.empty()
        this.value = Optional.of(value)
    }

    /**
     * A null field is stored as empty, while max and value are always present here.
     */
    constructor(value: Long, max: Long, field: FieldDefs?) : super() {
        this.max = Optional.of(max)
        this.value = Optional.of(value)
        this.field = Optional.ofNullable(field)
    }

    override fun toString(): String {
        return "ValueOverflowException [field=$field, max=$max, value=$value]"
    }
}
