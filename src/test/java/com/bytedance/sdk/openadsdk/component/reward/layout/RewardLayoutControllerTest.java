package com.bytedance.sdk.openadsdk.component.reward.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.component.utils.CallbackHandler;
import com.bytedance.sdk.openadsdk.component.reward.manager.BottomBarControl;
import com.bytedance.sdk.openadsdk.component.reward.manager.RewardPageContext;
import com.bytedance.sdk.openadsdk.component.reward.view.EndCardMode;
import com.bytedance.sdk.openadsdk.component.reward.view.EndCardView;
import com.bytedance.sdk.openadsdk.core.SdkGlobals;
import com.bytedance.sdk.openadsdk.core.interaction.listener.AdInteractor;
import com.bytedance.sdk.openadsdk.core.model.AdPlayState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardLayoutControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // bottom bar: primary, secondary, extra; end card: cover, primary, secondary, content
    private final View[] v = new View[7];
    private final RewardPageContext page = new RewardPageContext();

    private RewardLayoutController controller(String meta, boolean fullScreen) throws Exception {
        for (int i = 0; i < v.length; i++) {
            v[i] = new View(app);
            v[i].setVisibility(View.INVISIBLE);
        }
        page.adModel = new AdPlayState(new JSONObject(meta));
        page.bottomBarControl = new BottomBarControl(v[0], v[1], v[2]);
        page.endCardView = new EndCardView(v[3], v[4], v[5], v[6]);
        return fullScreen ? new FullScreenLayoutController(page) : new RewardLayoutController(page);
    }

    private String visibility() {
        StringBuilder s = new StringBuilder();
        for (View view : v) {
            s.append(view.getVisibility() == View.VISIBLE ? 'V' : view.getVisibility() == View.GONE ? 'G' : 'I');
        }
        return s.toString();
    }

    @Test
    public void videoAdPageContinuesAndShowsItsEndCard() throws Exception {
        RewardLayoutController c = controller("{\"video\":{},\"show_primary\":true,\"device_check\":true}", false);
        AdInteractor interactor = new AdInteractor() {};
        CallbackHandler loader = new CallbackHandler(Looper.getMainLooper(), msg -> true);
        c.bindAdAndLoader(interactor, loader);
        assertSame(interactor, c.adInteractor);
        assertSame(loader, c.loader);
        assertTrue(c.canContinue());
        assertTrue(c.isVideoTypeAd());
        c.showEndCard(true);
        // The bottom bar is fully shown and the cover stays INVISIBLE. The end-card primary and
        // secondary views are shown, and the content view stays INVISIBLE.
        assertEquals("VVVIVVI", visibility());
        // refreshRewardState reads the context through SdkGlobals, so it is set first.
        SdkGlobals.setContext(app);
        c.refreshRewardState();
        assertTrue(v[0].isEnabled());
        // With no active network, the next refresh disables the bottom primary view, and the
        // page's deviceStateFlag reads true afterwards.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        c.refreshRewardState();
        assertFalse(v[0].isEnabled());
        assertTrue(page.deviceStateFlag);
    }

    @Test
    public void canContinueRules() throws Exception {
        RewardLayoutController c = controller("{\"cover_refresh\":true}", false);
        assertTrue(c.canContinue());
        // With cover_refresh and a visible cover, canContinue is false, and the call also leaves
        // the cover view VISIBLE.
        page.coverVisible.set(true);
        assertFalse(c.canContinue());
        assertEquals(View.VISIBLE, v[3].getVisibility());
        page.coverVisible.set(false);
        page.isClosing.set(true);
        assertFalse(c.canContinue());
        page.isClosing.set(false);
        page.isFinished.set(true);
        assertFalse(c.canContinue());
        // isFinished is still true on the shared page here, alongside the blocking flag.
        assertFalse(controller("{\"blocking\":true}", false).canContinue());
    }

    @Test
    public void videoTypeByFlagOrAdMode() throws Exception {
        // Without a video object, ad_mode decides: 4 is not a video type, while 5, 15 and 50 are.
        assertFalse(controller("{\"ad_mode\":4}", false).isVideoTypeAd());
        for (int mode : new int[] {5, 15, 50}) {
            assertTrue(controller("{\"ad_mode\":" + mode + "}", false).isVideoTypeAd());
        }
    }

    @Test
    public void showEndCardBranches() throws Exception {
        // Each call builds new views, so every string reflects only the showEndCard call just
        // made.
        controller("{\"custom_layout\":true}", false).showEndCard(true);
        assertEquals("VGIIGGI", visibility());
        controller("{\"video\":{}}", false).showEndCard(false);
        assertEquals("GGGIIGG", visibility());
        controller("{\"show_primary\":true,\"blocking\":true}", false).showEndCard(true);
        assertEquals("VVGIVVV", visibility());
        // The same alternate layout differs only by controller class. The full-screen one shows
        // the bottom extra view and leaves the content INVISIBLE. The reward one hides the extra
        // view and shows the content.
        controller("{\"alternate_layout\":true}", true).showEndCard(true);
        assertEquals("GIVIVVI", visibility());
        controller("{\"alternate_layout\":true}", false).showEndCard(true);
        assertEquals("GIGIVVV", visibility());
        RewardLayoutController c = controller("{\"video\":{}}", false);
        // endCardMode is set on the shared page after controller() built the new views. It stays
        // COMPACT for the final call too.
        page.endCardMode = EndCardMode.COMPACT;
        c.showEndCard(true);
        assertEquals("GVVIGGI", visibility());
        // With isFinished set, showEndCard(false) changes no view, so all seven keep their
        // INVISIBLE start.
        page.isFinished.set(true);
        controller("{}", false).showEndCard(false);
        assertEquals("IIIIIII", visibility());
    }
}
