/*
 * Polls viewability trackers on one shared background HandlerThread through a static handler. Each
 * tracker has at most one pending message, keyed by its tracking id. On each message,
 * handleMessage asks getState: 1 advances the visibility timer, 2 resets it, and any other value
 * removes the tracker from the registry. A finished tracker is removed. A tracker that is still
 * shown is posted again after getDelayMs, which forms a polling loop until it finishes, stops
 * being shown or is cancelled.
 */
package com.bytedance.sdk.openadsdk.viewability;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bytedance.sdk.component.utils.Logger;

public class ViewabilityScheduler {
    private static ScheduleHandler handler;
    private static HandlerThread thread;
    private static class ScheduleHandler extends Handler {
        public ScheduleHandler(Looper looper) {
                super(looper);
            }
        @Override
        public void handleMessage(Message msg) {
            // obj is the tracker set in enqueue.
            ViewabilityTracker tracker = (ViewabilityTracker)msg.obj;

            if (tracker == null) {
                return;
            }

            switch (tracker.getState()) {
                case 1:
                    // 可见
                    // 由于多状态问题会存在可见后，再次被遮挡的问题，所以，由当前任务来进行视图是否可见的判断
                    tracker.updateVisibility();
                    break;
                case 2:
                    // 设置为不可见，重置计时器信息
                    tracker.resetVisibleTimer();
                    break;
                default:
                    // 移除出错
                    ViewabilityRegistry.remove(tracker.getTrackingId());
                    return;
            }


            // updateVisibility may have just called reportVisible, which marks the tracker
            // finished.
            if (tracker.isFinished()) {
                // 移除已完成观察的任务
                ViewabilityRegistry.remove(tracker.getTrackingId());
                return;
            }


            // When a tracker is not shown, no new message is posted and its loop stops until
            // startTracking schedules it again.
            if (tracker.isShown()) {
                // 只要监听着，就继续安排后续观察任务，除非是移除
                enqueue(tracker);
            }
        }

        public void enqueue(ViewabilityTracker tracker) {
            if(tracker == null) {
                return;
            }

            int id = tracker.getTrackingId();
            // message.what is the tracking id, so a second schedule call while a poll is pending
            // does nothing. Two trackers with the same id would share this check.
            if (!hasMessages(id)) {
                Message message = Message.obtain();
                message.what = id;
                message.obj = tracker;
                sendMessageDelayed(message , tracker.getDelayMs());
            }
        }
    }


    /**
     * 幂等，不存在就生成，否则不创建
     */
    public static void ensureHandler() {
        // This unlocked fast path returns as soon as a handler exists.
        if (ViewabilityScheduler.handler != null) {
            return;
        }

        try {
            // The check is repeated inside the lock so that concurrent callers create only one
            // thread and handler.
            if (thread == null || !thread.isAlive()) {
                synchronized (ViewabilityScheduler.class) {
                    if (thread == null || !thread.isAlive()) {
                        // 未创建或者移动端存在杀后台的情况，线程会被销毁。
                        thread = new HandlerThread("csj_MRC");
                        thread.start();
                        handler = new ScheduleHandler(thread.getLooper());
                    }
                }
            }
        } catch (Throwable e) {
            // If creation fails, the handler stays null and schedule quietly does nothing.
            Logger.log("MRC", e.getMessage());
        }
    }


    /**
     * 开启调度
     * @param viewabilityTracker 调度内容
     */
    public static void schedule( ViewabilityTracker viewabilityTracker) {
        if(viewabilityTracker == null){
            return;
        }

        ensureHandler();
        // handler can still be null here if ensureHandler failed.
        if(handler != null){
            handler.enqueue(viewabilityTracker);
        }
    }

    public static void shutdown() {

    }

    /**
     * 取消调度
     * @param viewabilityTracker 取消内容
     */
    public static void cancel(ViewabilityTracker viewabilityTracker) {
        if(viewabilityTracker == null){
            return;
        }

        // If the handler was never created, there is nothing to cancel. Removing the pending
        // message ends the polling loop, but the tracker's shown flag is left unchanged.
        if(handler != null){
            try {
                int id = viewabilityTracker.getTrackingId();
                if (handler.hasMessages(id)) {
                    handler.removeMessages(id);
                }
            }catch (Exception ignore){
                // 防止crash
            }
        }
    }
}
