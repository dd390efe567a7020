package com.lanrovo.helper

import android.content.Context
import android.os.Build
import com.lanrovo.helper.core.tcf.TCString
import com.lanrovo.helper.core.tcf.TCStringDecoder
import com.lanrovo.helper.core.tcf.TCStringEncoderFactory
import com.lanrovo.helper.core.tcf.helper.BitSetIntIterable
import com.lanrovo.helper.core.tcf.helper.PublisherRestrictionEntry
import com.lanrovo.helper.core.tcf.helper.RestrictionType
import com.lanrovo.helper.models.Purpose
import com.lanrovo.helper.models.PurposeExternal
import com.lanrovo.helper.models.SpecialFeature
import com.lanrovo.helper.models.Vendor
import com.lanrovo.helper.models.VendorFake
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so sharedInstance is the only instance this class creates.
 */
class TCFManager private constructor() {
    companion object {
        @JvmField
        var sharedInstance = TCFManager()
    }

    /**
     * Sets the creation time of the encoded string. State 0 stamps the current time. Any other
     * state keeps the earlier string's creation time, or uses now when there is no earlier string.
     */
    private fun getInstant(stateCmp: Int, string: TCString?): Date {
        return when (stateCmp) {
            0 -> Date()
            else -> string?.created ?: Date()
        }
    }

    /**
     * Returns null below API 24 (N). It also returns null when decoding throws for any reason,
     * including null or malformed input.
     */
    fun decodedTCF(string: String?): TCString? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return try {
                TCStringDecoder.decode(string)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * Builds the TC string, caches it and returns it. Below API 24 nothing is cached and the empty
     * string is returned.
     */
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

            // The consent language comes from the device locale. lastUpdated is always now, while
            // created follows getInstant.
            val builder = TCStringEncoderFactory.newBuilder().version(2)
                .cmpVersion(cmpVersion.toInt())
                .tcfPolicyVersion(2).cmpId(44)
                .lastUpdated(Date()).consentScreen(consentScreen)
                .consentLanguage(Language(Locale.getDefault().language).toString())
                .vendorListVersion(vendorListVersion).publisherCC(publisherCC)
                .isServiceSpecific(true).useNonStandardStacks(false).purposeOneTreatment(false)
                .addVendorConsent(BitSetIntIterable.fromVendors(listIABVendors))
                .addPurposesConsent(BitSetIntIterable.fromPurpose(listIABPurpose))
                .addPurposesLITransparency(BitSetIntIterable.fromPurpose(listLGPurposes))
                .addVendorLegitimateInterest(BitSetIntIterable.fromVendors(listLGVendors))
                .addSpecialFeatureOptIns(BitSetIntIterable.fromSpecialFeatures(listSpecialFeatures))

            // When CacheManager is unavailable the state counts as 0, so created becomes the
            // current time.
            val tcStrBuilder = builder.created(
                this.getInstant(
                    CacheManager.getInstance(context)?.stateCmp ?: 0,
                    tcString
                )
            )

            // Stored restrictions are cleared before the loop, so purposes dropped since the last
            // run leave no stale entry.
            CacheManager.getInstance(context)?.cleanAllPublisherRestrictionsMNG()

            if ((listPurposeMNG?.size ?: 0) > 0) {
                val sizePurposeMNG = listPurposeMNG!!.size
                for (i in 0 until sizePurposeMNG) {
                    // IAB vendors tied to this purpose take priority. Fake vendors are used only
                    // when no IAB vendor matches, and a purpose with neither gets no restriction.
                    val bitSet = BitSetIntIterable.fromVendorsEx(listIABVendors, listPurposeMNG[i].id)
                    if (!bitSet.isEmpty) {
                        tcStrBuilder.addPublisherRestrictionEntry(
                            PublisherRestrictionEntry.newBuilder()
                                .addVendor(BitSetIntIterable.fromVendorsEx(listIABVendors, listPurposeMNG[i].id))
                                .restrictionType(RestrictionType.REQUIRE_CONSENT)
                                .purposeId(listPurposeMNG[i].id).build()
                        )
                        CacheManager.getInstance(context)?.savePublisherRestrictions(
                            listPurposeMNG[i].id.toString(),
                            BitSetIntIterable.fromVendorsEx(listIABVendors, listPurposeMNG[i].id)
                        )
                    } else {
                        val bitSetFake = BitSetIntIterable.fromVendorsFake(listFakeVendors, listPurposeMNG[i].id)
                        if (!bitSetFake.isEmpty) {
                            tcStrBuilder.addPublisherRestrictionEntry(
                                PublisherRestrictionEntry.newBuilder()
                                    .addVendor(BitSetIntIterable.fromVendorsFake(listFakeVendors, listPurposeMNG[i].id))
                                    .restrictionType(RestrictionType.REQUIRE_CONSENT)
                                    .purposeId(listPurposeMNG[i].id).build()
                            )
                            CacheManager.getInstance(context)?.savePublisherRestrictions(
                                listPurposeMNG[i].id.toString(),
                                BitSetIntIterable.fromVendorsFake(listFakeVendors, listPurposeMNG[i].id)
                            )
                        }
                    }
                }
            }

            // This set is cleared for the same reason as above and independently of the other set.
            CacheManager.getInstance(context)?.cleanAllPublisherRestrictionsMF()

            if ((listMFPurposes?.size ?: 0) > 0) {
                val sizePurpose = listMFPurposes!!.size
                for (i in 0 until sizePurpose) {
                    // Purpose ids 3 and below never get a restriction here. Higher ids require
                    // consent, with vendor 1 as the only listed vendor.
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

            // The cached string comes from its own encode() call on the same builder, made before
            // the returned one.
            CacheManager.getInstance(context)?.saveTCFKeys(
                publisherCC,
                BitSetIntIterable.fromVendors(listIABVendors),
                BitSetIntIterable.fromPurpose(listIABPurpose),
                BitSetIntIterable.fromSpecialFeatures(listSpecialFeatures),
                BitSetIntIterable.fromVendors(listLGVendors),
                BitSetIntIterable.fromPurposeExternal(listMFPurposes),
                tcStrBuilder.encode(),
                BitSetIntIterable.fromPurpose(listLGPurposes),
                cmpState,
                listMFPurposes,
                cmpVersion
            )

            return tcStrBuilder.encode()
        }
        return ""
    }
}
