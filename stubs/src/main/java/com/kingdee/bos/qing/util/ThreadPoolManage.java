/* Stand-in for the analysis engine's thread pools: runs tasks with the given QingContext current in the worker. */
package com.kingdee.bos.qing.util;

import com.kingdee.bos.qing.common.context.QingContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolManage {
    public enum QingThreadPoolName {
        QING_MODELER_LONG_TIME_TASK_HANDLER
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "qing-task");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> Future<T> excuteThreadWithContext(QingThreadPoolName poolName, Callable<T> task, QingContext context) {
        return EXECUTOR.submit(() -> {
            QingContext.setCurrent(context);
            try {
                return task.call();
            } finally {
                QingContext.setCurrent(null);
            }
        });
    }
}
