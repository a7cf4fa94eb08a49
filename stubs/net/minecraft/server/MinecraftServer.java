// Stand-in for Minecraft's server: its thread runs the tasks given to it in order
package net.minecraft.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MinecraftServer {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));

    public void execute(Runnable task) {
        thread.execute(task);
    }

    // Stops once the tasks queued so far have run
    public void stop() throws InterruptedException {
        thread.shutdown();
        thread.awaitTermination(1, TimeUnit.MINUTES);
    }
}
