/*
 * Holds one reward prize for display and builds labels from its nullable fields. Dollar-prefixed
 * strings come from prizeValue and the denominations list, and indexed lookups return null or fall
 * back instead of throwing. The archive checks combine the deleted flag with the nested prize
 * instance.
 */
package com.talveno.android.data.models

data class UIRewardPrize(
    val prizeId: String?,
    val prizeInstanceId: String?,
    val prizeImageUrl: String?,
    val prizeName: String?,
    val prizeValue: Int?,
    var clientStatus: ClientAprovalStatus?,
    var outstandingFields: List<PrizeField>?,
    var deleted: Boolean,
    var denominations: List<Int>?,
    var prizeOptions: List<PrizeOption>?,
    var prizeInstance: PrizeInstanceModel?,
    var denyReasonDisplay: String?
){
    /**
     * Uses the bare name when denominations is null or the index is out of range; with [5, 10] and
     * index 1, the label is "$10 " plus the name.
     */
    fun getShortName(indexDenomination: Int): String {
        return denominations?.getOrNull(indexDenomination)?.let { "$$it $prizeName" } ?: "$prizeName"
    }
    
    /**
     * A value of 25 reads "$25"; null reads "-".
     */
    val balanceString: String
        get() = prizeValue?.let { "$$prizeValue" } ?: "-"

    val denominationOptions: List<String>?
        get() {
        return denominations?.map { "$$it" }
    }
    
    fun getDenominationAtIndex(index: Int): Int? {
        return denominations?.getOrNull(index)
    }

    fun carArchive() : Boolean{
        return !deleted
    }

    fun canUnarchive() : Boolean{
        // A deleted prize with a voucher URL can always be restored; otherwise the approval status decides
        if (deleted && prizeInstance?.prizeVoucher?.url != null){
            return true
        }
        // A null instance or a null status gives false.
        return prizeInstance?.status in listOf(ApprovalStatus.DENIED, ApprovalStatus.PENDING_APPROVAL)
    }
}
