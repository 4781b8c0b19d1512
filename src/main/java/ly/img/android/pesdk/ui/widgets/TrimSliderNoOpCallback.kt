/*
 * A TrimSlider.DraggingThump callback that ignores its argument and does nothing.
 */
package ly.img.android.pesdk.ui.widgets

internal object TrimSliderNoOpCallback : (TrimSlider.DraggingThump) -> Unit {
  override fun invoke(p1: TrimSlider.DraggingThump) {}
}
