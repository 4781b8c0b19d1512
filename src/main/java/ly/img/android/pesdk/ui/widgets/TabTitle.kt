/*
 * A tab label option whose identity is its label alone: equality, hash code and parceling all use
 * only label, and it always reports itself as checked.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import app.option.BaseOption
import ly.img.android.pesdk.ui.R

class TabTitle internal constructor(name: String) : BaseOption(name) {
  override fun getType() = R.layout.editor_list_item_option

  override fun equals(other: Any?): Boolean {
    return this.label == (other as? TabTitle)?.label
  }

  override fun hashCode(): Int {
    return label?.hashCode() ?: 0
  }

  override fun isChecked(): Boolean {
    return true
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(label)
  }

  companion object CREATOR : Parcelable.Creator<TabTitle> {
    /**
     * A missing string reads back as an empty label.
     */
    override fun createFromParcel(parcel: Parcel) = TabTitle(parcel.readString().orEmpty())
    override fun newArray(size: Int) = arrayOfNulls<TabTitle>(size)
  }
}
