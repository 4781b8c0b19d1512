package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Whether the editor shows its progress indicator, e.g. while it saves.
 */
class ProgressState : ImglyState() {
    var isProgressIndicatorShown = false
        set(value) {
            field = value
            notifyStateChanged("ProgressState.PROGRESS_CHANGED")
        }
}
