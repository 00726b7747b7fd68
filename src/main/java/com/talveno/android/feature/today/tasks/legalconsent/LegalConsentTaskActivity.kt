/*
 * Hosts the consent screen under the policy agreement title. Its main fragment is built from the
 * JSON string passed as ARG_LEGAL_CONSENT, or is a blank fragment when that extra is absent.
 */
package com.talveno.android.feature.today.tasks.legalconsent

import androidx.fragment.app.Fragment

import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseCommonActivity
import com.talveno.android.feature.common.base.BlankFragment

const val ARG_LEGAL_CONSENT = "argLegalConsent"


class LegalConsentTaskActivity : BaseCommonActivity() {


	override fun getToolbarTitle(): String {
		return getString(R.string.policy_agreement)
	}

	override fun getMainFragment(): Fragment {
		val lconsent = intent.getStringExtra(ARG_LEGAL_CONSENT)
		return if (lconsent != null) {
			LegalConsentTaskFragment.newInstance(lconsent)
		} else {
			BlankFragment.newInstance()
		}
	}

}
