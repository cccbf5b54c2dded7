/*
 * Exposes a default mute button composable, fetched once from MuteButtonLambdas at class load,
 * through a static field and a getter that returns that same instance.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function5;

/**
 * Default composables for the mute button.
 */
public final class MuteButtonDefaults {
    /**
     * The arguments are the BoxScope, a Boolean, a no-argument callback, and then the Composer and
     * the Integer change flags that Compose threads through composables.
     */
    @NotNull
    public static final Function5<BoxScope, Boolean, Function0<Unit>, Composer, Integer, Unit> defaultMuteButton = MuteButtonLambdas.INSTANCE.getMuteButton();

    @NotNull
    public static final Function5<BoxScope, Boolean, Function0<Unit>, Composer, Integer, Unit> getDefaultMuteButton() {
        return defaultMuteButton;
    }
}
