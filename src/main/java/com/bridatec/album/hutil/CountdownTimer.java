package com.bridatec.album.hutil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One countdown for the whole process (the SMS resend interval), so it outlives the screen that
 * started it. The listener is called on the timer's thread once a second.
 */
public class CountdownTimer {

    public interface CountdownListener {
        void onTick(long secondsLeft);

        void onFinish();
    }

    private static final CountdownTimer instance = new CountdownTimer();

    private Timer timer;
    private long secondsLeft;
    private CountdownListener listener;

    public static CountdownTimer getInstance() {
        return instance;
    }

    public synchronized boolean isFinished() {
        return timer == null;
    }

    public synchronized void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public synchronized void start(long seconds) {
        if (timer != null) {
            timer.cancel();
        }
        secondsLeft = seconds;
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, 1000);
    }

    private synchronized void tick() {
        if (secondsLeft > 0) {
            if (listener != null) {
                listener.onTick(secondsLeft);
            }
            secondsLeft--;
            return;
        }
        timer.cancel();
        timer = null;
        if (listener != null) {
            listener.onFinish();
        }
    }
}
