package cache

/**
 * The quality at which a decoder may keep a decoded bitmap for reuse. No caller names a quality
 * yet; a null quality means the bitmap is not cached.
 */
enum class CacheQuality
