/*
 * Model holding an id, name and policy URL read from a JSON object. Any key that is missing or
 * cannot be read falls back to 0 or an empty string, so construction does not throw on partial
 * data.
 */
package com.lanrovo.helper.models

import org.json.JSONObject

class GoogleATP(jsonObject: JSONObject) {
    var id: Int
    var name: String
    var policyUrl: String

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

        // An absent policyUrl key leaves an empty string.
        policyUrl = try {
            jsonObject.getString("policyUrl")
        } catch (e: Exception) {
            ""
        }
    }

    override fun toString(): String {
        return "Vendor{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", policyUrl='" + policyUrl + '\'' +
                '}'
    }
}
