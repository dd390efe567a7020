/*
 * Builds and decodes IAB TCF v2 consent strings and mirrors what it encodes into CacheManager.
 * encodedTCF fills a TCStringEncoder builder from the consent and legitimate-interest lists it is
 * given. It then adds REQUIRE_CONSENT publisher restrictions for the purposes in listPurposeMNG
 * and listMFPurposes, saving each one to the cache. Finally it stores all TCF keys with
 * saveTCFKeys and returns the encoded string. Each restriction group is cleared from the cache
 * before it is rebuilt, so a call replaces earlier entries rather than adding to them. Below API
 * level N, both public methods return empty results without touching the cache.
 */
package com.lanrovo.helper

import android.content.Context
import android.os.Build
import com.iabtcf.decoder.TCString
import com.iabtcf.encoder.PublisherRestrictionEntry
import com.iabtcf.encoder.TCStringEncoder
import com.iabtcf.utils.BitSetIntIterable
import com.iabtcf.v2.RestrictionType
import com.lanrovo.helper.core.tcf.helper.BitSetIntIterables
import com.lanrovo.helper.models.Purpose
import com.lanrovo.helper.models.PurposeExternal
import com.lanrovo.helper.models.SpecialFeature
import com.lanrovo.helper.models.Vendor
import com.lanrovo.helper.models.VendorFake
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so sharedInstance is the only instance this code creates.
 */
class TCFManager private constructor() {
    companion object {
        @JvmField
        var sharedInstance = TCFManager()
    }

    /**
     * Chooses the "created" timestamp. A stateCmp of 0 means now; any other state reuses the
     * creation instant of the given TCString. It falls back to now when that string or its created
     * field is null, so re-encoding an existing consent in state 1 keeps its original creation
     * date.
     */
    private fun getInstant(stateCmp: Int, string: TCString?): Date {
        return when (stateCmp) {
            0 -> Date()
            else -> string?.created?.let { Date.from(it) } ?: Date()
        }
    }

    /**
     * Returns null below API level N, and also when decoding throws for any reason, such as a null
     * or malformed string.
     */
    fun decodedTCF(string: String?): TCString? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return try {
                TCString.decode(string)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    fun encodedTCF(
        context: Context,
        consentScreen: Int,
        publisherCC: String,
        vendorListVersion: Int,
        listIABPurpose: List<Purpose>,
        listIABVendors: List<Vendor>,
        listSpecialFeatures: List<SpecialFeature>,
        listMFPurposes: List<PurposeExternal>?,
        listLGPurposes: List<Purpose>?,
        listLGVendors: ArrayList<Vendor>?,
        listFakeVendors: List<VendorFake>,
        cmpState: Int,
        listPurposeMNG: ArrayList<PurposeExternal>?,
        tcString: TCString?,
        cmpVersion: Long
    ): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The consent language comes from the device locale, or English when the locale's
            // language is not accepted. lastUpdated is always now, while created follows getInstant.
            val builder = TCStringEncoder.newBuilder().version(2)
                .cmpVersion(cmpVersion.toInt())
                .tcfPolicyVersion(2).cmpId(44)
                .lastUpdated(Date().toInstant()).consentScreen(consentScreen)
                .consentLanguage(
                    try {
                        Language(Locale.getDefault().language).toString()
                    } catch (e: IllegalArgumentException) {
                        Language(Locale.ENGLISH.language).toString()
                    }
                )
                .vendorListVersion(vendorListVersion).publisherCC(publisherCC)
                .isServiceSpecific(true).useNonStandardStacks(false).purposeOneTreatment(false)
                .addVendorConsent(BitSetIntIterables.fromVendors(listIABVendors))
                .addPurposesConsent(BitSetIntIterables.fromPurpose(listIABPurpose))
                .addPurposesLITransparency(BitSetIntIterables.fromPurpose(listLGPurposes))
                .addVendorLegitimateInterest(BitSetIntIterables.fromVendors(listLGVendors))
                .addSpecialFeatureOptIns(BitSetIntIterables.fromSpecialFeatures(listSpecialFeatures))

            // The cached CMP state decides the creation date. A missing CacheManager counts as
            // state 0, which stamps the current time.
            val tcStrBuilder = builder.created(
                this.getInstant(
                    CacheManager.getInstance(context)?.getStateCmp() ?: 0,
                    tcString
                ).toInstant()
            )

            // Cleared before the loop so that managed purposes no longer in listPurposeMNG do not
            // keep stale restrictions in the cache.
            CacheManager.getInstance(context)?.cleanAllPublisherRestrictionsMNG()

            if ((listPurposeMNG?.size ?: 0) > 0) {
                val sizePurposeMNG = listPurposeMNG!!.size
                for (i in 0 until sizePurposeMNG) {
                    // For each managed purpose, the IAB vendors that fromVendorsEx ties to that
                    // purpose id get a REQUIRE_CONSENT restriction. The fake vendors are used only
                    // when that set is empty, and a purpose with neither gets no entry. The bit
                    // set is rebuilt for the entry and again for the cache.
                    val bitSet = BitSetIntIterables.fromVendorsEx(listIABVendors, listPurposeMNG[i].id)
                    if (!bitSet.isEmpty) {
                        tcStrBuilder.addPublisherRestrictionEntry(
                            PublisherRestrictionEntry.newBuilder()
                                .addVendor(BitSetIntIterables.fromVendorsEx(listIABVendors, listPurposeMNG[i].id))
                                .restrictionType(RestrictionType.REQUIRE_CONSENT)
                                .purposeId(listPurposeMNG[i].id).build()
                        )
                        CacheManager.getInstance(context)?.savePublisherRestrictions(
                            listPurposeMNG[i].id.toString(),
                            BitSetIntIterables.fromVendorsEx(listIABVendors, listPurposeMNG[i].id)
                        )
                    } else {
                        // Fallback path: fake vendors for this purpose id are restricted and
                        // cached the same way as the IAB vendors above.
                        val bitSetFake = BitSetIntIterables.fromVendorsFake(listFakeVendors, listPurposeMNG[i].id)
                        if (!bitSetFake.isEmpty) {
                            tcStrBuilder.addPublisherRestrictionEntry(
                                PublisherRestrictionEntry.newBuilder()
                                    .addVendor(BitSetIntIterables.fromVendorsFake(listFakeVendors, listPurposeMNG[i].id))
                                    .restrictionType(RestrictionType.REQUIRE_CONSENT)
                                    .purposeId(listPurposeMNG[i].id).build()
                            )
                            CacheManager.getInstance(context)?.savePublisherRestrictions(
                                listPurposeMNG[i].id.toString(),
                                BitSetIntIterables.fromVendorsFake(listFakeVendors, listPurposeMNG[i].id)
                            )
                        }
                    }
                }
            }

            // Cleared before the loop so that only the current listMFPurposes end up cached as
            // restrictions.
            CacheManager.getInstance(context)?.cleanAllPublisherRestrictionsMF()

            if ((listMFPurposes?.size ?: 0) > 0) {
                val sizePurpose = listMFPurposes!!.size
                for (i in 0 until sizePurpose) {
                    // Only purposes with ids above 3 are restricted; for example, ids 1, 4 and 7
                    // yield entries for 4 and 7. Each entry names vendor id 1 alone.
                    if (listMFPurposes[i].id > 3) {
                        tcStrBuilder.addPublisherRestrictionEntry(
                            PublisherRestrictionEntry.newBuilder()
                                .addVendor(BitSetIntIterable.from(1))
                                .restrictionType(RestrictionType.REQUIRE_CONSENT)
                                .purposeId(listMFPurposes[i].id).build()
                        )
                        CacheManager.getInstance(context)?.savePublisherRestrictionsMF(listMFPurposes[i].id.toString())
                    }
                }
            }

            // The encoded string is computed here for the cache and again for the return value,
            // both from the same finished builder.
            CacheManager.getInstance(context)?.saveTCFKeys(
                publisherCC,
                BitSetIntIterables.fromVendors(listIABVendors),
                BitSetIntIterables.fromPurpose(listIABPurpose),
                BitSetIntIterables.fromSpecialFeatures(listSpecialFeatures),
                BitSetIntIterables.fromVendors(listLGVendors),
                BitSetIntIterables.fromPurposeExternal(listMFPurposes),
                tcStrBuilder.encode(),
                BitSetIntIterables.fromPurpose(listLGPurposes),
                cmpState,
                listMFPurposes,
                cmpVersion
            )

            return tcStrBuilder.encode()
        }
        // Below API level N nothing is encoded or cached, and callers get an empty string.
        return ""
    }
}
