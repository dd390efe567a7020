/*
 * Model for a special feature read from JSON. Its id feeds the special-feature opt-ins that
 * TCFManager encodes, and unreadable keys become 0 or an empty string.
 */
package com.lanrovo.helper.models

import org.json.JSONObject

class SpecialFeature(jsonObject: JSONObject) {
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

        // The description is read from "descriptionLegal", like the other models in this package.
        description = try {
            jsonObject.getString("descriptionLegal")
        } catch (e: Exception) {
            ""
        }
    }

    override fun toString(): String {
        return "Special Feature{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}'
    }
}
