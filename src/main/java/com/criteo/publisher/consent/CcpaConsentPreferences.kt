/*
 * Stores one CCPA consent boolean in the given SharedPreferences: setConsentGiven writes it and
 * isConsentGiven reads it back.
 */
package com.criteo.publisher.consent

import android.content.SharedPreferences

open class CcpaConsentPreferences(open val sharedPreferences: SharedPreferences) {

    open fun setConsentGiven(consentGiven: Boolean) {
        sharedPreferences.edit()
                .putBoolean(CONSENT_GIVEN, consentGiven)
                    .apply()
    }

    /**
     * Returns false until setConsentGiven has stored a value.
     */
    open fun isConsentGiven(): Boolean = sharedPreferences.getBoolean(CONSENT_GIVEN, false)

    companion object {
        private const val CONSENT_GIVEN = "CRTO_ConsentGiven"
    }
}
