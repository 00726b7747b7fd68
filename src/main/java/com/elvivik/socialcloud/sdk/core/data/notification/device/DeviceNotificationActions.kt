package com.elvivik.socialcloud.sdk.core.data.notification.device

import com.elvivik.socialcloud.sdk.core.token.AmitySession
import com.elvivik.socialcloud.sdk.push.EkoPushContractWrapper
import com.syvavia.ekosdk.internal.data.model.EkoAccount

/**
 * Registers the push token the app gave (AmityFcm.setup) for the account; with no token yet there
 * is nothing to register, and AmityFcm.setup registers it when it comes.
 */
internal fun registerAccountAction(account: EkoAccount): () -> Unit = {
    EkoPushContractWrapper.token?.let { token ->
        EkoPushContractWrapper.get().registerDevice(account.userId, AmitySession.deviceId(), token).blockingAwait()
    }
}

internal fun unregisterAccountAction(account: EkoAccount): () -> Unit = {
    EkoPushContractWrapper.get().unregisterDevice(account.userId, AmitySession.deviceId()).blockingAwait()
}

internal fun unregisterAllAction(): () -> Unit = {
    EkoPushContractWrapper.get().unregisterDevice(null, AmitySession.deviceId()).blockingAwait()
}
