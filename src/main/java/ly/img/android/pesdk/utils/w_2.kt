package ly.img.android.pesdk.utils

/** A value that a callee sets (b) and the caller reads afterwards (a). */
class w_2<T>(private var value: T) {
  fun a(): T = value

  fun b(value: T) {
    this.value = value
  }
}
