// Stand-in for the Minecraft/Forge API (not part of StageBox): general helpers (background executor, time).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "Worker-Main-" + WORKER_COUNT.getAndIncrement());
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
