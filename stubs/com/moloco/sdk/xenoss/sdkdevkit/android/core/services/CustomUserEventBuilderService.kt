// Stand-in for the SDK's custom user event builder (passed through; no members called here).
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

interface CustomUserEventBuilderService
