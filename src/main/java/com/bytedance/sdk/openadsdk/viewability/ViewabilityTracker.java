/*
 * Base class for viewability trackers. The constructor tags the view with the tracking id and
 * registers the tracker. startTracking sets the shown flag and hands the tracker to
 * ViewabilityScheduler. On each poll, getState decides the action, and updateVisibility stamps
 * visibleSince on the first visible poll and reports once the elapsed time reaches
 * visibleDurationMs. The finished flag makes sure reporting happens once. dispatchEvent maps 4 to
 * start, 8 to reset and 9 to an immediate report, and sends every other event to the subclass's
 * onStateChanged.
 */
package com.bytedance.sdk.openadsdk.viewability;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdPlayState;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ViewabilityTracker {
    protected WeakReference<View> viewRef;
    protected AdPlayState adModel;
    private final Integer trackingId;
    private final int visibleDurationMs;
    protected final AtomicBoolean shown;
    private final ViewabilityRegistry.Callback listener;
    /**
     * volatile, so a release on one thread is seen by getState on the scheduler thread.
     */
    private volatile boolean released;

    /**
     * 视图状态观察类
     * @param trackerKey 标识参数
     * @param view 观察视图
     * @param model 观察内容模型数据
     * @param duration 观察时长
     * @param listener 观察回调事件监听
     */
    public ViewabilityTracker(Integer trackerKey, View view, AdPlayState model, int duration, ViewabilityRegistry.Callback listener) {
        this.trackingId = trackerKey;
        this.visibleDurationMs = duration;
        this.adModel = model;
        this.listener = listener;

        released = false;
        // bindView reads getTrackingId, so trackingId must be assigned first.
        bindView(view);
        shown = new AtomicBoolean(false);
        visibleSince = new AtomicLong(-1);
        finished = new AtomicBoolean(false);
        // Registration happens before the subclass constructor body runs, for example before
        // NativeViewabilityTracker sets sizeState.
        ViewabilityRegistry.register(this);
    }

    /**
     * 创建视图可见性 观察类
     * @param isVideo  true 代表视频视图观察，false 代表原生广告视图观察
     * @param trackerKey  tracker idenity
     * @param view  观察视图
     * @param model 观察内容模型数据
     * @param listener 可见观察回调监听
     */
    public static ViewabilityTracker create(boolean isVideo, Integer trackerKey, View view, AdPlayState model, ViewabilityRegistry.Callback listener) {
        return isVideo
                ? new VideoViewabilityTracker(trackerKey, view, model, listener)
                : new NativeViewabilityTracker(trackerKey, view, model, listener);
    }

    private final AtomicLong visibleSince;
    private final AtomicBoolean finished;
    // 达到可见时长后上报，只上报一次
    protected void reportVisible(){
        // compareAndSet keeps a single report even when event 9 and a scheduler poll both call
        // this method.
        if (finished.compareAndSet(false ,true)) {
            ViewabilityReporter.report(adModel, getViewSize(), listener);
        }
    }

    /**
     * 重置计时器信息，按照需要覆盖
     */
    public void resetVisibleTimer(){
        visibleSince.set(-1);
    }

    /**
     * 更新可见性，按照需要覆盖
     */
    public void updateVisibility() {
        if (isFinished()) {
            return;
        }

        // Not being shown restarts the count, so visibility must be continuous.
        if (!shown.get()) {
            resetVisibleTimer();
            return;
        }

        // The first visible poll only records the time. For example, with 1000 ms and a 100 ms
        // delay, the report happens on the poll about 1000 ms later.
        if (visibleSince.compareAndSet(-1, System.currentTimeMillis())) {
            // 首次可见暂时不计算，需要等待一次
            return;
        }

        if((System.currentTimeMillis() - visibleSince.get()) >= visibleDurationMs){
            reportVisible();
        }
    }

    public void release() {
        released = true;
        ViewabilityScheduler.cancel(this);
    }

    /**
     * 调度状态判断，用于判断是否终止观察
     * @return 状态码  1:已完成或可见，2:不可见，3:视图失效或已释放
     */
    public int getState() {
        // A finished tracker returns 1, so the scheduler calls updateVisibility, which returns at
        // once, and then removes the tracker.
        if (isFinished()){
            return 1;
        }

        View v = this.viewRef != null ? this.viewRef.get() : null;

        if( v == null || this.released ){
            return 3;
        }

        // Binding the same view to another tracker overwrites this tag. This tracker then stops
        // polling and leaves the registry.
        if (!getTrackingId().equals(v.getTag(33554433))) {
            // 可视化监听视图，必须是创建观察同一个视图
            // 不是同一个视图，不再维护跟视图的可见时间
            release();
            ViewabilityRegistry.remove(getTrackingId());
            return 3;
        }

        return ((getTrackingId().equals(v.getTag(33554433))) && isViewable()) ? 1 : 2;
    }

    public boolean isFinished() {
        return finished.get();
    }

    protected ViewMetrics getViewSize() {
        if(viewRef == null){
            // viewRef is assigned in bindView. A view that has been garbage-collected yields zeros
            // instead.
            return new ViewMetrics(-1,-1,-1);
        }
        View v = viewRef.get();
        if (v == null) {
            return new ViewMetrics(0,0,0);
        }

        return new ViewMetrics(v.getWidth(), v.getHeight(), v.getAlpha());
    }


    public Integer getTrackingId(){ return this.trackingId; }


    public abstract int getDelayMs();


    protected abstract void onStateChanged(int newState);

    protected abstract boolean isViewable();

    public boolean isShown() {
        return this.shown.get();
    }

    /**
     * 重新计算观察时间与重置编排器状态
     */
    public void reset() {
        // With shown cleared, the scheduler stops re-enqueuing after its next poll, and
        // startTracking is needed to resume.
        this.shown.set(false);
        // 大部分视频异常都暂停，onPause -> onResume时，重置计时器信息
        resetVisibleTimer();
    }

    /**
     *
     * 开始执行调度
     */
    public void startTracking (){
        // Only the call that changes the flag from false to true schedules a poll, so repeated
        // starts do not queue again.
        if ((this.shown.compareAndSet(false, true))) {
            ViewabilityScheduler.schedule(this);
        }
    }

    /**
     * 分发事件回调
     */
    public void dispatchEvent(int event){
        if(event == 4){
            startTracking();
        }else if(event == 8){
            reset();
        }else if(event == 9){
            reportVisible();
        }else {
            this.onStateChanged(event);
        }
    }

    public void bindView(View v) {
        if (v != null) {
            // 视图添加跟任务对应的标识
            v.setTag(33554433, getTrackingId());
        }
        // A null view is still wrapped, and getState then returns 3.
        this.viewRef = new WeakReference<>(v);
    }
}
