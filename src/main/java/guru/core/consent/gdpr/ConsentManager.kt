/*
 * Wraps the User Messaging Platform consent state for one Activity. gather asks for a consent
 * information update with the request's parameters and, on success, loads and shows the consent
 * form when one is required, then reports to the request's completion listener. The remaining
 * methods read the resulting state or open the privacy options form.
 */
package guru.core.consent.gdpr

import android.app.Activity
import androidx.annotation.Keep
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

@Keep
class ConsentManager(private val activity: Activity) {
    private val consentInformation: ConsentInformation =
            UserMessagingPlatform.getConsentInformation(activity)

    /**
     * The update failure and the form outcome go to the same callback, so the listener gets a
     * FormError on failure and null when no error was reported; the constructor's activity is
     * used, not request.activity.
     */
    fun gather(request: ConsentRequest) {
        consentInformation.requestConsentInfoUpdate(
                activity,
                request.params,
                {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity
                    ) { loadAndShowError -> // Consent has been gathered.
                        request.consentGatheringCompleteListener
                                ?.consentGatheringComplete(loadAndShowError)
                    }
                },
                { requestConsentError ->
                    request.consentGatheringCompleteListener
                            ?.consentGatheringComplete(requestConsentError)
                })
    }

    fun getCanRequestAds(): Boolean {
        return consentInformation.canRequestAds()
    }

    /**
     * True only for the REQUIRED status; NOT_REQUIRED and UNKNOWN both give false.
     */
    fun isPrivacyOptionsRequired(): Boolean {
        return (consentInformation.privacyOptionsRequirementStatus
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
    }

    /**
     * Helper method to call the UMP SDK methods to show the CMP privacy options form.
     */
    fun showPrivacyOptionsForm(
            activity: Activity, onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }
}
