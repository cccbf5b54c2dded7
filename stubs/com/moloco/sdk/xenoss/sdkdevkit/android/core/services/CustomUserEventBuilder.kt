// Stand-in: the factories' name for the custom user event builder service, the same type.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

typealias CustomUserEventBuilder = CustomUserEventBuilderService
