/*
 * Composes the mute button composables into a bare LayoutNode tree with no window, supplying by
 * hand the composition locals they read. The button lambda is invoked once for each muted and
 * visible combination, recording the button types passed to its render callback, and then the
 * default mute button is invoked. The test checks that only visible invocations report a button,
 * that three nodes result, and that each node paints the expected drawable. icon() digs each
 * node's bitmap out of its paint modifier by reflection.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewConfiguration;

import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.Recomposer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.painter.BitmapPainter;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.UiApplier;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.InspectableValue;
import androidx.compose.ui.platform.AndroidViewConfiguration;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.ValueElement;
import androidx.compose.ui.unit.DensityKt;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.compose.ui.res.ResourceIdCache;

import com.moloco.sdk.R;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventService.Interaction.Button;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function7;
import kotlin.sequences.SequencesKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Composes the mute buttons in a composition of Compose UI nodes under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class NativeVideoMuteButtonTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Button types in the order the render callback received them.
     */
    private final List<Button.ButtonType> rendered = new ArrayList<>();

    @Test
    public void nativeVideoMuteButtonShowsTheSdkIconForTheMutedStateAndDefaultButtonComposes() throws Exception {
        // The UiApplier inserts composed nodes under this root, and its children are inspected
        // after composition.
        LayoutNode root = new LayoutNode();
        // The assertions run right after setContent returns, so the initial composition has
        // already happened by then.
        CompositionKt.Composition(new UiApplier(root), new Recomposer(EmptyCoroutineContext.INSTANCE)).setContent((composer, changed) -> {
            // With no compose view present, these values are provided directly so the composables
            // can resolve context, resources, density, layout direction and view configuration.
            CompositionLocalKt.CompositionLocalProvider(new ProvidedValue<?>[] {
                AndroidCompositionLocals_androidKt.getLocalContext().provides(context),
                AndroidCompositionLocals_androidKt.getLocalConfiguration().provides(context.getResources().getConfiguration()),
                AndroidCompositionLocals_androidKt.getLocalResourceIdCache().provides(new ResourceIdCache()),
                CompositionLocalsKt.getLocalDensity().provides(DensityKt.Density(1f, 1f)),
                CompositionLocalsKt.getLocalLayoutDirection().provides(LayoutDirection.Ltr),
                CompositionLocalsKt.getLocalViewConfiguration().provides(new AndroidViewConfiguration(ViewConfiguration.get(context))),
            }, (Composer c, Integer ch) -> {
                // The returned lambda takes the box scope, the muted flag, the visible flag, a
                // render callback, a mute-toggle callback, the composer and change flags.
                Function7 button = NativeVideoMuteButtonKt.nativeVideoMuteButton(c, 0);
                // The calls run in the order muted visible, muted hidden, unmuted visible, then
                // unmuted hidden.
                for (boolean muted : new boolean[] {true, false}) {
                    for (boolean visible : new boolean[] {true, false}) {
                        button.invoke(BoxScopeInstance.INSTANCE, muted, visible,
                            (kotlin.jvm.functions.Function2<Button, Button.ButtonType, Unit>) (b, type) -> {
                                rendered.add(b.getButtonType());
                                return Unit.INSTANCE;
                            }, (kotlin.jvm.functions.Function1<Boolean, Unit>) m -> Unit.INSTANCE, c, 0);
                    }
                }
                // The default button is composed with muted = false, so its node is expected to
                // show the unmuted icon.
                MuteButtonDefaults.getDefaultMuteButton().invoke(BoxScopeInstance.INSTANCE, false, () -> Unit.INSTANCE, c, 0);
                return Unit.INSTANCE;
            }, composer, 0);
            return Unit.INSTANCE;
        });

        assertEquals(List.of(Button.ButtonType.MUTE, Button.ButtonType.UNMUTE), rendered);
        List<LayoutNode> shown = root.getChildren$ui_release();
        // Two of the nodes come from the visible calls and one from the default button.
        assertEquals(3, shown.size());
        // Decoded from the same resources so sameAs can compare pixel content.
        Bitmap muted = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_muted);
        Bitmap unmuted = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_unmuted);
        assertTrue(icon(shown.get(0)).sameAs(muted));
        assertFalse(icon(shown.get(0)).sameAs(unmuted));
        assertTrue(icon(shown.get(1)).sameAs(unmuted));
        assertTrue(icon(shown.get(2)).sameAs(unmuted));
    }

    /**
     * The bitmap of the painter that the node's paint modifier draws. The nodes have no Owner (a
     * window's compose view), so each keeps the modifier it was given as pending.
     */
    private static Bitmap icon(LayoutNode node) throws Exception {
        // Reflection is used because the modifier a node was given is held in this private field.
        Field pending = LayoutNode.class.getDeclaredField("pendingModifier");
        pending.setAccessible(true);
        // foldIn visits the elements outermost first. Once a painter is found it is carried
        // through unchanged, so the first "paint" modifier wins.
        BitmapPainter painter = ((Modifier) pending.get(node)).foldIn(null, (found, element) -> {
            if (found == null && element instanceof InspectableValue && "paint".equals(((InspectableValue) element).getNameFallback())) {
                for (ValueElement value : SequencesKt.toList(((InspectableValue) element).getInspectableElements())) {
                    // The "painter" entry among the paint modifier's inspectable values is the
                    // painter being drawn.
                    if (value.getName().equals("painter")) {
                        return (BitmapPainter) value.getValue();
                    }
                }
            }
            return found;
        });
        // BitmapPainter keeps its ImageBitmap in this private field.
        Field image = BitmapPainter.class.getDeclaredField("image");
        image.setAccessible(true);
        // Converted to an Android Bitmap so the caller can compare it with sameAs.
        return AndroidImageBitmap_androidKt.asAndroidBitmap((ImageBitmap) image.get(painter));
    }
}
