/*
 * Binds a crop mask option into a list cell. The label is resolved through the crop asset map
 * taken from the state handler, the mask image is shown, and createAsyncData produces a preview
 * bitmap sized from the UI density. Taps dispatch selection first and then the item click, and the
 * selected state is mirrored onto the content holder.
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
import ly.img.android.pesdk.ui.view.CropMaskView
import app.option.CropMaskOption
import app.option.FreeCropOption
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
open class CropMaskViewHolder(v: View) : OptionAdapter.EntityViewHolder<FreeCropOption, Bitmap>(v), View.OnClickListener {
  private val textView: TextView?
  private val maskImage: CropMaskView?
  private val assetConfig: AssetConfig
  private val cropAspectAssets: AssetMap<Crop>
  private var currentItemData: FreeCropOption? = null

  /**
   * Resolved with !! so a layout without a contentHolder view fails at construction; it is
   * initialised before the init block runs, and taps on it reach onClick.
   */
  val contentHolder: View = v.findViewById<View>(R.id.contentHolder)!!.also {
    it.setOnClickListener(this)
  }

  init {
    textView = v.findViewById(R.id.label)
    maskImage = v.findViewById(R.id.image)

    assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
    cropAspectAssets = assetConfig.getAssetMap(Crop::class.java)
  }

  override fun bindData(rawItem: FreeCropOption) {
    currentItemData = rawItem
    // Only CropMaskOption items get a label; any other FreeCropOption leaves the text null.
    val cropMaskItem = (rawItem as? CropMaskOption)

    textView?.apply {
      text = cropMaskItem?.resolveLabel(cropAspectAssets)
    }

    maskImage?.apply {
      visibility = View.VISIBLE
    }
  }

  override fun createAsyncData(item: FreeCropOption?): Bitmap? {
    return if (item != null) {
      // The requested size is 64 scaled by the UI density, e.g. a density of 2.5 gives 160 px; a
      // null item yields no bitmap.
      item.getBitmapForSize((64 * uiDensity).roundToInt())
    } else null
  }

  override fun onClick(v: View) {
    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun setSelectedState(isSelected: Boolean) {
    contentHolder.isSelected = isSelected
  }
}
