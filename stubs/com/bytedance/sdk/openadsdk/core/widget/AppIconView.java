// Stand-in for the ad SDK's image widget (the app-info icon view).
package com.bytedance.sdk.openadsdk.core.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppIconView extends ImageView {
    public AppIconView(Context context) {
        super(context);
    }
}
