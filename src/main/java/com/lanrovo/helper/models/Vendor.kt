/*
 * Builds a vendor record either from a JSON object or from explicit values, and renders it as
 * text. The JSON constructor reads each key in its own try block and swallows any exception. A
 * missing or mistyped key therefore leaves id at 0, a string empty or a list empty, and the other
 * keys are unaffected. The six id lists are filled the same way, each into a fresh ArrayList. The
 * second constructor simply assigns the values it is given.
 */
package com.lanrovo.helper.models

import org.json.JSONObject

class Vendor {
    var id: Int
    var name: String
    var policyUrl: String
    var purposeIds: List<Int>
    var legIntPurposeIds: List<Int>
    var purposeSpecialIds: List<Int>
    var featureIds: List<Int>
    var featureSpecialIds: List<Int>
    var externalpurpose: List<Int>

    constructor(jsonObject: JSONObject) {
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
        policyUrl = try {
            jsonObject.getString("policyUrl")
        } catch (e: Exception) {
            ""
        }
        // If an array element is not an int, getInt throws partway through the loop and the catch
        // keeps the ids read before it, so [1, "x", 3] yields [1].
        var purposeIdList = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("purposes")
            for (i in 0 until jsonArrayPurpose.length())
                purposeIdList.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        purposeIds = purposeIdList

         var featureIdList = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("features")
            for (i in 0 until jsonArrayPurpose.length())
                featureIdList.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        featureIds = featureIdList

        var legIntPurpose = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("legIntPurposes")
            for (i in 0 until jsonArrayPurpose.length())
                legIntPurpose.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        this.legIntPurposeIds = legIntPurpose

        var emptyJsonArray = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("specialPurposes")
            for (i in 0 until jsonArrayPurpose.length())
                emptyJsonArray.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        purposeSpecialIds = emptyJsonArray

         // A fresh list is needed here, because reusing the one just stored in purposeSpecialIds
         // would append the special features to the special purposes too.
         emptyJsonArray = ArrayList<Int>()

        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("specialFeatures")
            for (i in 0 until jsonArrayPurpose.length())
                emptyJsonArray.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        this.featureSpecialIds = emptyJsonArray

        var externalpurpose = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("externalpurpose")
            for (i in 0 until jsonArrayPurpose.length())
                externalpurpose.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        this.externalpurpose = externalpurpose
    }

    /**
     * The parameter order differs from the field order: featureSpIds comes before purposeSpIds, so
     * positional callers must pass special features first. The lists are assigned as given.
     */
    constructor(
        id: Int,
        name: String,
        policyUrl: String,
        purposeIds: List<Int>,
        legIntPurposeIds: List<Int>,
        featureIds: List<Int>,
        featureSpIds: List<Int>,
        purposeSpIds: List<Int>,
        externalpurpose: List<Int>

    ) {
        this.id = id
        this.name = name
        this.policyUrl = policyUrl
        this.legIntPurposeIds = legIntPurposeIds
        this.purposeIds = purposeIds
        this.purposeSpecialIds = purposeSpIds
        this.featureIds = featureIds
        this.featureSpecialIds = featureSpIds
        this.externalpurpose = externalpurpose
    }

    /**
     * Lists print through their own toString, e.g. purposeIds=[1, 2]; purposeSpecialIds is not
     * part of the text.
     */
    override fun toString(): String {
        return "Vendor{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", policyUrl='" + policyUrl + '\'' +
                ", purposeIds=" + purposeIds +
                ", featureSpecialIds=" + featureSpecialIds +
                ", legIntPurposeIds=" + legIntPurposeIds +
                ", featureIds=" + featureIds +
                ", externalpurpose=" + externalpurpose +
                '}'
    }
}
