package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.net.Uri
import core.AppContext
import java.io.File

object FileUtils {
    /**
     * Deletes the file of a file URI, or the item of a content URI.
     */
    @JvmStatic
    fun delete(uri: Uri) {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            AppContext.get().contentResolver.delete(uri, null, null)
        } else {
            uri.path?.let { File(it).delete() }
        }
    }
}
