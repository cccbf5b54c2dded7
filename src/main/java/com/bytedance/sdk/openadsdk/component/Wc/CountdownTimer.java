/*
 * Counts down whole seconds by posting message 100 to itself once a second, with the seconds still
 * remaining carried in arg1. start() posts the full duration fN. handleMessage() runs tick() and
 * reposts remaining minus one until zero, while pause() and resume() drop and re-post the pending
 * message using lastRemaining. tick() reports elapsed seconds to the CountdownListener and to an
 * optional TimerListener, which also gets a single finish call. stop() clears the queue and nulls
 * the handler, after which start, pause, resume and handleMessage do nothing.
 */
package com.bytedance.sdk.openadsdk.component.Wc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.component.JHX.CountdownListener;

public class CountdownTimer implements Handler.Callback {
    private Handler vN;
    /**
     * Updated on every tick, so resume() restarts from the last value delivered and that tick is
     * reported again; e.g. paused after tick 3, resume() ticks 3 at once, then 2 a second later.
     */
    private int lastRemaining;
    /**
     * Total seconds, used as the start value; changed only by setDuration and defaulting to 5.
     */
    private int fN;
    private int jumpThreshold;
    private TimerListener timerListener;
    private boolean finishReported;
    private final CountdownListener countdownListener;

    public CountdownTimer(CountdownListener countdownListener) {
        // Messages are handled on the Looper of the thread that builds the timer, so all callbacks
        // run on that thread.
        this.vN = new Handler(Looper.myLooper(), this);
        this.lastRemaining = 0;
        this.fN = 5;
        this.jumpThreshold = 0;
        this.countdownListener = countdownListener;
    }

    /**
     * Pauses by dropping the pending tick. resume() resumes from the last remaining value seen.
     */
    public void pause() {
        Handler handler = this.vN;
        if (handler != null) {
            handler.removeMessages(100);
        }
    }

    public void setJumpThreshold(int threshold) {
        this.jumpThreshold = threshold;
    }

    public void resume() {
        if (this.vN != null) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = this.lastRemaining;
            this.vN.sendMessage(msg);
        }
    }

    public void stop() {
        this.vN.removeCallbacksAndMessages(null);
        this.vN = null;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 100 && this.vN != null) {
            int valueRemaining = msg.arg1;
            tick(valueRemaining);
            // Each tick schedules the next one until zero. For example, fN=5 yields ticks
            // 5,4,3,2,1,0, so elapsed runs 0 to 5. A listener may have stopped it during the tick.
            if (valueRemaining > 0 && this.vN != null) {
                Message message = Message.obtain();
                message.what = 100;
                message.arg1 = valueRemaining - 1;
                this.vN.sendMessageDelayed(message, 1000L);
            }
        }
        return true;
    }

    public void tick(int remaining) {
        this.lastRemaining = remaining;
        int elapsed = this.fN - remaining;
        this.countdownListener.onTick(elapsed);
        // Computed before the zero clamp below; with fN=5 and jumpThreshold=3, jumpable first
        // turns true at remaining 2 (elapsed 3).
        boolean jumpable = elapsed >= this.jumpThreshold;
        if (remaining <= 0) {
            // A negative remaining is reported as 0 to the TimerListener, though elapsed was
            // already computed from the raw value.
            remaining = 0;
            TimerListener timerListener = this.timerListener;
            // finishReported makes the finish callback fire once, even if a zero tick arrives
            // again (e.g. resume() after the end).
            if (timerListener != null && !this.finishReported) {
                timerListener.onFinish();
                this.finishReported = true;
            }
        }
        TimerListener timerListener = this.timerListener;
        if (timerListener != null) {
            timerListener.onTick(remaining, elapsed, jumpable);
        }
    }

    public void start() {
        Handler handler = this.vN;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(100, this.fN, 0));
        }
    }

    public void setDuration(float duration) {
        // The cast truncates: 4.9 gives 4, while 0.5 truncates to 0 and falls back to 5, as does
        // any negative value.
        this.fN = (int) duration;
        if (this.fN <= 0) {
            this.fN = 5;
        }
    }

    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    public int getJumpThreshold() {
        return this.jumpThreshold;
    }
}
