package com.moloco.sdk.internal.publisher.nativead.ui;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.res.PainterResources_androidKt;

import com.moloco.sdk.R;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.MuteButtonKt;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import t9.r_2;

/**
 * Supplies the mute button for native video ads, built on the shared muteButton composable with
 * this SDK's muted and unmuted icons.
 */
public final class NativeVideoMuteButtonKt {
    @Composable
    @NotNull
    public static final r_2<BoxScope, Boolean, Boolean, Function2<? super UserEventService.Interaction.Button, ? super UserEventService.Interaction.Button.ButtonType, Unit>, Function1<? super Boolean, Unit>, Composer, Integer, Unit> nativeVideoMuteButton(@Nullable
        Composer $composer,
        int $changed
    ) {
        // This call and the one on $composer after the body use the same key and must stay paired;
        // returning early between them would leave them unmatched.
        $composer.G(-314360066);
        if (ComposerKt.O()) {
            ComposerKt.Z(-314360066, $changed, -1, "com.moloco.sdk.internal.publisher.nativead.ui.nativeVideoMuteButton (NativeVideoMuteButton.kt:11)");
        }
        long color = Color.b.g();
        // Only the alignment, the tint color and both icons are chosen here; the zero and null
        // arguments are passed unchanged to muteButton.
        r_2 result = MuteButtonKt.muteButton(0L, 0L, null, 0L, Alignment.a.d(), null, color, PainterResources_androidKt.c(R.drawable.ic_muted, $composer, 0), PainterResources_androidKt.c(R.drawable.ic_unmuted, $composer, 0), null, $composer, 152592384, 559);
        if (ComposerKt.O()) {
            ComposerKt.Y();
        }
        $composer.Q();
        return result;
    }
}
