package com.bytedance.sdk.openadsdk.component.Yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.WLk;
import com.bytedance.sdk.openadsdk.core.model.asn;
import com.ralvitix.game.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JHXTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JHX binder = new JHX();

    @Before
    public void setUp() {
        WLk.vN(app);
        app.getApplicationInfo().icon = R.drawable.ic_muted;
    }

    private static asn entry(int size) throws Exception {
        return new asn(new JSONObject().put("app_info_size", size));
    }

    @Test
    public void bindsAppInfoViewAndShowsHostApp() throws Exception {
        CSx view = new CSx(app);
        binder.vN(view, entry(1), 0, 0, false);
        binder.vN();
        assertEquals("Game", view.getHostAppName().getText().toString());
        assertEquals(View.VISIBLE, view.getHostAppName().getVisibility());
        assertNotNull(view.getHostAppIcon().getDrawable());
        assertEquals(View.VISIBLE, view.getHostAppIcon().getVisibility());
        assertEquals(40, view.getHostAppIcon().getLayoutParams().width);
        assertEquals(40, view.getHostAppIcon().getLayoutParams().height);
        assertEquals(30f, view.getHostAppName().getTextSize(), 0f);
        assertEquals(107, view.getUserInfo().getLayoutParams().height);
        assertTrue(view.getUserInfo().performClick());
        assertTrue(ShadowLog.getLogsForTag("CreativeInfo").get(0).msg.startsWith("click com.bytedance.sdk "));
    }

    @Test
    public void smallerSizesUnlessFDrIsOneAndOnlyForCSxViews() throws Exception {
        CSx view = new CSx(app);
        binder.vN(view, entry(0), 0, 0, false);
        assertEquals(30, view.getHostAppIcon().getLayoutParams().width);
        assertEquals(24f, view.getHostAppName().getTextSize(), 0f);
        assertEquals(60, view.getUserInfo().getLayoutParams().height);

        CSx plain = new CSx(app);
        binder.vN(new bwm() {
            @Override public com.bytedance.sdk.openadsdk.core.widget.WLk getHostAppIcon() { return plain.getHostAppIcon(); }
            @Override public TextView getHostAppName() { return plain.getHostAppName(); }
            @Override public View getUserInfo() { return plain.getUserInfo(); }
        }, entry(1), 0, 0, false);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, plain.getHostAppIcon().getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, plain.getUserInfo().getLayoutParams().height);
    }

    @Test
    public void hiddenNameHidesTextAndClearsIconMargins() throws Exception {
        app.getApplicationInfo().nonLocalizedLabel = null;
        CSx view = new CSx(app);
        ((LinearLayout.LayoutParams) view.getHostAppIcon().getLayoutParams()).setMargins(5, 5, 5, 5);
        binder.vN(view, entry(0), 0, 0, false);
        binder.vN();
        assertEquals(View.GONE, view.getHostAppName().getVisibility());
        assertEquals(View.VISIBLE, view.getHostAppIcon().getVisibility());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getHostAppIcon().getLayoutParams();
        assertEquals(0, params.leftMargin + params.topMargin + params.rightMargin + params.bottomMargin);
    }
}
