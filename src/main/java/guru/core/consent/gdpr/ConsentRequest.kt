/*
 * Carries what ConsentManager.gather reads: the activity, built UMP request parameters and
 * optional callbacks. The nested Builder collects the under-age tag, a debug geography and test
 * device IDs. build turns these into ConsentRequestParameters, adding debug settings only when a
 * debug option was given.
 */
package guru.core.consent.gdpr

import android.app.Activity
import androidx.annotation.Keep
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError

@Keep
class ConsentRequest constructor(
    val activity: Activity,
    val params: ConsentRequestParameters,
    val listener: Listener?,
    val consentGatheringCompleteListener: OnConsentGatheringCompleteListener?,
) {


    interface Listener {
        fun onConsentImpression()
        fun onConsentLoadFailure()
        fun onConsentResult(result: Int)
    }

    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(consentError:FormError?)
    }

    /**
     * As a data class whose constructor holds only activity, equals and hashCode ignore every
     * option set through the fluent methods.
     */
    @Keep
    data class Builder(val activity: Activity) {
        var debugGeography: Int? = null
        private var testDeviceIds: HashSet<String> = hashSetOf()
        /**
         * Applied to the request parameters built below, so under-age users are tagged.
         */
        private var tagForUnderAgeOfConsent: Boolean = false
        private var consentListener: Listener? = null
        private var consentGatheringCompleteListener: OnConsentGatheringCompleteListener? = null
        /**
         * Passing null clears a geography set earlier.
         */
        fun debugGeography(geography: Int?) = apply { this.debugGeography = geography }
        /**
         * IDs accumulate across calls, and the HashSet drops duplicates.
         */
        fun addDeviceIds(ids: Set<String>) = apply { testDeviceIds.addAll(ids) }
        fun tagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean) =
            apply { this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent }

        fun withListener(listener: Listener) = apply {
            this.consentListener = listener;
        }

        fun withConsentGatheringCompleteListener(listener: OnConsentGatheringCompleteListener) =
            apply {
                this.consentGatheringCompleteListener = listener;
            }
        fun build(): ConsentRequest {
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
            // With no geography and no test IDs, the parameters carry only the under-age tag;
            // setting either one attaches debug settings holding whatever was set.
            if (debugGeography != null || testDeviceIds.isNotEmpty()){
                val debugSettings = ConsentDebugSettings.Builder(activity).apply {
                    debugGeography?.let { this.setDebugGeography(it) }
                    // Each ID is registered as a hashed test device ID on the debug settings.
                    testDeviceIds.forEach(::addTestDeviceHashedId)
                }.build()
                params.setConsentDebugSettings(debugSettings);
            }

            return ConsentRequest(activity, params.build(), consentListener, consentGatheringCompleteListener);
        }
    }


}
