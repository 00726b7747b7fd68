/*
 * Handles the result of a Branch session start. On success it copies selected fields from the
 * referring parameters into LocalDataManager and forwards link and install data to
 * AnalyticsHelper; then it fetches remote configuration before handing control back to the caller.
 * Most field handlers swallow read failures, so a missing or mistyped field is skipped. The
 * install-referrer step is guarded by a stored flag, so its events fire once per local data store.
 */
package com.talveno.android.utils

import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.CountryRegion

import io.branch.referral.Branch

import org.json.JSONObject

import timber.log.Timber

object BranchHelper {

    /**
     * callback is not called directly. It is passed into the remote-config fetch, so the caller
     * resumes only when that fetch's completion lambda runs, on both the success and the error
     * path.
     */
    fun getBranchInitializerListener(localDataManager: LocalDataManager,
                                     callback: () -> Unit): Branch.BranchReferralInitListener {

        return Branch.BranchReferralInitListener { referringParams, error ->
            if(error == null) {
                Timber.d("BRANCH PARAMS: " + referringParams)
                checkMemberCode(localDataManager, referringParams)
                checkRegion(localDataManager, referringParams)
                checkCanWinPrizes(localDataManager, referringParams)
                trackBranchLink(localDataManager, referringParams)
                checkAuthMethod(localDataManager, referringParams)
                trackInstallReferrer(localDataManager, referringParams)
                checkUserId(localDataManager, referringParams)
            } else {
                Timber.d("BRANCH ERROR: " + error.message)
            }
            RemoteConfigHelper.getRemoteConfiguration(true) {
                callback()
            }
        }
    }

    private fun checkMemberCode(
        localDataManager: LocalDataManager,
        referringParams: JSONObject?
    ) {
        if(referringParams != null){
            if(referringParams.has("code")){
                Timber.d("THE CODE IS " + referringParams["code"])
                // as? yields null for a non-string value such as a number or JSONObject.NULL, so
                // only a non-empty string code is saved.
                val memberCode: String? = referringParams["code"] as? String
                if (!memberCode.isNullOrEmpty()) {
                    localDataManager.saveObject("branchLinkMemberCode", memberCode)
                }
            }
        }
    }

    private fun checkRegion(
        localDataManager: LocalDataManager,
        referringParams: JSONObject?
    ) {
        if(referringParams != null){
            if(referringParams.has("region")){
                Timber.d("THE REGION IS " + referringParams["region"])
                val region: String? = referringParams["region"] as? String
                if (region.isNullOrEmpty().not()) {
                    try {
                        // valueOf is case-sensitive and throws for any name that is not a
                        // CountryRegion constant. The empty catch then leaves keyRegion unchanged,
                        // so a value that differs from a constant only in case stores nothing.
                        // What gets stored is the enum name.
                        val countryRegion = CountryRegion.valueOf(region!!)
                        localDataManager.saveObject("keyRegion", countryRegion.name)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    private fun checkCanWinPrizes(
        localDataManager: LocalDataManager,
        referringParams: JSONObject?
    ) {
        if(referringParams != null){
            if(referringParams.has("canWinPrizes")){
                Timber.d("THE CAN WIN PRIZES BOOLEAN IS " + referringParams["canWinPrizes"])
                // Defaults to true, so a value that getBoolean cannot read is treated as true.
                // Only false is saved: a link with false writes the flag, while a later link with
                // true leaves the earlier false in place.
                var canWinPrizes = true
                try {
                    canWinPrizes = referringParams.getBoolean("canWinPrizes")
                } catch (e: Exception) { }
                if(canWinPrizes.not()){
                    localDataManager.saveObject("branchLinkCanWinPrizes", canWinPrizes)
                }
            }
        }
    }

    private fun trackBranchLink(
        localDataManager: LocalDataManager,
        referringParams: JSONObject?
    ) {
        if (referringParams != null) {
            if (referringParams.has("+clicked_branch_link")) {
                var clickedBranchLink = false
                try {
                    clickedBranchLink = referringParams.getBoolean("+clicked_branch_link")
                } catch (e: Exception) { }
                if (clickedBranchLink) {
                    // Copies every referring key, including Branch's own + keys, into a plain map.
                    // Both events below receive this same map.
                    val organizedParameters = HashMap<String, Any>()
                    val referringParamIterator = referringParams.keys()
                    while (referringParamIterator.hasNext()) {
                        val key: String = referringParamIterator.next()
                        organizedParameters[key] = referringParams.get(key)
                    }
                    // Overwrites any referring parameter that already uses the Provider key.
                    organizedParameters[AnalyticsProperty.PROVIDER.value] = "Branch"
                    AnalyticsHelper.trackInstallReferrer(AnalyticsEvents.DYNAMIC_LINK_PARAMS, organizedParameters)
                    AnalyticsHelper.trackInstallReferrer(AnalyticsEvents.DYNAMIC_LINK_OPEN, organizedParameters)
                }
            }
        }
    }

    private fun checkAuthMethod(
        localDataManager: LocalDataManager,
        referringParams: JSONObject?
    ) {
        if (referringParams != null) {
            if (referringParams.has("authMethod")) {
                var authMethod: String? = null
                try {
                    authMethod = referringParams.getString("authMethod")
                } catch (e: Exception) { }
                if (authMethod != null) {
                    localDataManager.saveObject("keyLastLoginMethod", authMethod)
                    localDataManager.removeObject("keyLastLoginEmail")
                }
            }
        }
    }

    private fun trackInstallReferrer(
        localDataManager: LocalDataManager,
        referringParams: JSONObject?,
    ) {
        // The flag is saved before the work below, so if a later step throws, this block does not
        // run again for the same stored data.
        if (!localDataManager.containsObject("keyInstallReferrer")) {
            localDataManager.saveObject("keyInstallReferrer", true)
            // Reads the install-time parameters from Branch, not the current session's
            // referringParams. These are what get copied and set as user properties.
            val installReferringParams = Branch.getInstance().firstReferringParams
            Timber.d("INSTALL REFERRING PARAMS: " + installReferringParams)

            val organizedParameters = HashMap<String, Any>()

            val referringParamIterator = installReferringParams.keys()

            while (referringParamIterator.hasNext()) {
                val key = referringParamIterator.next()
                organizedParameters[key] = installReferringParams.get(key)
                // Each install parameter also becomes a user property holding its string form. The
                // Provider entry added afterwards is not set this way.
                AnalyticsHelper.setUserProperty(key, organizedParameters[key].toString())
            }

            var fromBranch = false
            if (referringParams != null) {
                try {
                    // The current session's clicked-link flag decides the provider. true sends
                    // BRANCH_INSTALL with Provider Branch; an absent or unreadable flag labels the
                    // data Other.
                    fromBranch = referringParams.getBoolean("+clicked_branch_link")
                } catch (e: Exception) { }
            }
            
            if (fromBranch) {
                organizedParameters[AnalyticsProperty.PROVIDER.value] = "Branch"
                AnalyticsHelper.trackInstallReferrer(AnalyticsEvents.BRANCH_INSTALL, organizedParameters)
            } else {
                organizedParameters[AnalyticsProperty.PROVIDER.value] = "Other"
            }
            // Sent on the first run whatever the provider, carrying the Provider value chosen
            // above.
            AnalyticsHelper.trackInstallReferrer(AnalyticsEvents.DYNAMIC_LINK_INSTALLER, organizedParameters)
        }
    }

    private fun checkUserId(localDataManager: LocalDataManager,
                            referringParams: JSONObject?) {
        if(referringParams != null){
            if(referringParams.has("userId")){
                // Follows the same typing rule as checkMemberCode: only a non-empty string user id
                // is saved.
                val userId: String? = referringParams["userId"] as? String
                Timber.d("THE USER ID FROM BRANCH IS " + userId)
                if (!userId.isNullOrEmpty()) {
                    localDataManager.saveObject("keyLastLoginUserId", userId)
                }
            }
        }
    }

}
