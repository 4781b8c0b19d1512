/*
 * Binds an image filter option into a list cell with its label, a filter preview and an intensity
 * value text. bindData converts the option to an effect through the asset config and records
 * whether that effect is an intensity entry. setSelectedState reads this flag, so it reflects the
 * item bound last, and onValueChanged fills the value text from the filter settings.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView
import effectmodel.AbsEffect as AssetEntryType
import filter.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.panels.FilterPreviewView
import app.option.ImageFilterOption
import core.AppContext.getAppResource

/**
 * Class will be used for viewholder. This will also be used for the adapter
 *
 * @see ImageFilterOption
 * @see OptionAdapter
 *
 * @see AdapterItem
 * @see OptionAdapter.EntityViewHolder
 *
 */
open class ImageFilterViewHolder(v: View) : OptionAdapter.EntityViewHolder<ImageFilterOption, Void>(v), View.OnClickListener {

  protected val contentHolder: View = v.findViewById(R.id.contentHolder)!!
  protected val labelTextView: TextView? = v.findViewById(R.id.label)
  protected val valueTextView: TextView? = v.findViewById(R.id.value)
  protected val filterPreviewView: FilterPreviewView? = v.findViewById(R.id.preview)

  private val assetConfig: AssetConfig
  private var showValue = false

  init {
    assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
    contentHolder.setOnClickListener(this)
  }


  override fun bindData(data: ImageFilterOption) {
    labelTextView?.apply { text = data.label }

    // A null conversion leaves the preview untouched, so it keeps whatever filter it showed
    // before.
    data.convert(assetConfig.getAssetMap(AssetEntryType::class.java))?.let {
      filterPreviewView?.apply {
        setFilter(it)
        requestRedraw()
      }
    }

    val realFilter = data.convert(assetConfig.getAssetMap(AssetEntryType::class.java))
    // Any other result, including null, keeps the value text hidden even when the cell is
    // selected.
    showValue = realFilter is AssetEntryType.IntensityEntry
  }

  override fun onClick(v: View) {
    dispatchSelection()
    dispatchOnItemClick()
  }

  open fun onValueChanged(filterSettings: FilterSettings) {
    valueTextView?.apply {
      // The intensity is shown as a rounded percentage, e.g. 0.735 becomes 74.
      text = getAppResource().getString(R.string.filter_intensity_value, Math.round(filterSettings.filterIntensity * 100))
    }
  }

  override fun setSelectedState(isSelected: Boolean) {
    valueTextView?.apply {
      // The value is visible only for a selected intensity filter; INVISIBLE keeps its layout
      // space.
      visibility = if (isSelected && showValue) View.VISIBLE else View.INVISIBLE
    }
    contentHolder.isSelected = isSelected
  }
}
