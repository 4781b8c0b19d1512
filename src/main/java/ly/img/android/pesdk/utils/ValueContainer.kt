package ly.img.android.pesdk.utils

/** A value that a callee sets ([set]) and the caller reads afterwards ([get]). */
class ValueContainer<T>(private var value: T) {
  fun get(): T = value

  fun set(value: T) {
    this.value = value
  }
}
