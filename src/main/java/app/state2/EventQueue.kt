package app.state2

import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.b1_2

/**
 * Class that can queue and dispatch events that belong to an specific state.
 */
internal class EventQueue(private val event: String) {

  private val synchronyQueue = b1_2<StateAccessor>()
  private val mainThreadQueue = b1_2<StateAccessor>()
  private val workerQueue = b1_2<StateAccessor>()

  private val synchronyPending = AtomicBoolean(false)
  private val synchronyPendingMain = AtomicBoolean(false)
  private val workerPending = AtomicBoolean(false)
  private val workerPendingMain = AtomicBoolean(false)

  /**
   * Add a new mainThreadCall to the queue
   */
  fun addMainThreadListener(listener: StateAccessor) {
    mainThreadQueue.d(listener)
  }

  /**
   * Add a new synchronyCall to the queue
   */
  fun addSynchronyListener(listener: StateAccessor) {
    synchronyQueue.d(listener)
  }

  /**
   * Add a new workerCall to the queue
   */
  fun addWorkerListener(listener: StateAccessor) {
    workerQueue.d(listener)
  }

  fun dispatchSynchrony(forceChanges: Boolean) {
    if (synchronyQueue.i()) {
      var index = 0
      try {
        while (true) {
          // The loop ends at the first null returned by g.
          val element = synchronyQueue.g(index) ?: break
          element.fireSynchronyEvent(event, forceChanges)
          index++
        }
      } finally {
        // j() runs even when a handler throws.
        synchronyQueue.j()
      }
    }

    // Start worker after synchrony context
    if (forceChanges) {
      // Forced and unforced dispatches use separate flags, so a pending unforced run does not
      // swallow a forced one.
      if (workerPendingMain.compareAndSet(false, true)) {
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

    // Picks the runnable and pending flag that match the forced mode, so each mode schedules at
    // most one main thread run at a time.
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

    if (mainThreadQueue.i()) {
      var index = 0
      try {
        while (true) {
          val element = mainThreadQueue.g(index) ?: break
          element.fireMainThreadEvent(event, isForced)
          index++
        }
      } finally {
        mainThreadQueue.j()
      }
    }
  }

  /**
   * The flag is cleared first for the same reason as in dispatchMainThread.
   */
  fun dispatchWorker(isForced: Boolean) {
    (if (isForced) workerPendingMain else workerPending).set(false)

    if (workerQueue.i()) {
      var index = 0
      try {
        while (true) {
          val element = workerQueue.g(index) ?: break
          element.fireWorkerThreadEvent(event, isForced)
          index++
        }
      } finally {
        workerQueue.j()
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
