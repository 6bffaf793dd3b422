/*
 * Runs a task on the main thread after a fixed delay, once for each execute call.
 */
package cn.welraria.mrGames.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once on the main thread after a delay.
 */
public class MrTimer {

    public interface Task {
        void doTask();
    }

    private long mDelayMillis;
    private Task mTask;

    public MrTimer(long delayMillis, Task task) {
        this.mDelayMillis = delayMillis;
        this.mTask = task;
    }

    public void execute() {
        // The main looper makes doTask run on the UI thread, whichever thread calls execute.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mTask.doTask();
            }
        }, mDelayMillis);
    }
}
