package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The playback state of the video that the editor shows.
 */
class VideoState : ImglyState()
