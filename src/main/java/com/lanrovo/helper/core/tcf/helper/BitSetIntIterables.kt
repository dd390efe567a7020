package com.lanrovo.helper.core.tcf.helper

import com.iabtcf.utils.BitSetIntIterable
import com.lanrovo.helper.models.Purpose
import com.lanrovo.helper.models.PurposeExternal
import com.lanrovo.helper.models.SpecialFeature
import com.lanrovo.helper.models.Vendor
import com.lanrovo.helper.models.VendorFake

/**
 * Id sets of the CMP models for the IAB TCF encoder; a null list gives an empty set.
 */
object BitSetIntIterables {
    /**
     * Ids become set bits, so a duplicate id counts once and list order doesn't matter.
     */
    fun fromVendors(list: List<Vendor>?): BitSetIntIterable = BitSetIntIterable.from(list.orEmpty().map { it.id })
    fun fromPurpose(list: List<Purpose>?): BitSetIntIterable = BitSetIntIterable.from(list.orEmpty().map { it.id })
    /**
     * Unlike the nullable variants, null is rejected here at the call.
     */
    fun fromSpecialFeatures(list: List<SpecialFeature>): BitSetIntIterable = BitSetIntIterable.from(list.map { it.id })
    fun fromPurposeExternal(list: List<PurposeExternal>?): BitSetIntIterable = BitSetIntIterable.from(list.orEmpty().map { it.id })
    /**
     * Also takes no null list.
     */
    fun fromPurposeExternalWithoutLocation(list: List<PurposeExternal>): BitSetIntIterable = BitSetIntIterable.from(list.map { it.id })

    // Vendors whose external purposes list the given purpose id.
    fun fromVendorsEx(list: List<Vendor>, purposeId: Int): BitSetIntIterable =
        BitSetIntIterable.from(list.filter { purposeId in it.externalpurpose }.map { it.id })
    /**
     * Same filter as fromVendorsEx: with purposeId 2, only fakes whose externalpurpose holds 2 are
     * kept.
     */
    fun fromVendorsFake(list: List<VendorFake>, purposeId: Int): BitSetIntIterable =
        BitSetIntIterable.from(list.filter { purposeId in it.externalpurpose }.map { it.id })
}
