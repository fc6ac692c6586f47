/*
 * Process-wide countdown. start resets the shared counter and ticks once a second on the main
 * looper, passing the seconds left to onTick and calling onFinish when the count reaches zero.
 * There is one instance and one listener, so a new start or setListener replaces the previous one.
 */
package com.calretor.medical.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 秒级倒计时（获取验证码后），回调在主线程
 */
public final class CountdownHelper {

    public interface CountdownListener {
        void onTick(long remaining);

        void onFinish();
    }

    private static final CountdownHelper instance = new CountdownHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private long remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // e.g. start(3) reports 3, 2 and 1 a second apart and calls onFinish one second after
            // the 1; start(0) finishes at once.
            if (remaining <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(remaining);
            }
            remaining--;
            handler.postDelayed(this, 1000);
        }
    };

    public static CountdownHelper getInstance() {
        return instance;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start(long seconds) {
        // Drops any pending tick so a restart does not run two chains; the first tick runs inline
        // on the caller's thread, so start belongs on the main thread.
        handler.removeCallbacks(tick);
        remaining = seconds;
        tick.run();
    }
}
