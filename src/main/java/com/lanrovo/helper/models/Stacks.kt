/*
 * Model for a stack parsed from JSON: an id, name and description plus three integer id lists for
 * purposes, external purposes and special features. Every field is read on its own, so a bad or
 * missing key only empties that field. The id lists start empty and are filled in array order.
 */
package com.lanrovo.helper.models

import org.json.JSONObject

class Stacks(jsonObject: JSONObject) {
    var id: Int
    var name: String
    var description: String
    /**
     * The three id lists are never null. They stay empty when their JSON array is missing or
     * unreadable.
     */
    val purposeIds: MutableList<Int>
    val externalPurposesIds: MutableList<Int>
    val featureSpIds: MutableList<Int>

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

        // Unlike the other models, this reads the plain "description" key rather than
        // "descriptionLegal".
        description = try {
            jsonObject.getString("description")
        } catch (e: Exception) {
            ""
        }

        purposeIds = arrayListOf()
        // A failure partway through keeps the ids already added. For example, purposes [1, "x", 3]
        // yields [1], because getInt throws on "x" and the rest is skipped.
        try {
            val purposesArray = jsonObject.getJSONArray("purposes")
            val sizePurposes = purposesArray.length()

            for (i in 0 until sizePurposes) {
                purposeIds.add(purposesArray.getInt(i))
            }
        } catch (e: Exception) {
            // do nothing
        }

        // Filled the same way from "externalPurposes", keeping any ids read before an error.
        externalPurposesIds = arrayListOf()
        try {
            val externalArray = jsonObject.getJSONArray("externalPurposes")
            val sizeExternals = externalArray.length()

            for (i in 0 until sizeExternals) {
                externalPurposesIds.add(externalArray.getInt(i))
            }
        } catch (e: Exception) {
            // do nothing
        }

        // Filled the same way from "specialFeatures".
        featureSpIds = arrayListOf()
        try {
            val featuresArray = jsonObject.getJSONArray("specialFeatures")
            val sizeFeatures = featuresArray.length()

            for (i in 0 until sizeFeatures) {
                featureSpIds.add(featuresArray.getInt(i))
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * The id lists are left out of this text.
     */
    override fun toString(): String {
        return "Stacks{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}'
    }
}
