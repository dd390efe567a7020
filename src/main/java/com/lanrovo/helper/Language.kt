/*
 * Wraps a two-letter lowercase language code as a value type that Android can pass in a Parcel.
 * The public constructor lowercases its input, then rejects anything that is not exactly
 * Constants.Default.VALID_LENGTH characters drawn from Constants.Default.VALID_LETTERS. The parcel
 * constructor restores the written string without rerunning that check. Equality, hashing and
 * toString depend only on the stored code, so instances built from "FR" and "fr" are equal.
 */
package com.lanrovo.helper

import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays
import java.util.Locale

class Language : Parcelable {

    override fun toString(): String {
        return this.string
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other != null && Language::class.java == other.javaClass) {
            val language = other as Language
            this.string == language.string
        } else {
            false
        }
    }

    /**
     * Hashing a one-element array gives 31 + string.hashCode(), which depends only on the code, as
     * equals does.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(arrayOf<Any>(string))
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.string)
    }

    protected constructor(parcel: Parcel) {
        // The !! throws NullPointerException if the parcel yields null at this position.
        this.string = parcel.readString()!!
    }

    private lateinit var string: String

    /**
     * For example, "FR" becomes "fr" and passes. "eng" fails on length, and "e1" fails with one
     * invalid character; both throw IllegalArgumentException.
     */
    constructor(string: String) {
        // lowercase() uses the default locale here, so under a Turkish locale "I" becomes a dotless i
        // and then fails the a–z check.
        val lower: String = string.lowercase(Locale.getDefault())
        val chars: CharArray = lower.toCharArray()
        var invalidCount: Int = 0
        for (c: Char in chars) {
            // count characters outside the allowed letters
            if (!Constants.Default.VALID_LETTERS.contains(c.toString() + "", ignoreCase = false)) {
                ++invalidCount
            }
        }
        val valid: Boolean = lower.length == Constants.Default.VALID_LENGTH && invalidCount <= 0
        if (!valid) {
            val msg: String = "Bad language naming."
            throw IllegalArgumentException(msg.toString())
        }
        this.string = lower
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, so this
     * companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<Language> {
        override fun createFromParcel(parcel: Parcel): Language {
            return Language(parcel);
        }

        override fun newArray(size: Int): Array<Language?> {
            return arrayOfNulls(size);
        }
    }


}
