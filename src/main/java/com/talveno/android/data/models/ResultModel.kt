/*
 * Groups one result's optional game, prize and voucher with its status, type, time and date.
 */
package com.talveno.android.data.models

data class ResultModel(
    val resultId: String,
    var gameInstance: GameInstanceModel?,
    var prizeInstance: PrizeInstanceModel?,
    var voucher: GoldVoucherModel?,
    var status: ResultStatus = ResultStatus.NOT_AVAILABLE,
    var type: ResultType = ResultType.BASIC,
    var time: String,
    var date: String
)
