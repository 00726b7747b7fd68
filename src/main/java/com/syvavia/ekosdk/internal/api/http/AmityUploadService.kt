package com.syvavia.ekosdk.internal.api.http

import co.amity.rxupload.RxUploadService
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.AmityOkHttp

/**
 * Points the multipart uploader at the upload endpoint given to setup, through the SDK's http
 * client (so uploads carry the api key and access token).
 */
internal object AmityUploadService {

    fun initService() {
        RxUploadService.init(AmityCoreClient.uploadUrl, AmityOkHttp.newBuilder().build())
    }
}
