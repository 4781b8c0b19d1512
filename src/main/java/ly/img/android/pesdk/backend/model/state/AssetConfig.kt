package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assetmap.AssetMap
import app.fonts.Asset
import app.fonts.Crop
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The AssetConfig contains all [Asset] objects sorted by their class and id.
 */
open class AssetConfig @JvmOverloads constructor(parcel: Parcel? = null) :
    ImglySettings(parcel) {
    /**
     * The default holds only the Crop map: free crop plus seven fixed ratios given as width and
     * height, e.g. 16 by 9.
     */
    private val assetMapsDelegate =
        SettingDelegate(
            hashMapOf<Class<*>, AssetMap<*>>(
                Crop::class.java to
                        AssetMap(Crop::class.java).apply {
                            add(Crop.FREE_CROP)
                            add(Crop("imgly_crop_1_1", 1, 1, false))
                            add(Crop("imgly_crop_16_9", 16, 9, false))
                            add(Crop("imgly_crop_9_16", 9, 16, false))
                            add(Crop("imgly_crop_4_3", 4, 3, false))
                            add(Crop("imgly_crop_3_4", 3, 4, false))
                            add(Crop("imgly_crop_3_2", 3, 2, false))
                            add(Crop("imgly_crop_2_3", 2, 3, false))
                        }
            ),
            revertStrategy = RevertStrategy.NONE
        )

    private val assetMaps by assetMapsDelegate

    /**
     * AssetConfig is never revertible.
     */
    override fun isRevertible2(): Boolean = false

    /**
     * Adds the given [configs] to the asset maps of their classes.
     */
    fun setAssets(vararg configs: Asset) =
        updateAssets(false, *configs)

    /**
     * Replaces ([replace] = true) or adds the given [configs] in the asset maps of their classes.
     */
    fun updateAssets(replace: Boolean, vararg configs: Asset) {
        // Remembers the previous asset's map. A run of assets of one class looks the map up once;
        // e.g. three Crop assets followed by one asset of another class need two lookups.
        var lastMap: AssetMap<Asset>? = null

        for (asset in configs) {
            val assetClass: Class<out Asset> = asset.assetClass

            if (lastMap == null || assetClass != lastMap.type) {
                @Suppress("UNCHECKED_CAST")
                lastMap = getOrCreateAssetMap(assetClass) as AssetMap<Asset>
            }

            if (replace) {
                lastMap?.replace(asset)
            } else {
                lastMap?.add(asset)
            }
        }
    }

    /**
     * Stores a new empty map on the first use of a class, so later lookups find it.
     */
    private fun getOrCreateAssetMap(assetClass: Class<out Asset>)
        : AssetMap<*> = assetMaps[assetClass] ?: AssetMap(assetClass).also {
        assetMaps[assetClass] = it
    }

    /**
     * Returns an [Asset] of the given class and a given id
     * or null if no [Asset] was found
     *
     * @param type the type to filter the assets
     * @param id the id of the asset that is searched
     */
    fun <T : Asset> findAsset(type: Class<T>, id: String?)
        : T? {

        // Returns null instead of creating a map, so searching an unknown class adds no entry.
        @Suppress("UNCHECKED_CAST")
        val assetMap = assetMaps[type] as AssetMap<T>? ?: return null

        return assetMap.find(id)
    }

    /**
     * Same as [findAsset]
     *
     * @param type the kotlin class to filter the assets
     * @param id the id of the asset that is searched
     */
    fun <T : Asset> findAssetOf(type: KClass<T>, id: String?): T? =
        findAsset(type.java, id)

    /**
     * Same as [findAsset], but throws if no [Asset] was found.
     *
     * @param type the type to filter the assets
     * @param id the id of the asset that is searched
     */
    fun <T : Asset> getAsset(type: Class<T>, id: String): T =
        findAsset(type, id)
            ?: throw RuntimeException("No asset found with ID \"$id\" and type \"$type\"")

    /**
     * Returns all [Asset]'s for the given [type]
     *
     * @param type the type to filter the assets
     */
    fun <T : Asset> getAssetMap(type: Class<T>): AssetMap<T> {
        // Unlike findAsset, this stores an empty map for an unseen type, and getOrPut returns the
        // stored instance.
        @Suppress("UNCHECKED_CAST")
        return assetMaps.getOrPut(type) {
            AssetMap(type)
        } as AssetMap<T>
    }

    /**
     * Same as [getAssetMap]
     * @param type the type to filter the assets
     */
    fun <T : Asset> getAssetMapByType(type: KClass<T>): AssetMap<T> =
        getAssetMap(type.java)

    override fun describeContents(): Int {
        // No special contents such as file descriptors.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel): AssetConfig {
                return AssetConfig(source)
            }

            override fun newArray(
                size: Int
            ): Array<AssetConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
