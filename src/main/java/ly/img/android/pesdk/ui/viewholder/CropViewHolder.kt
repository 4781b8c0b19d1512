/*
 * Binds a crop option into a list cell. The cell shows either the option's own image source in the
 * icon view or, when it has none, an aspect preview drawn from the crop entry that the option
 * converts to through the crop asset map. A tap on a cell that is already selected toggles a
 * ToggleCropOption and invalidates it before selection and item click are dispatched.
 * createAsyncData renders a bitmap only for options without an image source, and the two-argument
 * bindData puts that bitmap into the icon view.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import app.fonts.Crop
import assetmap.AssetMap
import crop.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import app.option.FreeCropOption
import option.RotatableCropOption as ToggleCropOption
import kotlin.math.roundToInt

/**
 * Class will be used for viewholder. This will also be used for the adapter
 *
 * @see FreeCropOption
 * @see OptionAdapter
 *
 * @see AdapterItem
 * @see OptionAdapter.EntityViewHolder
 */
open class CropViewHolder(v: View) : OptionAdapter.EntityViewHolder<FreeCropOption, Bitmap>(v), View.OnClickListener {

  private val textView: TextView?
  private val iconView: ImageSourceView?
  private val aspectImage: CropAspectView?

  private val assetConfig: AssetConfig
  private val cropAspectAssets: AssetMap<Crop>
  private var currentItemData: FreeCropOption? = null

  val contentHolder: View = v.findViewById<View>(R.id.contentHolder)!!.also {
    it.setOnClickListener(this)
  }

  init {
    textView = v.findViewById(R.id.label)
    iconView = v.findViewById(R.id.icon)
    aspectImage = v.findViewById(R.id.image)

    assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
    cropAspectAssets = assetConfig.getAssetMap(Crop::class.java)
  }

  override fun bindData(rawItem: FreeCropOption) {
    currentItemData = rawItem
    val cropItem = (rawItem as? ToggleCropOption) ?: rawItem

    textView?.apply { text = cropItem.resolveLabel(cropAspectAssets) }

    // Exactly one of the two views is left visible, and INVISIBLE rather than GONE keeps each
    // view's space in the layout, so cells keep their size whichever view is shown.
    if (cropItem.hasImageSource()) {
      iconView?.apply {
        visibility = View.VISIBLE
        setImageSource(cropItem.imageSource)
      }
      aspectImage?.apply {
        visibility = View.INVISIBLE
      }
    } else {
      iconView?.apply {
        visibility = View.INVISIBLE
      }

      aspectImage?.apply {
        var crop: Crop? = cropItem.convert(cropAspectAssets)

        // An option with no matching asset falls back to Crop.FREE_CROP and then goes through the
        // same open-ratio check.
        if (crop == null) {
          crop = Crop.FREE_CROP
        }

        // An open-ratio crop hides the preview; a fixed one sets aspect, e.g. a 16:9 ratio gives
        // about 1.78.
        if (crop.isOpenRatio) {
          visibility = View.INVISIBLE
        } else {
          aspect = crop.aspectRatio.toFloat()
          visibility = View.VISIBLE
        }
      }
    }
  }

  override fun onClick(v: View) {
    // Only a tap on the cell that is already selected toggles the option, and the toggle and
    // invalidate run before the selection is dispatched.
    if (contentHolder.isSelected) {
      val asTransformed = (currentItemData as? ToggleCropOption)
      if (asTransformed != null) {
        asTransformed.toggle()
        dispatchInvalidate()
      }
    }
    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun createAsyncData(item: FreeCropOption): Bitmap? {
    // Options with an image source return null because their icon comes from setImageSource in
    // bindData; the others get a bitmap scaled from 64, e.g. 128 px at density 2.
    return if (!item.hasImageSource()) {
      item.getBitmapForSize((64 * uiDensity).roundToInt())
    } else null
  }

  override fun bindData(item: FreeCropOption, bitmap: Bitmap) {
    iconView?.apply {
      setImageBitmap(bitmap)
    }
  }

  override fun setSelectedState(isSelected: Boolean) {
    contentHolder.isSelected = isSelected
  }

}
