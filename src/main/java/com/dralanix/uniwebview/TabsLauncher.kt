package com.dralanix.uniwebview

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSession

/**
 * Opens url in a custom tab of the browser that offers them: the launch is pending until the tabs
 * service connects (CustomTabsConnection).
 */
class TabsLauncher(val context: Context, val url: String, val toolbarColor: Int?) {
    var client: CustomTabsClient? = null
    var session: CustomTabsSession? = null
    var pending = false

    fun launch() {
        // With no browser offering custom tabs, it returns without launching and pending stays
        // false.
        val packageName = CustomTabsClient.getPackageName(context, null) ?: return
        // Set before binding, so the connection sees the launch as pending.
        pending = true
        CustomTabsClient.bindCustomTabsService(context, packageName, CustomTabsConnection(this))
    }
}
