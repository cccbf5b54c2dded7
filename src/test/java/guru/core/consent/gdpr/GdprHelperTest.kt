/*
 * Exercises GdprHelper, ConsentManager and ConsentRequest.Builder under Robolectric against UMP
 * classes whose update answers from the request's debug geography and whose form is an
 * AlertDialog. Each request built by request() sends its listener callbacks and the
 * gathering-complete error message into one events list. take() drains that list, so each
 * assertion sees only what happened since the previous one. answer() clicks a button on the latest
 * dialog and idles the main looper, so the queued click and dismissal handling runs before the
 * outcome is checked. An already finishing activity is used to drive the failure branches.
 */
package guru.core.consent.gdpr

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import com.google.android.ump.ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA as EEA
import com.google.android.ump.ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA as NOT_EEA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GdprHelperTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own activity and an empty
     * events list.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()
    private val listener = object : ConsentRequest.Listener {
        override fun onConsentImpression() { events += "impression" }
        override fun onConsentLoadFailure() { events += "failure" }
        // The int status is recorded as its name, for example 3 as "OBTAINED".
        override fun onConsentResult(result: Int) { events += ConsentStatus.toName(result) }
    }

    /**
     * A null geography makes the update fail with "Geography unknown: no debug geography given".
     * On success, the completion entry reads "complete:null".
     */
    private fun request(geography: Int?, a: Activity = activity) = ConsentRequest.Builder(a)
        .debugGeography(geography).withListener(listener)
        .withConsentGatheringCompleteListener { events += "complete:${it?.message}" }.build()

    /** Answers the dialog on screen as a user would and lets its dismissal run. */
    private fun answer(button: Int) {
        // The cast fails the test if the latest dialog is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    /**
     * Copies the list before clearing it, so the returned list is not emptied along with it.
     */
    private fun take() = events.toList().also { events.clear() }

    @Test
    fun requestShowsTheFormWhenRequiredAndReportsTheAnswer() {
        GdprHelper.request(request(EEA))
        // The impression is reported as soon as the form is shown, before any answer.
        assertEquals(listOf("impression"), take())
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("OBTAINED"), take())
        // Consent is kept: the next request reports it at once, no form shown.
        GdprHelper.request(request(EEA))
        assertEquals(listOf("OBTAINED"), take())
        // The second request showed no dialog of its own.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun requestBranches() {
        GdprHelper.request(request(EEA))
        answer(AlertDialog.BUTTON_NEGATIVE)
        // "Do not consent" leaves consent required, so REQUIRED follows the impression.
        assertEquals(listOf("impression", "REQUIRED"), take())
        GdprHelper.request(request(NOT_EEA))
        assertEquals(listOf("NOT_AVAILABLE"), take())
        GdprHelper.request(request(null)) // update fails: no geography
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        GdprHelper.request(request(EEA, finishing)) // form load fails
        // There is one failure for each of the last two requests, and the finishing activity shows
        // no form, so no impression is recorded.
        assertEquals(listOf("failure", "failure"), take())
    }

    @Test
    fun resetClearsStoredConsent() {
        GdprHelper.request(request(EEA))
        answer(AlertDialog.BUTTON_POSITIVE)
        GdprHelper.reset(activity)
        // The stored status is cleared, so ads may no longer be requested.
        assertFalse(ConsentManager(activity).getCanRequestAds())
        take()
        GdprHelper.request(request(EEA))
        assertEquals(listOf("impression"), take())
    }

    @Test
    fun gatherShowsFormAndPrivacyOptions() {
        val manager = ConsentManager(activity)
        manager.gather(request(EEA))
        // Until the form is answered, the status stays REQUIRED, which does not allow ads.
        assertFalse(manager.getCanRequestAds())
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("complete:null"), take())
        assertTrue(manager.getCanRequestAds())
        // An OBTAINED status keeps a form available, so privacy options are required.
        assertTrue(manager.isPrivacyOptionsRequired())
        manager.showPrivacyOptionsForm(activity) { events += "dismissed:${it?.message}" }
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("dismissed:null"), take())
        // Refusing in the privacy options form sets the status back to REQUIRED.
        assertFalse(manager.getCanRequestAds())
    }

    @Test
    fun gatherBranches() {
        val manager = ConsentManager(activity)
        manager.gather(request(NOT_EEA))
        assertEquals(listOf("complete:null"), take())
        assertTrue(manager.getCanRequestAds())
        // NOT_REQUIRED offers no form, so privacy options are not required and showing them
        // reports an error instead of a dialog.
        assertFalse(manager.isPrivacyOptionsRequired())
        manager.showPrivacyOptionsForm(activity) { events += "dismissed:${it?.message}" }
        assertEquals(listOf("dismissed:Privacy options are not required"), take())
        manager.gather(request(null))
        assertEquals(listOf("complete:Geography unknown: no debug geography given"), take())
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        ConsentManager(finishing).gather(request(EEA, finishing))
        assertEquals(listOf("complete:Activity is finishing"), take())
        // No dialog appeared in any branch of this test.
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun builderSetsDebugSettingsOnlyWhenGiven() {
        val plain = ConsentRequest.Builder(activity).build()
        assertNull(plain.params.consentDebugSettings)
        assertNull(plain.listener)
        assertFalse(plain.params.isTagForUnderAgeOfConsent)
        assertTrue(ConsentRequest.Builder(activity).tagForUnderAgeOfConsent(true).build().params.isTagForUnderAgeOfConsent)
        val ids = ConsentRequest.Builder(activity).addDeviceIds(setOf("a", "b")).addDeviceIds(setOf("b"))
            .withListener(listener).build()
        assertEquals(setOf("a", "b"), ids.params.consentDebugSettings!!.testDeviceHashedIds.toSet())
        // "b" was given twice but is kept once, leaving two ids.
        assertEquals(2, ids.params.consentDebugSettings!!.testDeviceHashedIds.size)
        // Device ids alone create debug settings with the default geography 0.
        assertEquals(0, ids.params.consentDebugSettings!!.debugGeography)
        assertTrue(ids.listener === listener)
        assertEquals(EEA, request(EEA).params.consentDebugSettings!!.debugGeography)
    }

    @Test
    fun toNameNamesEveryStatus() {
        // Codes outside 0 to 3, such as -100 and 7, are named NOT_AVAILABLE.
        assertEquals(listOf("UNKNOWN", "NOT_REQUIRED", "REQUIRED", "OBTAINED", "NOT_AVAILABLE", "NOT_AVAILABLE"),
            listOf(0, 1, 2, 3, -100, 7).map(ConsentStatus::toName))
    }
}
