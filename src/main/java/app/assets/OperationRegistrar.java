/*
 * Builds one instance of each text design and design layout class and hands them all to the host's
 * AssetConfig settings. The classes come from three packages, textdesign, text.design and
 * textdesignextra, so adding one means importing it from the right package and appending it to the
 * argument list.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.SettingsHost;
import textdesign.ArcTextDesign;
import textdesign.BoxTextDesign;
import text.design.CelebrateSimpleTextDesign;
import text.design.CelebrateTextDesign;
import textdesign.CircleTextDesign;
import text.design.CondensedDesignLayout;
import text.design.DesignBlockLayout;
import text.design.EqualWidthFatTextDesign;
import text.design.EqualWidthTextDesign;
import textdesign.ItalicTextDesign;
import text.design.LightDesignLayout;
import textdesign.OutlineTextDesign;
import textdesign.ShadowTextDesign;
import textdesign.SquareTextDesign;
import textdesign.StackedTextDesign;
import textdesign.WaveTextDesign;
import textdesignextra.AlternateTextDesign;
import textdesignextra.AnotherTextDesign;

/**
 * Hands eighteen text design and layout objects to setAssets on the AssetConfig settings in a single
 * call.
 */
class OperationRegistrar {
    /**
     * Java evaluates all eighteen constructor calls before setAssets runs. If any constructor
     * throws, setAssets is never reached and none of the objects is registered.
     */
    static void registerOperations(SettingsHost settingsHost) {
        // The first three arguments are the layout classes and the remaining fifteen are design
        // classes. Each is built with its no-argument constructor, so this method passes no
        // per-object settings.
        settingsHost.getSettings(AssetConfig.class)
                .setAssets(new DesignBlockLayout(),
                        new CondensedDesignLayout(),
                        new LightDesignLayout(),
                        new AlternateTextDesign(),
                        new CelebrateTextDesign(),
                        new CelebrateSimpleTextDesign(),
                        new EqualWidthTextDesign(),
                        new EqualWidthFatTextDesign(),
                        new SquareTextDesign(),
                        new CircleTextDesign(),
                        new ArcTextDesign(),
                        new WaveTextDesign(),
                        new StackedTextDesign(),
                        new BoxTextDesign(),
                        new OutlineTextDesign(),
                        new ShadowTextDesign(),
                        new AnotherTextDesign(),
                        new ItalicTextDesign());
    }
}
