package com.lanrovo.helper

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.iabtcf.utils.BitSetIntIterable
import com.lanrovo.helper.core.tcf.helper.BitSetIntIterables
import com.lanrovo.helper.models.PurposeExternal

/**
 * CacheManager manage the gdpr cache system
 */
class CacheManager private constructor(context: Context) {

    /**
     * IABTCF_ keys are written here, in the app's default preferences, where other SDKs read them.
     */
    private var defaultPreferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Private file for CMP internal state such as the cache state and last update time.
     */
    private var cmpPreferences: SharedPreferences? = context.getSharedPreferences("com.lanrovo.cmp.pref", Context.MODE_PRIVATE)

    companion object {

        // Single shared instance; the context passed on later calls is ignored.
        private var sInstance: CacheManager? = null

        fun getInstance(context: Context): CacheManager?
        {
            if (sInstance == null)
                sInstance = CacheManager(context)

            return sInstance
        }
    }

    fun getStateCmp(): Int {
        // Returns 0 when no state has been saved.
        return cmpPreferences!!.getInt("cache_state_cmp", 0)
    }

    /**
     * Convert a list of ids in gdpr format: one flag per id, from 1 to the highest id
     */
    fun parsedConsents(listIABVendors: BitSetIntIterable): String {
        var gdrpConsent = ""

        // An empty set gives an empty string rather than a run of zeros.
        if (listIABVendors.isEmpty()) return gdrpConsent

        (1..listIABVendors.maxOrNull()!!).forEach {
            // Position n holds the flag for id n, e.g. ids {1, 3} give "101".
            gdrpConsent += if (listIABVendors.contains(it)) "1" else "0"
        }

        return gdrpConsent
    }

    /**
     * Save the related publisher restrictions flags in cache.
     * Passed in argument the key suffix and the gdpr Vendors list
     */
    fun savePublisherRestrictions(tag: String, listIABVendors: BitSetIntIterable) {
        // An empty id list produces and stores an empty string.
        var gdrpConsent = ""

        //Build flags here
        (0 until listIABVendors.count()).forEach {
            // Each id adds a run of underscores for the ids between the previous id (or 0) and
            // itself, then a "1", so position n is vendor n. For example, ids {2, 5} give "_1__1".
            gdrpConsent += if(it == 0) {
                (1 until listIABVendors.elementAt(0)).joinToString(separator= "") {"_"}
            } else {
                (listIABVendors.elementAt(it - 1) + 1 until listIABVendors.elementAt(it)).joinToString(separator
                = "") {"_"}
            }

            gdrpConsent += "1"
        }

        // The tag becomes the key suffix, so each tag has its own entry.
        defaultPreferences!!.edit().putString("IABTCF_PublisherRestrictions$tag", gdrpConsent).apply()
    }

    /**
     * Save all the keys of the gdpr framework in cache
     */
    fun saveTCFKeys(publisherCC: String, listIABVendors: BitSetIntIterable, listIABPurpose: BitSetIntIterable,
                    listSpecialFeatures: BitSetIntIterable, listIABLegInt: BitSetIntIterable,
                    listMFPurposes: BitSetIntIterable, encodeTC: String,
                    purposeLegitimateInterests: BitSetIntIterable,
                    cacheStateCmp: Int, auxMFPurposes: List<PurposeExternal>?,
                    cmpSdkVersion: Long) {

        // Each key is written with its own editor; apply() is asynchronous, so readers may briefly
        // see some keys updated and others not.
        defaultPreferences!!.edit().putInt(
            "IABTCF_PolicyVersion",
            2
        ).apply()
        defaultPreferences!!.edit().putInt(
            "IABTCF_CmpSdkID",
            44
        ).apply()
        defaultPreferences!!.edit().putLong("IABTCF_CmpSdkVersion", cmpSdkVersion).apply()
        defaultPreferences!!.edit().putInt("IABTCF_UseNonStandardStacks", 0).apply()
        defaultPreferences!!.edit().putInt("IABTCF_PurposeOneTreatment", 0).apply()
        defaultPreferences!!.edit().putInt("IABTCF_gdprApplies", 1).apply()
        defaultPreferences!!.edit().putString("IABTCF_PublisherCC", publisherCC).apply()
        defaultPreferences!!.edit().putString("IABTCF_VendorConsents", parsedConsents(listIABVendors)).apply()
        defaultPreferences!!.edit().putString("IABTCF_PurposeConsents", parsedConsents(listIABPurpose)).apply()
        defaultPreferences!!.edit().putString("IABTCF_SpecialFeaturesOptIns", parsedConsents(listSpecialFeatures)).apply()
        defaultPreferences!!.edit().putString("IABTCF_VendorLegitimateInterests", parsedConsents(listIABLegInt)).apply()
        defaultPreferences!!.edit().putString(
            "IABTCF_PurposeLegitimateInterests",
            parsedConsents(purposeLegitimateInterests)
        ).apply()
        defaultPreferences!!.edit().putString("IABTCF_TCString", encodeTC).apply()
        // Saved with the TC keys so getStateCmp reflects the same update.
        cmpPreferences!!.edit().putInt("cache_state_cmp", cacheStateCmp).apply()

        // Time of the last save in epoch milliseconds.
        cmpPreferences!!.edit().putLong(
            "cache_manager_last_updated_cmp",
            System.currentTimeMillis()
        ).apply()

        // When this list is null, any existing IABTCF_PublisherConsent value is left unchanged.
        auxMFPurposes?.let { auxMFPurpose ->
            defaultPreferences!!.edit().putString(
                "IABTCF_PublisherConsent",
                parsedConsents(BitSetIntIterables.fromPurposeExternalWithoutLocation(auxMFPurpose))
            ).apply()
        }
    }

    /**
     * Check if the cache contains a specific key
     */
    operator fun contains(key: String?): Boolean {
        // Checks both preference files, so a key in either one counts as present.
        return defaultPreferences!!.contains(key) || cmpPreferences!!.contains(key)
    }

    /**
     * Clean the publisher restrictions cache entries 4, 5 and 8
     */
    fun cleanAllPublisherRestrictionsMF() {
        // Writing null through putString removes the key.
        defaultPreferences!!.edit().putString("IABTCF_PublisherRestrictions4", null).apply()
        defaultPreferences!!.edit().putString("IABTCF_PublisherRestrictions5", null).apply()
        defaultPreferences!!.edit().putString("IABTCF_PublisherRestrictions8", null).apply()
    }

    /**
     * Clean the publisher restrictions cache entries 1 and 2
     */
    fun cleanAllPublisherRestrictionsMNG() {
        defaultPreferences!!.edit().putString("IABTCF_PublisherRestrictions1", null).apply()
        defaultPreferences!!.edit().putString("IABTCF_PublisherRestrictions2", null).apply()
    }

    /**
     * Save as always TRUE the publisher restriction flag for a specific tag.
     */
    fun savePublisherRestrictionsMF(tag: String) {
        // Stores a single "1" regardless of the vendor list.
        defaultPreferences!!.edit().putString("IABTCF_PublisherRestrictions$tag", "1").apply()
    }
}
