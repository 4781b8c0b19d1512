package asset

import android.os.Parcel
import effectmodel.AbsEffect

/**
 * An effect that draws the image as a black-and-white hatched sketch (RoxFilterOperation's hatch
 * program). No hatch effect is registered by default.
 */
abstract class HatchAsset : AbsEffect {

  constructor(id: String) : super(id)

  protected constructor(parcel: Parcel) : super(parcel)
}
