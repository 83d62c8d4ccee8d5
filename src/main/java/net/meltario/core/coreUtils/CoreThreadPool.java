/*
 * Wraps a single process-wide ScheduledThreadPoolExecutor behind static methods for immediate,
 * delayed and repeating CoreAsyncTask work. init must run first and creates the pool; later init
 * calls with a valid size change nothing, while a size of zero or less always throws. Each
 * scheduling method copies the current debug flag onto the task before handing it to the executor,
 * so changing the flag later does not touch tasks already scheduled. Plain Runnables are wrapped
 * in an anonymous CoreAsyncTask named "Runnable".
 */
package net.meltario.core.coreUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CoreThreadPool {
    private ScheduledThreadPoolExecutor threadPool;
    private boolean enableDebugMessages = false;
    private static CoreThreadPool soleInstance;

    /**
     * newScheduledThreadPool returns a ScheduledThreadPoolExecutor, so the cast holds; the
     * argument becomes the core pool size.
     */
    private CoreThreadPool(int maxNumberOfThreads) {
        this.threadPool = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(maxNumberOfThreads);
    }

    public static void init(int maxNumberOfThreads) {
        if (maxNumberOfThreads <= 0)
            throw new IllegalArgumentException("max threads cannot be <= 0");

        // Only the first call sizes the pool: init(4) followed by init(8) leaves a pool of four.
        if (soleInstance == null) {
            soleInstance = new CoreThreadPool(maxNumberOfThreads);
        }
    }

    public static Future addTask(CoreAsyncTask task) {
        if (soleInstance == null)
            throw new IllegalStateException("Cannot schedule tasks before calling init()");

        task.setDebugEnabled(soleInstance.enableDebugMessages);
        // submit wraps the task, so an exception it throws is captured in the returned Future
        // rather than propagating on the worker thread.
        return soleInstance.threadPool.submit(task);
    }

    public static Future addTask(Runnable task) {
        // Adapts a plain Runnable so it gets the same debug flag handling as any other task.
        return addTask(new CoreAsyncTask() {
            @Override
            protected void executeTask() {
                task.run();
            }

            @Override
            protected String getTaskName() {
                return "Runnable";
            }
        });
    }

    @SuppressWarnings("UnusedDeclaration")
    public static ScheduledFuture addDelayedTask(CoreAsyncTask task, long delay) {
        // A bare delay is taken as milliseconds.
        return addDelayedTask(task, delay, TimeUnit.MILLISECONDS);
    }
    
    @SuppressWarnings({"UnusedDeclaration", "unused"})
	public static int getQueueSize() {
    	return soleInstance.threadPool.getQueue().size();
    }
    
    public static ScheduledFuture addDelayedTask(CoreAsyncTask task, long delay, TimeUnit timeUnit) {
        if (soleInstance == null)
            throw new IllegalStateException("Cannot schedule tasks before calling init()");

        task.setDebugEnabled(soleInstance.enableDebugMessages);
        return soleInstance.threadPool.schedule(task, delay, timeUnit);
    }

    @SuppressWarnings("unused")
    public static ScheduledFuture addPeriodicTask(CoreAsyncTask task, long delay, long period, TimeUnit unit) {
        if (soleInstance == null)
            throw new IllegalStateException("Cannot schedule tasks before calling init()");

        task.setDebugEnabled(soleInstance.enableDebugMessages);
        // With scheduleWithFixedDelay the period runs from the end of one execution to the start
        // of the next, and a run that throws suppresses later runs.
        return soleInstance.threadPool.scheduleWithFixedDelay(task, delay, period, unit);
    }

    public static ScheduledFuture addPeriodicTask(CoreAsyncTask task, long delay, long period) {
        // A bare delay and period are taken as milliseconds.
        return addPeriodicTask(task, delay, period, TimeUnit.MILLISECONDS);
    }

    public static void setDebugMessages(boolean flag) {
        soleInstance.enableDebugMessages = flag;
    }
}
