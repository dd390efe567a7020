/*
 * Purpose model that can be built either directly from values or from a JSON object, where
 * unreadable keys default to 0 or an empty string.
 */
package com.lanrovo.helper.models

import org.json.JSONObject

/**
 * The private no-argument constructor sets the defaults that both public constructors then
 * overwrite. Being open, the class can be subclassed.
 */
open class Purpose private constructor() {
    var id: Int = 0
    var name: String = ""
    var description: String = ""

    constructor(mId: Int, mName: String, mDescription: String) : this() {
        id = mId
        name = mName
        description = mDescription
    }

    override fun toString(): String {
        return "Purpose{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}'
    }

    /**
     * Each key is read independently, so one bad field does not affect the others. The description
     * is taken from "descriptionLegal".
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
    }
}
