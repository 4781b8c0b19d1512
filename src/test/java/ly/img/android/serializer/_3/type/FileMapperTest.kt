/*
 * Checks FileMapper in three ways: a configuration map read into a typed object and written back,
 * a reflection reader on a small class, and parseUri on a resource name and on a full URI.
 */
package ly.img.android.serializer._3.type

import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileMapperTest {
    @Test
    fun readsConfigMapAndWritesItBackLeavingOutDefaultsUnlessRequired() {
        val map = mapOf("version" to "3.0.0", "image" to mapOf("width" to 1920, "height" to 1080))
        val file = FileMapper.readFrom(map)
        assertEquals(1080, file.image!!.height)
        // Written unchanged, the object gives back a map equal to the one it was read from.
        assertEquals(map, FileMapper.writeFrom(file))

        file.image!!.height = 0
        // A height of 0 is left out of the written map, while the version and the width are still
        // written.
        assertEquals(mapOf("version" to "3.0.0", "image" to mapOf("width" to 1920)), FileMapper.writeFrom(file))
    }

    /**
     * The fields start non-empty, with empty arrays and a label, so a null that is read back must
     * come from the written data and not from these defaults.
     */
    class Sample {
        var ints = intArrayOf()
        var names = arrayOf<String?>()
        var label: String? = "label"
    }

    @Test
    fun writesPrimitiveArraysAndReadsNullsBack() {
        val reader = FileMapper.getReader(Sample::class.java)
        val sample = Sample().apply { ints = intArrayOf(1, 2); names = arrayOf("a", null); label = null }
        @Suppress("UNCHECKED_CAST")
        val read = reader.readObjectMap(reader.writeObject(sample) as Map<String, Any?>)
        assertArrayEquals(intArrayOf(1, 2), read.ints)
        assertArrayEquals(arrayOf("a", null), read.names)
        assertNull(read.label)
    }

    @Test
    fun parseUriResolvesResourceNamesAndParsesUris() {
        // A bare name is resolved to an android.resource URI for a drawable in the package
        // ly.img.android.pesdk.ui.
        assertEquals(
            Uri.parse("android.resource://ly.img.android.pesdk.ui/drawable/editor_icon_tool_focus"),
            FileMapper.parseUri("editor_icon_tool_focus")
        )
        // A string that is already a full URI is parsed as it stands.
        assertEquals(Uri.parse("https://example.com/a.png"), FileMapper.parseUri("https://example.com/a.png"))
    }
}
