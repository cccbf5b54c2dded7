package com.bytedance.sdk.openadsdk.component.Wc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * Counts down once per second on the creating thread. Each tick is message 100 whose arg1 holds
 * the seconds still remaining.
 */
public class YT implements Handler.Callback {
    private Handler vN;
    private int CSx;
    private int fN;
    private int Wc;
    private vN bwm;
    private boolean SEl;
    private final com.bytedance.sdk.openadsdk.component.JHX.vN YT;

    public YT(com.bytedance.sdk.openadsdk.component.JHX.vN countdownListener) {
        // Binds to the current thread's looper, so construct this on a thread that has one. All
        // ticks and listener callbacks run on that thread.
        this.vN = new Handler(Looper.myLooper(), this);
        this.CSx = 0;
        this.fN = 5;
        this.Wc = 0;
        this.YT = countdownListener;
    }

    /**
     * Pauses by dropping the pending tick. bwm() resumes from the last remaining value seen.
     */
    public void CSx() {
        Handler handler = this.vN;
        if (handler != null) {
            handler.removeMessages(100);
        }
    }

    public void YT(int threshold) {
        this.Wc = threshold;
    }

    public void bwm() {
        if (this.vN != null) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = this.CSx;
            this.vN.sendMessage(msg);
        }
    }

    /**
     * Call at most once: a second call dereferences the nulled handler. Afterwards every other
     * method, and any tick already being handled, does nothing.
     */
    public void fN() {
        this.vN.removeCallbacksAndMessages(null);
        this.vN = null;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 100 && this.vN != null) {
            int valueRemaining = msg.arg1;
            vN(valueRemaining);
            // Each tick schedules the next one until zero. For example, fN=5 yields ticks
            // 5,4,3,2,1,0, so elapsed runs 0 to 5. A listener may have stopped it during the tick.
            if (Integer.valueOf(valueRemaining).intValue() > 0 && this.vN != null) {
                Message message = Message.obtain();
                message.what = 100;
                message.arg1 = Integer.valueOf(valueRemaining).intValue() - 1;
                this.vN.sendMessageDelayed(message, 1000L);
            }
        }
        return true;
    }

    public void vN(int remaining) {
        this.CSx = remaining;
        int duration = this.fN;
        int elapsed = duration - remaining;
        this.YT.vN(elapsed);
        // With the default threshold of 0, jumpable is true from the first tick.
        boolean jumpable = elapsed >= this.Wc;
        if (remaining <= 0) {
            remaining = 0;
            vN timerListener = this.bwm;
            // SEl makes the finish callback fire once, even if a zero tick arrives again (e.g.
            // bwm() after the end).
            if (timerListener != null && !this.SEl) {
                timerListener.YT();
                this.SEl = true;
            }
        }
        vN timerListener = this.bwm;
        if (timerListener != null) {
            timerListener.vN(remaining, elapsed, jumpable);
        }
    }

    public void YT() {
        Handler handler = this.vN;
        if (handler != null) {
            // Restarts from the full duration. Calling it while ticks are pending runs two chains
            // at once.
            handler.sendMessage(handler.obtainMessage(100, this.fN, 0));
        }
    }

    public void vN(float duration) {
        // The cast truncates: 4.9 becomes 4, and 0.5 becomes 0 and then the default 5.
        this.fN = (int) duration;
        if (this.fN <= 0) {
            this.fN = 5;
        }
    }

    public void vN(vN listener) {
        this.bwm = listener;
    }

    public int vN() {
        return this.Wc;
    }
}
