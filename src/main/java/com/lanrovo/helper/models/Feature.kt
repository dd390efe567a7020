/*
 * Model for a feature parsed from a JSON object. A missing or mistyped key yields 0 or an empty
 * string instead of an exception.
 */
package com.lanrovo.helper.models

import org.json.JSONObject

class Feature(jsonObject: JSONObject) {
    var id: Int
    var name: String
    var description: String

    init {
        id = try {
            jsonObject.getInt("id")
        } catch (e: Exception) {
            0
        }

        name = try {
            jsonObject.getString("name")
        } catch (e: Exception) {
            ""
        }

        // The description comes from the "descriptionLegal" key, not from "description".
        description = try {
            jsonObject.getString("descriptionLegal")
        } catch (e: Exception) {
            ""
        }
    }

    override fun toString(): String {
        return "Feature{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}'
    }
}
