/*
 * Model for a purpose that also carries a layout string, built from values or from JSON. Its id is
 * what TCFManager compares against 3 when deciding which purposes get restrictions. Keys that are
 * missing in JSON default to 0 or an empty string.
 */
package com.lanrovo.helper.models

import org.json.JSONObject

/**
 * The private no-argument constructor supplies defaults before either public constructor assigns
 * the fields.
 */
open class PurposeExternal private constructor() {
    var id: Int = 0
    var name: String = ""
    var description: String = ""
    var layout: String = ""

    constructor(mId: Int, mName: String, mDescription: String, mLayout: String) : this() {
        id = mId
        name = mName
        description = mDescription
        layout = mLayout
    }

    override fun toString(): String {
        return "Purpose{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", layout='" + layout + '\'' +
                '}'
    }

    /**
     * Missing or mistyped keys fall back field by field; the description is read from
     * "descriptionLegal".
     */
    constructor(purposeObject: JSONObject) : this() {
        id = try {
            purposeObject.getInt("id")
        } catch (e: Exception) {
            0
        }

        name = try {
            purposeObject.getString("name")
        } catch (e: Exception) {
            ""
        }

        description = try {
            purposeObject.getString("descriptionLegal")
        } catch (e: Exception) {
            ""
        }

        // Layout defaults to an empty string when the key is absent.
        layout = try {
            purposeObject.getString("layout")
        } catch (e: Exception) {
            ""
        }
    }
}
