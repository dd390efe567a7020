package mainthread;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The Android main thread, where the pages deliver their results.
 */
public final class MainThreadScheduler {
    /**
     * No instances; use get().
     */
    private MainThreadScheduler() {
    }

    public static Scheduler get() {
        return AndroidSchedulers.mainThread();
    }
}
