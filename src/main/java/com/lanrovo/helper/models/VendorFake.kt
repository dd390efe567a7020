/*
 * Holds a vendor parsed from a JSON object, with id, name, policy URL and id lists but no
 * legitimate-interest purposes. The @SerializedName annotations give Gson the JSON key for each
 * field, and these match the keys the constructor reads by hand through org.json. Each key is read
 * in its own try block, so a missing or malformed entry falls back to 0, an empty string or an
 * empty list without affecting the others.
 */
package com.lanrovo.helper.models

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class VendorFake {
    @SerializedName("id")
     var id: Int
    @SerializedName("name")
    var name: String
    @SerializedName("policyUrl")
    var policyUrl: String
    @SerializedName("purposes")
    var purposeIds: List<Int>
    @SerializedName("externalpurpose")
    var externalpurpose: List<Int>
    @SerializedName("specialPurposes")
    var purposeSpecialIds: List<Int>
    @SerializedName("specialFeatures")
    var featureSpecialIds: List<Int>
    @SerializedName("features")
    var featureIds: List<Int>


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
        // A non-int element stops the loop at that point and keeps the ids read before it; a
        // missing key leaves the list empty.
        var purposeIdList = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("purposes")
            for (i in 0 until jsonArrayPurpose.length())
                purposeIdList.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }

        this.purposeIds = purposeIdList
        var externalpurpose = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("externalpurpose")
            for (i in 0 until jsonArrayPurpose.length())
                externalpurpose.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        this.externalpurpose = externalpurpose

        val emptyJsonArraySpec = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("specialPurposes")
            for (i in 0 until jsonArrayPurpose.length())
                emptyJsonArraySpec.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {

        }
        purposeSpecialIds = emptyJsonArraySpec
        // A separate list, so the special features do not share storage with purposeSpecialIds.
        val emptyJsonArraySpec1 = ArrayList<Int>()
        try {
            val jsonArrayPurpose = jsonObject.getJSONArray("specialFeatures")
            for (i in 0 until jsonArrayPurpose.length())
                emptyJsonArraySpec1.add(jsonArrayPurpose.getInt(i))
        } catch (e: Exception) {
        }
        featureSpecialIds = emptyJsonArraySpec1

        val futureArray = ArrayList<Int>()
        try {
            val jsonArrayPurposeF = jsonObject.getJSONArray("features")

            for (i in 0 until jsonArrayPurposeF.length())
                futureArray.add(jsonArrayPurposeF.getInt(i))
        } catch (e: Exception) {
        }
        featureIds = futureArray


    }


    /**
     * Only id, name, policyUrl and externalpurpose are printed, under a "Vendor{" prefix.
     * externalpurpose is quoted, e.g. externalpurpose='[1, 2]'.
     */
    override fun toString(): String {
        return "Vendor{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", policyUrl='" + policyUrl + '\'' +
                ", externalpurpose='" + externalpurpose + '\'' +
                '}'
    }
}
