/*
 * Fills the effect asset map of a settings host with a fixed catalogue of 70 entries.
 * registerEffects fetches the host's AssetConfig and takes the map kept for AbsEffect. It then
 * adds AbsEffect.DEFAULT, followed by one new instance of each Duotone class and each Lut class,
 * in source order. Nothing is read back or checked, and every call builds a fresh set of
 * instances.
 */
package app.assets;

import app.effects.BreezyDuotone;
import app.effects.ClashDuotone;
import app.effects.DeepBlueDuotone;
import app.effects.DesertDuotone;
import app.effects.FrogDuotone;
import app.effects.PeachDuotone;
import app.effects.PlumDuotone;
import app.effects.SunsetDuotone;
import app.effects.Ad1920Lut;
import app.effects.AncientLut;
import app.effects.BleachedLut;
import app.effects.BleachedBlueLut;
import app.effects.BluesLut;
import app.effects.BlueShadowsLut;
import app.effects.BreezeLut;
import app.effects.BwLut;
import app.effects.CelsiusLut;
import app.effects.ChestLut;
import app.effects.ClassicLut;
import app.effects.ColorfulLut;
import app.effects.CoolLut;
import app.effects.CottonCandyLut;
import app.effects.CreamyLut;
import app.effects.EightiesLut;
import app.effects.ElderLut;
import app.effects.EveningLut;
import app.effects.FallLut;
import app.effects.FixieLut;
import app.effects.FoodLut;
import app.effects.FridgeLut;
import app.effects.FrontLut;
import app.effects.ClamLut;
import app.effects.GobblinLut;
import app.effects.HighCarbLut;
import app.effects.HighContrastLut;
import app.effects.K1Lut;
import app.effects.K2Lut;
import app.effects.K6Lut;
import app.effects.KDynamicLut;
import app.effects.KeenLut;
import app.effects.LeninLut;
import app.effects.LithoLut;
import app.effects.LomoLut;
import app.effects.Lomo100Lut;
import app.effects.LucidLut;
import app.effects.MellowLut;
import app.effects.NeatLut;
import app.effects.NoGreenLut;
import app.effects.OrchidLut;
import app.effects.PaleLut;
import app.effects.PitchedLut;
import app.effects.PlateLut;
import app.effects.Pola669Lut;
import app.effects.PolaSxLut;
import app.effects.Pro400Lut;
import app.effects.QuoziLut;
import app.effects.SepiaHighLut;
import app.effects.SettledLut;
import app.effects.SeventiesLut;
import app.effects.SinLut;
import app.effects.SoftLut;
import app.effects.SteelLut;
import app.effects.SummerLut;
import app.effects.SunsetLut;
import app.effects.TenderLut;
import app.effects.TexasLut;
import app.effects.TwilightLut;
import app.effects.WinterLut;
import app.effects.X400Lut;

import app.state2.SettingsHost;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import effectmodel.AbsEffect;
import assetmap.AssetMap;

final class EffectRegistrar {

    /**
     * The host must supply an AssetConfig; if getSettings returned null, the getAssetMap call on
     * the next line would throw a NullPointerException.
     */
    static void registerEffects(SettingsHost settingsHost) {
        AssetConfig assetConfig = settingsHost.getSettings(AssetConfig.class);
        // Every entry goes into this single map obtained for the AbsEffect key, including the
        // default, the duotones and the luts.
        AssetMap assetMap = assetConfig.getAssetMap(AbsEffect.class);

        // The shared DEFAULT constant is added first and as it is, while every entry after it is a
        // newly constructed object.
        assetMap.add(AbsEffect.DEFAULT);
        // Eight Duotone entries come next, followed by the Lut block.
        assetMap.add(new BreezyDuotone());
        assetMap.add(new ClashDuotone());
        assetMap.add(new DeepBlueDuotone());
        assetMap.add(new DesertDuotone());
        assetMap.add(new FrogDuotone());
        assetMap.add(new PeachDuotone());
        assetMap.add(new PlumDuotone());
        assetMap.add(new SunsetDuotone());
        // 61 Lut entries start here, each class appearing exactly once, so no two entries in the
        // whole map share a class.
        assetMap.add(new Ad1920Lut());
        assetMap.add(new AncientLut());
        assetMap.add(new BleachedLut());
        assetMap.add(new BleachedBlueLut());
        assetMap.add(new BluesLut());
        assetMap.add(new BlueShadowsLut());
        assetMap.add(new BreezeLut());
        assetMap.add(new BwLut());
        assetMap.add(new CelsiusLut());
        assetMap.add(new ChestLut());
        assetMap.add(new ClassicLut());
        assetMap.add(new ColorfulLut());
        assetMap.add(new CoolLut());
        assetMap.add(new CottonCandyLut());
        assetMap.add(new CreamyLut());
        assetMap.add(new EightiesLut());
        assetMap.add(new ElderLut());
        assetMap.add(new EveningLut());
        assetMap.add(new FallLut());
        assetMap.add(new FixieLut());
        assetMap.add(new FoodLut());
        assetMap.add(new FridgeLut());
        assetMap.add(new FrontLut());
        assetMap.add(new ClamLut());
        assetMap.add(new GobblinLut());
        assetMap.add(new HighCarbLut());
        assetMap.add(new HighContrastLut());
        assetMap.add(new K1Lut());
        assetMap.add(new K2Lut());
        assetMap.add(new K6Lut());
        assetMap.add(new KDynamicLut());
        assetMap.add(new KeenLut());
        assetMap.add(new LeninLut());
        assetMap.add(new LithoLut());
        assetMap.add(new LomoLut());
        assetMap.add(new Lomo100Lut());
        assetMap.add(new LucidLut());
        assetMap.add(new MellowLut());
        assetMap.add(new NeatLut());
        assetMap.add(new NoGreenLut());
        assetMap.add(new OrchidLut());
        assetMap.add(new PaleLut());
        assetMap.add(new PitchedLut());
        assetMap.add(new PlateLut());
        assetMap.add(new Pola669Lut());
        assetMap.add(new PolaSxLut());
        assetMap.add(new Pro400Lut());
        assetMap.add(new QuoziLut());
        assetMap.add(new SepiaHighLut());
        assetMap.add(new SettledLut());
        assetMap.add(new SeventiesLut());
        assetMap.add(new SinLut());
        assetMap.add(new SoftLut());
        assetMap.add(new SteelLut());
        assetMap.add(new SummerLut());
        assetMap.add(new SunsetLut());
        assetMap.add(new TenderLut());
        assetMap.add(new TexasLut());
        assetMap.add(new TwilightLut());
        assetMap.add(new WinterLut());
        assetMap.add(new X400Lut());
    }
}
