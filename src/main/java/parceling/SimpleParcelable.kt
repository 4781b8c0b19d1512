package parceling

import android.os.Parcelable

/**
 * A Parcelable without special contents such as file descriptors.
 */
abstract class SimpleParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
