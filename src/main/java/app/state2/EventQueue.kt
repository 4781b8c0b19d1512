/*
 * Fans out one state event to three listener queues: synchrony listeners on the calling thread,
 * main-thread listeners through a posted runnable, and worker listeners run inline or started.
 * dispatchSynchrony is the entry point that walks the synchrony queue and then triggers the other
 * two. Each of the four AtomicBooleans marks one pending run, so repeated dispatches before that
 * run starts collapse into one. Forced and unforced dispatches use separate flags and runnables,
 * so a pending unforced run never absorbs a forced one.
 */
package app.state2

import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ReadLockedList

/**
 * Class that can queue and dispatch events that belong to an specific state.
 */
internal class EventQueue(private val event: String) {

  private val synchronyQueue = ReadLockedList<StateAccessor>()
  private val mainThreadQueue = ReadLockedList<StateAccessor>()
  private val workerQueue = ReadLockedList<StateAccessor>()

  /**
   * Each flag is set by compareAndSet before scheduling and cleared by the matching dispatch
   * method when its run begins.
   */
  private val synchronyPending = AtomicBoolean(false)
  private val synchronyPendingMain = AtomicBoolean(false)
  private val workerPending = AtomicBoolean(false)
  private val workerPendingMain = AtomicBoolean(false)

  /**
   * Add a new mainThreadCall to the queue
   */
  fun addMainThreadListener(listener: StateAccessor) {
    mainThreadQueue.add(listener)
  }

  /**
   * Add a new synchronyCall to the queue
   */
  fun addSynchronyListener(listener: StateAccessor) {
    synchronyQueue.add(listener)
  }

  /**
   * Add a new workerCall to the queue
   */
  fun addWorkerListener(listener: StateAccessor) {
    workerQueue.add(listener)
  }

  fun dispatchSynchrony(forceChanges: Boolean) {
    // The queue is only walked when beginRead() returns true; only then is endRead() called.
    if (synchronyQueue.beginRead()) {
      var index = 0
      try {
        while (true) {
          // The loop ends at the first null returned by get.
          val element = synchronyQueue.get(index) ?: break
          element.fireSynchronyEvent(event, forceChanges)
          index++
        }
      } finally {
        // endRead() runs even when a handler throws.
        synchronyQueue.endRead()
      }
    }

    // Start worker after synchrony context
    if (forceChanges) {
      if (workerPendingMain.compareAndSet(false, true)) {
        // Off the main thread, worker listeners run inline on the caller; on the main thread the
        // task is started through start() instead.
        if (!ThreadUtils.isMainThread()) {
          workerMainRunnable.run()
        } else {
          workerMainRunnable.start()
        }
      }
    } else if (workerPending.compareAndSet(false, true)) {
      if (!ThreadUtils.isMainThread()) {
        workerRunnable.run()
      } else {
        workerRunnable.start()
      }
    }

    // Picks the forced or unforced runnable with its own pending flag, e.g. forceChanges = true
    // uses synchronyMainRunnable and synchronyPendingMain.
    val runnable: ThreadUtils.RunnableTask
    val started: AtomicBoolean
    if (forceChanges) {
      runnable = synchronyMainRunnable
      started = synchronyPendingMain
    } else {
      runnable = synchronyRunnable
      started = synchronyPending
    }

    // Schedule the main thread dispatch unless one is already pending.
    if (started.compareAndSet(false, true)) {
      ThreadUtils.post(runnable)
    }
  }

  private val synchronyRunnable: ThreadUtils.RunnableTask = object : ThreadUtils.RunnableTask() {
    override fun run() {
      dispatchMainThread(false)
    }

  }

  private val synchronyMainRunnable: ThreadUtils.RunnableTask = object : ThreadUtils.RunnableTask() {
    override fun run() {
      dispatchMainThread(true)
    }
  }

  fun dispatchMainThread(isForced: Boolean) {
    (if (isForced) synchronyPendingMain else synchronyPending).set(false)

    // The pending flag was cleared before this walk, so a dispatch arriving while listeners run
    // posts a fresh pass rather than being dropped.
    if (mainThreadQueue.beginRead()) {
      var index = 0
      try {
        while (true) {
          val element = mainThreadQueue.get(index) ?: break
          element.fireMainThreadEvent(event, isForced)
          index++
        }
      } finally {
        mainThreadQueue.endRead()
      }
    }
  }

  fun dispatchWorker(isForced: Boolean) {
    (if (isForced) workerPendingMain else workerPending).set(false)

    // As in dispatchMainThread, the flag is cleared first so a dispatch during this walk schedules
    // another run.
    if (workerQueue.beginRead()) {
      var index = 0
      try {
        while (true) {
          val element = workerQueue.get(index) ?: break
          element.fireWorkerThreadEvent(event, isForced)
          index++
        }
      } finally {
        workerQueue.endRead()
      }
    }
  }

  private val workerRunnable: ThreadUtils.NamedTask = object : ThreadUtils.NamedTask("callWorkerEventsFromMainThread") {
    override fun run() {
      dispatchWorker(false)
    }
  }

  private val workerMainRunnable: ThreadUtils.NamedTask = object : ThreadUtils.NamedTask("callWorkerEventsFromMainThread") {
    override fun run() {
      dispatchWorker(true)
    }
  }
}
