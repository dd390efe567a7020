/*
 * Builds LogMessage values for consent changes, one factory per consent kind, each putting the new
 * value into the message text.
 */
package com.criteo.publisher.consent

import com.criteo.publisher.logging.LogMessage

internal object ConsentLogMessages {

    @JvmStatic
    fun logMoPubConsentSet(moPubConsent: String) = LogMessage(
        message = "MoPub consent set: $moPubConsent"
    )

    @JvmStatic
    fun logCcpaOptOutSet(isGiven: Boolean) = LogMessage(
        message = "CCPA opt-out set: $isGiven"
    )
}
