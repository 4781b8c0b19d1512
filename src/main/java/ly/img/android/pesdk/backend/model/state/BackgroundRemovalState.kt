package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Holds whether the background removal is supported.
 */
open class BackgroundRemovalState : ImglyState() {

  /**
   * States if the current device supports the background removal.
   */
  var support = SupportState.UNKNOWN
    set(value) {
      field = value

      // UNKNOWN is still stored but returns here without a message. Only YES and NO notify
      // listeners.
      val messageType = when (value) {
        SupportState.YES -> "BackgroundRemovalState.IS_SUPPORTED"
        SupportState.NO -> "BackgroundRemovalState.IS_UNSUPPORTED"
        else -> return
      }

      notifyStateChanged(messageType)
    }


  /**
   * Level of support of the background removal.
   */
  enum class SupportState {
    /**
     * The level of support is not known yet.
     */
    UNKNOWN,

    /**
     * The background removal is supported.
     */
    YES,

    /**
     * The background removal is not supported.
     */
    NO,
  }

}
