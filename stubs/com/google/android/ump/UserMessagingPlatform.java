// Stand-in for Google's User Messaging Platform (UMP) entry point: the app's consent information
// and its consent form. A form loads only where one is available and for an activity that is not
// finishing (the form is shown on it).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The listeners are called right away in this stub, before this method returns, unlike UMP,
     * where the form loads asynchronously and its listener is called later on the main thread.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation info = getConsentInformation(context);
        if (!info.isConsentFormAvailable()) {
            onFailure.onConsentFormLoadFailure(new FormError("No consent form available"));
        } else if (context instanceof Activity && ((Activity) context).isFinishing()) {
            onFailure.onConsentFormLoadFailure(new FormError("Activity is finishing"));
        } else {
            onSuccess.onConsentFormLoadSuccess(new ConsentForm(info));
        }
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        loadConsentForm(activity, form -> form.show(activity, listener), listener::onConsentFormDismissed);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError("Privacy options are not required"));
            return;
        }
        loadConsentForm(activity, form -> form.show(activity, listener), listener::onConsentFormDismissed);
    }
}
