package schedulers;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The IO thread pool, where the pages run their requests and database writes.
 */
public final class IoScheduler {
    /**
     * No instances; use get().
     */
    private IoScheduler() {
    }

    public static Scheduler get() {
        return Schedulers.io();
    }
}
