// Stand-in for the SDK's user event types: the button a renderer reports as rendered.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

interface UserEventService {
    sealed class Interaction {
        data class Button(val buttonType: ButtonType) : Interaction() {
            enum class ButtonType { MUTE, UNMUTE }
        }
    }
}
