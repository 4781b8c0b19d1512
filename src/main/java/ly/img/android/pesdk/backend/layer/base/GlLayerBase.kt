package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import core.AppContext
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEvent

/**
 * Base class of layers that render with OpenGL. Values that have to be created during the GL
 * setup are declared with [SetupInit].
 */
abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

  @Volatile
  private var pendingUpdate = false
  /**
   * Reading showState here resolves the lazy show state during construction. bindShowState copies
   * into this object.
   */
  protected var state = showState.combinedTransform

  protected val hasNoSource by lazy {
    showState.getPreviewView() == null
  }

  /**
   * Starts true so that the first requestUpdate goes through at once.
   */
  @Volatile
  private var updating = true
  private val updateTask: ThreadUtils.RunnableTask = object : ThreadUtils.RunnableTask() {
    override fun run() {
      // Runs on the UI thread after an update. It reopens updates and replays at most one request
      // that arrived meanwhile, so a burst of calls leads to one extra update.
      updating = true
      if (pendingUpdate) {
        pendingUpdate = false
        requestUpdate()
      }
    }
  }

  /**
   * Sets up the GL resources of this layer.
   *
   * @return true if the setup is finished, otherwise it is tried again on the next rendering
   * */
  abstract fun onSetup(): Boolean


  override fun isTouchable()
    : Boolean = true

  override fun onTouchDown(event: TouchEvent) {}

  override fun onTouchEvent(event: TouchEvent)
    : Boolean = false


  open fun bindShowState(showState: EditorShowState) {
    val transform = showState.combinedTransform
    state.set(transform)
    transform.recycle()
  }

  open fun requestUpdate() {
    // While an update is in flight, further calls only set pendingUpdate.
    if (updating) {
      updating = false

      if (isVisible) {
        notifyShowStateChanged()
      }
      showState.invalidatePreview()
      ThreadUtils.runOnMainThread(updateTask)
    } else {
      pendingUpdate = true
    }
  }

  /**
   * Each SetupInit adds itself here when constructed, so SetupInit instances must be created after
   * this list exists, for example in subclasses.
   */
  protected val setupInits = ArrayList<SetupInit<*>>()

  /**
   * Marks a [SetupInit] whose value was not created yet.
   */
  object UnsetValue

  /**
   * Holds a value that is created by [initialize] during the setup of the layer.
   */
  inner class SetupInit<T : Any>(private var initializer: () -> T) {
    init {
      setupInits.add(this)
    }

    /**
     * Stays UnsetValue until initialize runs. The unchecked cast in get does not catch that; the
     * caller fails where it uses the value as T.
     */
    private var value: Any = UnsetValue

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
      return value as T
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return get()
    }

    fun initialize() {
      // Each call creates a new value and replaces the previous one; render calls it on every
      // setup.
      value = initializer.invoke()
    }

    override fun toString(): String = get().toString()
  }

  val resources: Resources get() = AppContext.getAppResource()
}
