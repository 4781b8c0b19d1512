package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.img.android.opengl.egl.GlThread;

/**
 * The editor's threads: the main thread, one worker thread for background tasks and the GL
 * render thread.
 */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Worker worker = new Worker();
    private static final Object glLock = new Object();
    private static GlThread glThread = null;
    private static int glRenderCount = 0;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the task at once on the main thread, or posts it there from any other thread.
     */
    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Posts the task to the main thread, also when called on it.
     */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static Worker getWorker() {
        return worker;
    }

    /**
     * The running GL render thread, or null.
     */
    public static GlThread getGlThread() {
        synchronized (glLock) {
            return glThread;
        }
    }

    /**
     * Each editor holds the GL render thread once; the first starts it.
     */
    public static void acquireGlRender() {
        synchronized (glLock) {
            glRenderCount++;
            if (glThread == null) {
                glThread = new GlThread();
                glThread.start();
            }
        }
    }

    /**
     * Gives the hold of acquireGlRender back; the last one ends the GL render thread.
     */
    public static void saveReleaseGlRender() {
        GlThread ending = null;
        synchronized (glLock) {
            if (glRenderCount > 0 && --glRenderCount == 0) {
                ending = glThread;
                glThread = null;
            }
        }
        if (ending != null) {
            ending.quit();
        }
    }

    /**
     * A task for the main thread.
     */
    public static abstract class RunnableTask implements Runnable {
    }

    /**
     * A named task for the worker thread.
     */
    public static abstract class NamedTask implements Runnable {
        public final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        /**
         * Hands the task to the worker thread.
         */
        public void start() {
            worker.addTask(this);
        }
    }

    /**
     * The worker thread: runs its tasks one after another, in the order they were added.
     */
    public static class Worker {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ImglyWorker");
            thread.setDaemon(true);
            return thread;
        });

        public void addTask(NamedTask task) {
            executor.execute(task);
        }
    }

    /**
     * A result that one thread waits for and another thread sets.
     */
    public static class SyncJob<T> {
        private CountDownLatch latch = new CountDownLatch(1);
        private T result = null;

        public void lock() {
            latch = new CountDownLatch(1);
        }

        public void setResult(T result) {
            this.result = result;
            latch.countDown();
        }

        public T awaitResult() throws InterruptedException {
            latch.await();
            return result;
        }
    }
}
