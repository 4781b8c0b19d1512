/*
 * Checks, under Robolectric, the text designs that EditorAssets.register puts into a new settings
 * list. Each test fetches a design by its identifier from the AssetConfig, binds it to a
 * StateHandler built over that same settings list, seeds it with update and then lays out one
 * fixed sentence at a width of 1000. One test requires every listed design to keep all words, in
 * order, for seeds 1 to 5. The other requires one design to repeat its lines for a repeated seed
 * and to differ for at least one of the next ten seeds.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lines.LayoutLine;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import model.TextDesign;
import text.design.CelebrateSimpleTextDesign;
import text.design.CelebrateTextDesign;
import text.design.CondensedDesignLayout;
import text.design.DesignBlockLayout;
import text.design.EqualWidthFatTextDesign;
import text.design.EqualWidthTextDesign;
import text.design.LightDesignLayout;
import text.design.TextLayout;
import textdesign.ArcTextDesign;
import textdesign.BoxTextDesign;
import textdesign.CircleTextDesign;
import textdesign.ItalicTextDesign;
import textdesign.OutlineTextDesign;
import textdesign.ShadowTextDesign;
import textdesign.SquareTextDesign;
import textdesign.StackedTextDesign;
import textdesign.WaveTextDesign;
import textdesignextra.AlternateTextDesign;
import textdesignextra.AnotherTextDesign;

@RunWith(RobolectricTestRunner.class)
public class TextDesignLayoutTest {
    /**
     * Fourteen words with single spaces between them, so split(" ") in the first test yields
     * exactly these words and no empty entries.
     */
    private static final String TEXT = "every word of this text must find its place on one of the lines";
    /**
     * The designs the first test walks through; design() uses the looked-up asset at once, so each
     * identifier here must be one that EditorAssets.register adds.
     */
    private static final String[] DESIGNS = {
            DesignBlockLayout.IDENTIFIER, CondensedDesignLayout.IDENTIFIER2, LightDesignLayout.IDENTIFIER3,
            AlternateTextDesign.DEFAULT_IDENTIFIER, CelebrateTextDesign.DEFAULT_IDENTIFIER,
            CelebrateSimpleTextDesign.DEFAULT_IDENTIFIER, EqualWidthTextDesign.DEFAULT_IDENTIFIER,
            EqualWidthFatTextDesign.DEFAULT_IDENTIFIER, SquareTextDesign.DEFAULT_IDENTIFIER,
            CircleTextDesign.DEFAULT_IDENTIFIER, ArcTextDesign.DEFAULT_IDENTIFIER, WaveTextDesign.DEFAULT_IDENTIFIER,
            StackedTextDesign.DEFAULT_IDENTIFIER, BoxTextDesign.DEFAULT_IDENTIFIER, OutlineTextDesign.DEFAULT_IDENTIFIER,
            ShadowTextDesign.DEFAULT_IDENTIFIER, AnotherTextDesign.DEFAULT_IDENTIFIER, ItalicTextDesign.DEFAULT_IDENTIFIER};

    /**
     * JUnit makes a new test object for each test method, so each test gets its own settings and
     * handler.
     */
    private final StateHandler stateHandler = start();

    /** The settings of a new editor, with the assets the start registers. */
    private static StateHandler start() {
        SettingsList settingsList = new SettingsList();
        EditorAssets.register(settingsList);
        return new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
    }

    private TextLayout design(String id) {
        TextLayout layout = stateHandler.getSettings(AssetConfig.class).getAsset(TextLayout.class, id);
        // The design is tied to the handler that owns the settings it came from before update or
        // layout is called on it.
        layout.setStateHandler(stateHandler);
        return layout;
    }

    /** Lays the text out as TextRenderer.update does. */
    private static TextDesign layout(TextLayout layout, long seed) {
        // The seed is set before each layout, which lets the second test reuse one design object
        // and vary only the seed.
        layout.update(seed);
        return layout.layout(TEXT, 1000f);
    }

    /** Each line as its kind and its words. */
    private static List<String> lines(TextDesign design) {
        List<String> lines = new ArrayList<>();
        for (LayoutLine line : design.getLayouts()) {
            lines.add(line.getClass().getSimpleName() + line.getWords());
        }
        return lines;
    }

    @Test
    public void everyDesignPutsAllWordsOnItsLinesInOrder() {
        // Both sides are upper-cased with Locale.ROOT, so a design may change letter case but not
        // the spelling, count or order of words.
        List<String> words = Arrays.asList(TEXT.toUpperCase(Locale.ROOT).split(" "));
        for (String id : DESIGNS) {
            for (long seed = 1; seed <= 5; seed++) {
                List<String> laidOut = new ArrayList<>();
                for (LayoutLine line : layout(design(id), seed).getLayouts()) {
                    for (String word : line.getWords()) {
                        laidOut.add(word.toUpperCase(Locale.ROOT));
                    }
                }
                // The identifier is the failure message, naming the design that dropped, added or
                // reordered a word.
                assertEquals(id, words, laidOut);
            }
        }
    }

    @Test
    public void sameSeedSameLayoutAndANewSeedChangesIt() {
        TextLayout layout = design(DesignBlockLayout.IDENTIFIER);
        List<String> first = lines(layout(layout, 42));
        // A line is compared as its class name plus its word list, so both the kind of line and
        // the split of words must repeat.
        assertEquals(first, lines(layout(layout, 42)));
        boolean changed = false;
        // Stops at the first of seeds 43 to 52 that changes any line; if all ten give seed 42's
        // lines, the test fails.
        for (long seed = 43; seed < 53 && !changed; seed++) {
            changed = !first.equals(lines(layout(layout, seed)));
        }
        assertTrue(changed);
    }
}
