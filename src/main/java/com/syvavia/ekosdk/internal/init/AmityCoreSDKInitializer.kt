/*
 * Starts the core SDK's singletons in a fixed order: app context, RxJava error handling, a
 * time-zone receiver, both databases, channel reader, API, MQTT and session observer. init is
 * synchronized, so concurrent callers run the sequence one at a time. initApiService is separate
 * and installs the push contract.
 */
package com.syvavia.ekosdk.internal.init

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.elvivik.socialcloud.sdk.core.data.session.SessionObserver
import com.elvivik.socialcloud.sdk.infra.mqtt.AmityMqtt
import com.elvivik.socialcloud.sdk.push.EkoPushContractWrapper
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.push.EkoPushContractImpl
import com.syvavia.ekosdk.internal.util.AppContext
import com.syvavia.ekosdk.internal.util.RxEko
import io.reactivex.plugins.RxJavaPlugins

object AmityCoreSDKInitializer {

  @Synchronized
  fun init(context: Context) {
    AppContext.init(context)
    initRxJavaPlugins()
    listenToTimeZoneChanges(context)
    EkoDatabase.init(context)
    UserDatabase.init(context)
    AmityChannelReader.init()
    EkoApi.init()
    AmityMqtt.init()
    SessionObserver.init()
  }

  private fun listenToTimeZoneChanges(context: Context) =
      context.applicationContext
          .registerReceiver(TimeZoneChangedReceiver(), IntentFilter(Intent.ACTION_TIMEZONE_CHANGED))

  private fun initRxJavaPlugins() {
    // Both handlers forward to the previously installed RxJava 2 handler, then log
    io.reactivex.plugins.RxJavaPlugins.getErrorHandler().apply {
      io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler {
        this?.accept(it)
        RxEko.LOG_ERROR_CONSUMER.accept(it)
      }
      // This unqualified RxJavaPlugins is the imported io.reactivex one, that is, RxJava 2.
      RxJavaPlugins.setErrorHandler {
        this?.accept(it)
        RxEko.LOG_ERROR_CONSUMER.accept(it)
      }
    }
  }

  internal fun initApiService() {
    // Wraps a new EkoPushContractImpl in EkoPushContractWrapper.
    EkoPushContractWrapper.init(EkoPushContractImpl())
  }
}
