package com.dralanix.uniwebview

import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback

/** The launch is no longer pending once its tab is shown. */
class TabsSessionCallback(val owner: TabsLauncher) : CustomTabsCallback() {
    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        // Any other navigation event leaves pending as it is.
        if (navigationEvent == TAB_SHOWN) owner.pending = false
    }
}
