/*
 * Loads the voucher URL of a prize, passed as JSON in the ARG_PRIZE extra, into a WebView, and
 * only logs when the prize has no voucher. The URL is loaded as given, with an empty string used
 * when it is null.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.PrizeInstanceModel

import timber.log.Timber

const val ARG_PRIZE = "argPrize"

class RewardVoucherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_voucher)

        val prizeJson = intent.getStringExtra(ARG_PRIZE)
        val prizeInst = Gson().fromJson(prizeJson, PrizeInstanceModel::class.java)

        prizeInst.prizeVoucher?.let {

            Timber.d("THERE IS A VOUCHER")

            val rewardVoucherWv = findViewById<WebView>(R.id.rewardVoucherWv)
            rewardVoucherWv.loadUrl(it.url ?: "")

        } ?: kotlin.run {

            Timber.d("THERE IS NO VOUCHER")
        }

    }
}
