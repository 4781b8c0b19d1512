package app.assets

import android.os.Parcel
import asset.LutAsset
import effectmodel.AbsEffect
import java.io.File
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EffectRegistrarTest {

  @Test
  fun startRegistersEveryEffectUnderItsOwnIdWithUsableData() {
    val settingsList = SettingsList()
    EditorAssets.register(settingsList)
    val assetConfig = settingsList.getSettings(AssetConfig::class.java)
    assertSame(AbsEffect.DEFAULT, assetConfig.findAsset(AbsEffect::class.java, "imgly_filter_none"))

    val effectClasses = File(AbsEffect::class.java.classLoader!!.getResource("app/effects")!!.toURI())
      .list()!!.filter { '$' !in it }.map { Class.forName("app.effects." + it.removeSuffix(".class")) }
    assertEquals(69, effectClasses.size)
    for (effectClass in effectClasses) {
      val effect = assetConfig.findAsset(AbsEffect::class.java, (effectClass.newInstance() as AbsEffect).assetId)!!
      // A shared id would leave one of the two effects out.
      assertSame(effectClass, effect.javaClass)
      // Every effect but the default has an intensity.
      assertTrue(effect is AbsEffect.IntensityEntry)
      // FilterSettings is parcelled with its effect: it must come back as the same effect.
      val parcel = Parcel.obtain()
      parcel.writeParcelable(effect, 0)
      parcel.setDataPosition(0)
      val restored = parcel.readParcelable<AbsEffect>(AbsEffect::class.java.classLoader)!!
      parcel.recycle()
      assertEquals(effect, restored)
      if (effect is LutAsset) {
        assertEquals(effect.lutFile, (restored as LutAsset).lutFile)
        // The LUT program needs a square image of texRes pixels made of whole tiles.
        val size = effect.lutFile.size
        assertEquals(effect.texRes, size.width.toFloat(), 0f)
        assertEquals(effect.texRes, size.height.toFloat(), 0f)
        assertEquals(0f, effect.texRes % effect.hTileCount, 0f)
        assertEquals(0f, effect.texRes % effect.vTileCount, 0f)
      }
    }
  }
}
