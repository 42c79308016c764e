/*
 * Keeps one lazily created AppComponent for the process. Its ExecutorProvider hands out an
 * executor that posts each Runnable to the main looper's queue. Listener code run through it
 * therefore always runs on the main thread, after whatever that thread is busy with.
 */
package app.network.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** The networking pieces' shared parts: the executor that hands listeners their calls. */
public class AppComponent {
    private static AppComponent instance;
    private final ExecutorProvider executorProvider = new ExecutorProvider();

    /**
     * Synchronized, so two threads calling this first at the same moment still get the same
     * instance.
     */
    public static synchronized AppComponent getInstance() {
        if (instance == null) {
            instance = new AppComponent();
        }
        return instance;
    }

    public ExecutorProvider getExecutorProvider() {
        return executorProvider;
    }

    /** Runs listener calls on the main thread. */
    public static class ExecutorProvider {
        private final Executor mainThread = new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                // post queues the command rather than running it, even when called from the main
                // thread.
                handler.post(command);
            }
        };

        public Executor getExecutor() {
            return mainThread;
        }
    }
}
