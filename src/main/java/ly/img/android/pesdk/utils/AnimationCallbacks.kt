package ly.img.android.pesdk.utils

import android.animation.Animator

/**
 * An animator listener made of the callbacks that are given: [onStart] when the animation
 * starts, [onEnd] when it ends.
 */
class AnimationCallbacks(
  private val onStart: () -> Unit = {},
  private val onEnd: () -> Unit = {}
) : Animator.AnimatorListener {

  override fun onAnimationStart(animation: Animator) = onStart()

  override fun onAnimationEnd(animation: Animator) = onEnd()

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}
}
