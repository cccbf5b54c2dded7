/*
 * Composable that builds the native video mute button by asking MuteButtonKt.muteButton for a
 * button lambda. The lambda is configured with top-start alignment, white color, and the muted and
 * unmuted drawables. The work runs inside a replaceable group and, when tracing is active, between
 * matching trace start and end events.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.res.PainterResources_androidKt;

import com.moloco.sdk.R;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.MuteButtonKt;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function7;

public final class NativeVideoMuteButtonKt {
    @Composable
    @NotNull
    public static final Function7<BoxScope, Boolean, Boolean, Function2<? super UserEventService.Interaction.Button, ? super UserEventService.Interaction.Button.ButtonType, Unit>, Function1<? super Boolean, Unit>, Composer, Integer, Unit> nativeVideoMuteButton(@Nullable
        Composer composer,
        int changed
    ) {
        // This call and the one on composer after the body use the same key and must stay paired;
        // returning early between them would leave them unmatched.
        composer.startReplaceableGroup(-314360066);
        // Start and end tracing are guarded by the same check, so trace events stay balanced.
        if (ComposerKt.isTraceInProgress()) {
            // The key matches the group key; the label only names the source location shown in
            // traces.
            ComposerKt.traceEventStart(-314360066, changed, -1, "com.moloco.sdk.internal.publisher.nativead.ui.nativeVideoMuteButton (NativeVideoMuteButton.kt:11)");
        }
        long color = ColorKt.Color(0xFFFFFFFFL); // Color.White (its Companion getter is not callable from Java)
        // The trailing integers encode change and default flags for the arguments, so adding,
        // removing or reordering arguments means recomputing them.
        Function7 result = MuteButtonKt.muteButton(0L, 0L, null, 0L, Alignment.Companion.getTopStart(), null, color, PainterResources_androidKt.painterResource(R.drawable.ic_muted, composer, 0), PainterResources_androidKt.painterResource(R.drawable.ic_unmuted, composer, 0), null, composer, 152592384, 559);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        // Returned only after the group is closed, on the sole exit path.
        return result;
    }
}
