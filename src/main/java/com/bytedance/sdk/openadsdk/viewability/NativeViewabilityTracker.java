/*
 * Tracks whether a native ad view stays visible for 1000 ms, checking every 100 ms, and ignores
 * player state changes. It caches whether the view's area reaches MIN_SIZE in sizeState: -1 means
 * not yet measured, 1 means large enough and 0 means too small. That flag is passed to
 * VisibilityChecker.isVisibleWithSize together with the ad's viewability config.
 */
package com.bytedance.sdk.openadsdk.viewability;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdPlayState;

public class NativeViewabilityTracker extends  ViewabilityTracker{

    private int sizeState ; // 尺寸满足标识，用于每次判断视图是否有效，避免多次计算
    public NativeViewabilityTracker(Integer id, View view, AdPlayState model, ViewabilityRegistry.Callback listener) {
        super(id, view, model, 1000 , listener);
        sizeState = -1;
        updateSizeState(view);
    }

    @Override
    protected void reportVisible() {
        super.reportVisible();
    }

    @Override
    public int getDelayMs() {
        return 100;
    }


    @Override
    protected void onStateChanged(int state) {
        // do nothing
    }

    @Override
    protected boolean isViewable() {
        if(viewRef == null || viewRef.get() == null){
            return false;
        }

        View v = viewRef.get();

        // sizeState stays -1 until the view has a positive width and height, so the measurement is
        // retried on each poll. Once it is set, it is not recomputed.
        if (sizeState == -1){
            // 切换视图后需要更新尺寸标识
            updateSizeState(v);
        }

        // 视图有效才进行可视判断
        return  VisibilityChecker.isVisibleWithSize(v, sizeState == 1 ,adModel.getViewabilityConfig());
    }



    private static final int MIN_SIZE = 242500;// 242500 平方像素

    private void updateSizeState(View v) {
        if (v == null) {
            return;
        }

        int width = v.getWidth();
        int height = v.getHeight();

        // A view that has not been laid out keeps sizeState at -1, so a later isViewable call
        // tries again.
        if (width <= 0 || height <= 0) {
            return;
        }


        // For example, 500x485 gives 242500 and sets 1, while 400x600 gives 240000 and sets 0.
        int area = width * height;

        // 大于等于标准的视图尺寸
        sizeState = area >= MIN_SIZE ? 1 : 0;
    }
}
