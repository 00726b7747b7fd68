package com.elvivik.socialcloud.sdk.push

/**
 * Holds the push contract the SDK was started with, and the last push token the app gave.
 */
object EkoPushContractWrapper {

    @Volatile
    private var contract: EkoPushContract? = null

    @Volatile
    internal var token: String? = null

    fun init(contract: EkoPushContract) {
        this.contract = contract
    }

    internal fun get(): EkoPushContract =
        contract ?: throw IllegalStateException("AmityCoreClient.setup() has not completed")
}
