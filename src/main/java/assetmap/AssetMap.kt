package assetmap

import app.fonts.Asset

/**
 * The assets of one [type], by id, in the order they were added.
 */
class AssetMap<T : Asset>(val type: Class<T>) : Iterable<T> {
    private val assets = LinkedHashMap<String, T>()

    /**
     * Adds the asset; an asset with the same id that is already there stays.
     */
    @Synchronized
    fun add(asset: T): AssetMap<T> {
        assets.putIfAbsent(asset.assetId, asset)
        return this
    }

    /**
     * Adds the asset, in place of one with the same id.
     */
    @Synchronized
    fun replace(asset: T): AssetMap<T> {
        assets[asset.assetId] = asset
        return this
    }

    /**
     * The asset with the id, or null.
     */
    @Synchronized
    fun find(id: String?): T? = assets[id]

    /**
     * The assets in the order they were added.
     */
    @Synchronized
    fun toList(): List<T> = assets.values.toList()

    /**
     * Goes through a copy of the assets, in the order they were added.
     */
    override fun iterator(): Iterator<T> = toList().iterator()
}
