/*
 * Runs the User Messaging Platform consent flow. request refreshes consent info and, only when a
 * form is available, hands off to loadForm. loadForm shows the form when the status is REQUIRED
 * and otherwise reports the status straight away. When a shown form is dismissed, checkForm loads
 * the form again and reports the status. Every loaded form is stored in the shared consentForm
 * field, and results and failures go to the request's optional listener.
 */
package guru.core.consent.gdpr

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

@Keep
object GdprHelper {

    /**
     * Holds the form most recently loaded by loadForm or checkForm.
     */
    var consentForm: ConsentForm? = null


    // grant consent
    private fun grantConsent(context: Context) {
        // do nothing
    }

    // revoke consent
    private fun revokeConsent() {
        // do nothing
    }


    /**
     * Clears the stored consent state through the UMP SDK, so the next request starts from an
     * unknown status.
     */
    fun reset(activity: Activity) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.reset()
    }

    /**
     * If the info update fails, the listener only gets onConsentLoadFailure; the error itself is
     * not passed on.
     */
    fun request(request: ConsentRequest) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(request.activity)
        consentInformation.requestConsentInfoUpdate(
            request.activity,
            request.params,
            {
                if (consentInformation.isConsentFormAvailable) {
                    loadForm(request)
                } else {
                    request.listener?.onConsentResult(ConsentStatus.NOT_AVAILABLE)
                }
            },
            { formError ->
                request.listener?.onConsentLoadFailure()
            }
        )
    }

    /* ======================================== ADS CONSENT =========================================== */

    private fun checkForm(request: ConsentRequest) {
        // Runs from the dismissal callback of a shown form and reloads the form so the status
        // after the user's choice can be reported.
        UserMessagingPlatform.loadConsentForm(
            request.activity,
            { form ->
                consentForm = form
                val consentInformation = UserMessagingPlatform.getConsentInformation(request.activity)
                request.listener?.onConsentResult(consentInformation.consentStatus)
                grantConsent(request.activity)
            },
            { formError ->
                request.listener?.onConsentLoadFailure()
            }
        )

    }

    private fun loadForm(request: ConsentRequest) {
        UserMessagingPlatform.loadConsentForm(
            request.activity,
            { form ->
                consentForm = form
                val consentInformation = UserMessagingPlatform.getConsentInformation(request.activity)
                // The form is shown only for REQUIRED status, and the impression is reported
                // before show is called.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    request.listener?.onConsentImpression()
                    form.show(request.activity) { formError ->
                        checkForm(request)
                    }
                } else {
                    // For any other status, the status goes straight to the listener and the form
                    // is kept but not shown.
                    request.listener?.onConsentResult(consentInformation.consentStatus)
                    grantConsent(request.activity)
                }
            },
            { formError ->
                request.listener?.onConsentLoadFailure()
            }
        )
    }
}
