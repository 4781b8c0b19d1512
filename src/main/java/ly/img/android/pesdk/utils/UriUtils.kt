package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.content.res.AssetFileDescriptor
import android.net.Uri
import core.AppContext
import java.io.File

object UriUtils {
    private const val ASSET_FOLDER = "android_asset"

    /**
     * A bare file path becomes a file uri; the scheme of any other uri is lower-cased.
     */
    @JvmStatic
    fun normalize(uri: Uri): Uri = if (uri.scheme == null && uri.path?.startsWith("/") == true) {
        Uri.fromFile(File(uri.path!!))
    } else {
        uri.normalizeScheme()
    }

    /**
     * True for file:///android_asset/... uris, which name a file of the app's assets.
     */
    @JvmStatic
    fun isAssetUri(uri: Uri): Boolean =
        uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true) && uri.pathSegments.firstOrNull() == ASSET_FOLDER

    /**
     * Network uris, which are opened by their address (with http headers) instead of through a
     * content resolver.
     */
    @JvmStatic
    fun isSpecialUri(uri: Uri): Boolean =
        uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)

    /**
     * Opens the asset file of an asset uri, or null if it is none.
     */
    @JvmStatic
    fun openAssetFd(uri: Uri): AssetFileDescriptor? = if (isAssetUri(uri)) {
        AppContext.get().assets.openFd(uri.pathSegments.drop(1).joinToString("/"))
    } else {
        null
    }

    @JvmStatic
    fun getIntQueryParam(uri: Uri, name: String): Int? = uri.getQueryParameter(name)?.toIntOrNull()

    /**
     * The form in which a uri is written to a parcel: normalized, as it is opened.
     */
    @JvmStatic
    fun prepareForParcel(uri: Uri?): Uri? = uri?.let { normalize(it) }

    /**
     * The uri read back from a parcel; it was written normalized, so it is used as read.
     */
    @JvmStatic
    fun restore(uri: Uri?): Uri? = uri
}
