package com.galravo.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类：网络及文件操作在共享的后台线程池中执行
 */
public class StThreadPoolUtil {

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public static StThreadPoolUtil getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final StThreadPoolUtil INSTANCE = new StThreadPoolUtil();
    }

    private StThreadPoolUtil() {
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
