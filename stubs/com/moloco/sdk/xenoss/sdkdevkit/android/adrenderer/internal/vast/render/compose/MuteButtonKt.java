// Stand-in for the ad renderer's mute button composable: returns a composable that, when visible,
// shows the muted or the unmuted icon at the given alignment, reports the button it rendered, and
// on a tap asks to toggle the muted state.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose;

import android.view.MotionEvent;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.PainterModifierKt;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.input.pointer.PointerInteropFilter_androidKt;
import androidx.compose.ui.layout.ContentScale;

import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventService.Interaction.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function7;

public final class MuteButtonKt {
    private MuteButtonKt() {
    }

    /** The arguments the stand-in does not use keep their places (sizes, shape, colors, padding). */
    public static Function7<BoxScope, Boolean, Boolean, Function2<? super Button, ? super Button.ButtonType, Unit>, Function1<? super Boolean, Unit>, Composer, Integer, Unit> muteButton(
        long offset, long size, Object shape, long backgroundColor, Alignment alignment, Object padding,
        long color, Painter mutedIcon, Painter unmutedIcon, Object contentDescription,
        Composer composer, int changed, int defaults) {
        return (scope, muted, visible, onButtonRendered, onClick, c, ch) -> {
            c.startReplaceableGroup(1930275381);
            if (visible) {
                Button.ButtonType type = muted ? Button.ButtonType.MUTE : Button.ButtonType.UNMUTE;
                Modifier modifier = PointerInteropFilter_androidKt.pointerInteropFilter(
                    scope.align(Modifier.Companion, alignment), null, event -> {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            onClick.invoke(!muted);
                        }
                        return true;
                    });
                modifier = PainterModifierKt.paint(modifier, muted ? mutedIcon : unmutedIcon, true,
                    Alignment.Companion.getCenter(), ContentScale.Companion.getInside(), 1f, null);
                BoxKt.Box(modifier, c, 0);
                EffectsKt.SideEffect(() -> {
                    onButtonRendered.invoke(new Button(type), type);
                    return Unit.INSTANCE;
                }, c, 0);
            }
            c.endReplaceableGroup();
            return Unit.INSTANCE;
        };
    }
}
