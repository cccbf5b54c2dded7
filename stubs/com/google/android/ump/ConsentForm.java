// Stand-in for Google's User Messaging Platform (UMP) ConsentForm: a dialog on the activity asking
// for consent. "Consent" sets the status to OBTAINED; "Do not consent" (or leaving) keeps consent
// required. The dismissed listener is called when the dialog closes.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Declining keeps the status REQUIRED here; UMP sets OBTAINED after any choice on the
        // form.
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("Allow this app to use your data for personalised ads?")
                .setPositiveButton("Consent", (d, w) ->
                        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED))
                .setNegativeButton("Do not consent", (d, w) ->
                        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED))
                .setOnDismissListener(d -> listener.onConsentFormDismissed(null))
                .show();
    }
}
