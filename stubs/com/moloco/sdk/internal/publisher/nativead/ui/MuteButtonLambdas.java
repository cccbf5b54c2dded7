// Stand-in for the ad renderer's default mute button: the renderer's mute button with the SDK's
// muted/unmuted icons at the top start, always visible, a tap calling the given toggle.
package com.moloco.sdk.internal.publisher.nativead.ui;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.res.PainterResources_androidKt;

import com.moloco.sdk.R;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.MuteButtonKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function5;

public final class MuteButtonLambdas {
    public static final MuteButtonLambdas INSTANCE = new MuteButtonLambdas();

    private final Function5<BoxScope, Boolean, Function0<Unit>, Composer, Integer, Unit> muteButton =
        (scope, muted, onClick, composer, changed) -> {
            MuteButtonKt.muteButton(0L, 0L, null, 0L, Alignment.Companion.getTopStart(), null, 0L,
                PainterResources_androidKt.painterResource(R.drawable.ic_muted, composer, 0),
                PainterResources_androidKt.painterResource(R.drawable.ic_unmuted, composer, 0), null, composer, 0, 0)
                .invoke(scope, muted, true, (button, type) -> Unit.INSTANCE, toggle -> onClick.invoke(), composer, 0);
            return Unit.INSTANCE;
        };

    private MuteButtonLambdas() {
    }

    public Function5<BoxScope, Boolean, Function0<Unit>, Composer, Integer, Unit> getMuteButton() {
        return muteButton;
    }
}
