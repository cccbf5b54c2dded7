/*
 * Robolectric tests of AppInfoBinder, which fills an AppInfoView's host app icon, name and
 * user-info area from the running application and sizes them from a MaterialMeta's app_info_size.
 * entry(size) builds metadata holding only that field. Each test calls bindViews, and optionally
 * showHostAppInfo after it, then checks visibility, layout sizes, text size and the click log.
 */
package com.bytedance.sdk.openadsdk.component.Yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.SdkGlobals;
import com.bytedance.sdk.openadsdk.core.model.MaterialMeta;
import com.bytedance.sdk.openadsdk.core.widget.AppIconView;
import com.ralvitix.game.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppInfoBinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppInfoBinder binder = new AppInfoBinder();

    @Before
    public void setUp() {
        SdkGlobals.setContext(app);
        // Gives the application an icon so that the host icon view has a drawable to show.
        app.getApplicationInfo().icon = R.drawable.ic_muted;
    }

    private static MaterialMeta entry(int size) throws Exception {
        return new MaterialMeta(new JSONObject().put("app_info_size", size));
    }

    @Test
    public void bindsAppInfoViewAndShowsHostApp() throws Exception {
        ResizableAppInfoView view = new ResizableAppInfoView(app);
        // app_info_size 1 selects the larger sizes: 40 for the icon, 30 for the text size and 107
        // for the user-info height. Size 0 gives 30, 24 and 60.
        binder.bindViews(view, entry(1), 0, 0, false);
        binder.showHostAppInfo();
        assertEquals("Game", view.getHostAppName().getText().toString());
        assertEquals(View.VISIBLE, view.getHostAppName().getVisibility());
        assertNotNull(view.getHostAppIcon().getDrawable());
        assertEquals(View.VISIBLE, view.getHostAppIcon().getVisibility());
        assertEquals(40, view.getHostAppIcon().getLayoutParams().width);
        assertEquals(40, view.getHostAppIcon().getLayoutParams().height);
        assertEquals(30f, view.getHostAppName().getTextSize(), 0f);
        assertEquals(107, view.getUserInfo().getLayoutParams().height);
        // performClick returns true only when a click listener ran. That click is logged under
        // CreativeInfo.
        assertTrue(view.getUserInfo().performClick());
        assertTrue(ShadowLog.getLogsForTag("CreativeInfo").get(0).msg.startsWith("click com.bytedance.sdk "));
    }

    @Test
    public void smallerSizesUnlessFDrIsOneAndOnlyForResizableViews() throws Exception {
        ResizableAppInfoView view = new ResizableAppInfoView(app);
        binder.bindViews(view, entry(0), 0, 0, false);
        assertEquals(30, view.getHostAppIcon().getLayoutParams().width);
        assertEquals(24f, view.getHostAppName().getTextSize(), 0f);
        assertEquals(60, view.getUserInfo().getLayoutParams().height);

        ResizableAppInfoView plain = new ResizableAppInfoView(app);
        // This anonymous AppInfoView wraps the views of a ResizableAppInfoView without being one.
        // Its sizes stay WRAP_CONTENT even with size 1, so resizing applies only to
        // ResizableAppInfoView.
        binder.bindViews(new AppInfoView() {
            @Override public AppIconView getHostAppIcon() { return plain.getHostAppIcon(); }
            @Override public TextView getHostAppName() { return plain.getHostAppName(); }
            @Override public View getUserInfo() { return plain.getUserInfo(); }
        }, entry(1), 0, 0, false);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, plain.getHostAppIcon().getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, plain.getUserInfo().getLayoutParams().height);
    }

    @Test
    public void hiddenNameHidesTextAndClearsIconMargins() throws Exception {
        // With nonLocalizedLabel cleared, the test expects the name view hidden. The icon margins
        // are preset to 5 so the test can see the binder reset them to 0.
        app.getApplicationInfo().nonLocalizedLabel = null;
        ResizableAppInfoView view = new ResizableAppInfoView(app);
        ((LinearLayout.LayoutParams) view.getHostAppIcon().getLayoutParams()).setMargins(5, 5, 5, 5);
        binder.bindViews(view, entry(0), 0, 0, false);
        binder.showHostAppInfo();
        assertEquals(View.GONE, view.getHostAppName().getVisibility());
        assertEquals(View.VISIBLE, view.getHostAppIcon().getVisibility());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getHostAppIcon().getLayoutParams();
        assertEquals(0, params.leftMargin + params.topMargin + params.rightMargin + params.bottomMargin);
    }
}
