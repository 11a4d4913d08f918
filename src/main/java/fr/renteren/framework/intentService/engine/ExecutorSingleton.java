/*
 * Holds one process-wide single-thread scheduled executor, created when the class loads; tasks
 * submitted to it run one at a time.
 */
package fr.renteren.framework.intentService.engine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ExecutorSingleton {

    private static ScheduledExecutorService ourInstance = Executors.newSingleThreadScheduledExecutor();

    public static ScheduledExecutorService getInstance() {
        return ourInstance;
    }

    private ExecutorSingleton() {
    }
}
