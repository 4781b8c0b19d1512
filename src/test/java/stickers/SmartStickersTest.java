/*
 * Starts the editor with native graphics from a SettingsList that loads an 8 by 8 transparent
 * photo and may name a weather provider class. Stickers are built either straight from their
 * drawable class or through the smart category of the sticker tool's configuration. The tests
 * check the size of the date stickers against text measured with the bold font, the clock hands'
 * pixels against the current time, and the text of the weather sticker.
 */
package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import app.fonts.BundledFont;
import app.option.AssetOption;
import app.option.ListOption;
import assetmap.AssetMap;
import app.fonts.StickerAsset;
import app.fonts.StickerGroupAsset;
import font.DrawableFont;
import geometry.MultiRect;
import geometry.Size2;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import text.overlay.StateHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartStickersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A weather provider as an app configures it.
     */
    public static class Weather21 extends StateHolder {
        @Override
        public Scale getScale() {
            return Scale.Celsius;
        }

        @Override
        public float getTemperature() {
            return 21f;
        }

        @Override
        public Marker getTextDrawable() {
            return new Marker();
        }
    }

    private PhotoEditorActivity editor() throws Exception {
        return editor(null);
    }

    /**
     * A null provider leaves the weather sticker without a source, which makes it show its error
     * text.
     */
    private PhotoEditorActivity editor(Class<? extends StateHolder> weatherProvider) throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile(), 8, 8, Color.TRANSPARENT);
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        settingsList.getSettings(SmartStickerConfig.class).setWeatherProviderClassValue(weatherProvider);
        return EditorLauncher.start(settingsList);
    }

    private static ImageSource sticker(PhotoEditorActivity editor, Class<? extends CanvasDecoderDrawable> type) {
        ImageSource source = ImageSource.create(type);
        // The context is set so that the sticker can be drawn for this editor.
        source.setContext(editor);
        return source;
    }

    /**
     * A sticker of the smart category of the sticker tool, found as the tool finds it among the
     * stickers the start registered, drawn for the editor.
     */
    private static ImageSource smartSticker(PhotoEditorActivity editor, String groupId, int variant) {
        ListOption smart = (ListOption) editor.getStateHandler().getStateModel(UiConfigSticker.class)
                .findCategory("imgly_sticker_category_smart");
        AssetMap<StickerAsset> stickers = editor.getStateHandler().getStateModel(AssetConfig.class).getAssetMap(StickerAsset.class);
        for (AssetOption item : smart.getItems()) {
            if (item.getIdentifier().equals(groupId)) {
                // Converts the group through the sticker asset map and takes the sticker at the
                // given variant index.
                ImageSource source = ((StickerGroupAsset) item.convert(stickers)).getAsset(variant).getStickerSource();
                source.setContext(editor);
                return source;
            }
        }
        throw new AssertionError(groupId + " is not in the smart category");
    }

    /**
     * The box is the measured text plus the padding on each side, rounded; bounds of 300 by 100
     * with a padding of 70 give 440 by 240.
     */
    private static Size2 boxedTextSize(DrawableFont font, String text, float textSize, float padding) {
        MultiRect bounds = font.measureTextBounds(text, textSize);
        return new Size2(Math.round(bounds.width() + 2 * padding), Math.round(bounds.height() + 2 * padding));
    }

    @Test
    public void weekdayAndDateStickersHoldTodaysTextAndTakeItsSize() throws Exception {
        PhotoEditorActivity editor = editor();
        BundledFont openSans = editor.getStateHandler().getStateModel(AssetConfig.class)
                .getAsset(BundledFont.class, "imgly_font_open_sans_bold");
        DrawableFont font = new DrawableFont(openSans.getTypeface());
        assertNotNull(font.getTypeface());

        // The full weekday name in the default locale, matched against variant 5 of the weekday
        // group with a text size of 200 and a padding of 70.
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
        assertEquals(boxedTextSize(font, weekday, 200f, 70f), smartSticker(editor, "imgly_smart_sticker_weekday", 5).getSize());
        String date = DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
        assertEquals(boxedTextSize(font, date, 152f, 38f), sticker(editor, BlackDateStickerDefault.class).getSize());
    }

    /**
     * Angles run clockwise from twelve o'clock around (512, 512): 0 degrees at radius r is (512,
     * 512 - r), and 90 degrees is (512 + r, 512).
     */
    private static int pixelAt(Bitmap bitmap, double degrees, double radius) {
        double angle = Math.toRadians(degrees);
        return bitmap.getPixel((int) Math.round(512 + radius * Math.sin(angle)), (int) Math.round(512 - radius * Math.cos(angle)));
    }

    @Test
    public void clockHandsFollowTheTime() throws Exception {
        PhotoEditorActivity editor = editor();
        Calendar before;
        Calendar after;
        Bitmap clock;
        // Draws again until the minute is the same before and after drawing, so that the hands
        // match a known minute.
        do {
            before = Calendar.getInstance();
            // white hands on a black face
            clock = sticker(editor, ClearFaceAnalogClockSticker.class).getBitmap();
            after = Calendar.getInstance();
        } while (before.get(Calendar.MINUTE) != after.get(Calendar.MINUTE));

        // The minute hand moves 6 degrees per minute and the hour hand 30 degrees per hour, with
        // Calendar.HOUR running from 0 to 11.
        double minute = before.get(Calendar.MINUTE) * 6.0;
        double hour = before.get(Calendar.HOUR) * 30.0;
        // only the minute hand reaches beyond the hour hand's 265
        assertEquals(Color.WHITE, pixelAt(clock, minute, 320));
        // The point opposite the minute hand, at the same radius, shows the black face.
        assertEquals(Color.BLACK, pixelAt(clock, minute + 180, 320));
        assertEquals(Color.WHITE, pixelAt(clock, hour, 200));
    }

    @Test
    public void weatherStickerShowsTheProvidersTemperatureOrItsErrorText() throws Exception {
        // A provider giving 21 in Celsius is shown as 21°C, while the editor with no provider
        // gives the error text.
        assertEquals("21°C", new WhiteTopWeatherSticker(editor(Weather21.class)).getText());
        assertEquals("Error", new WhiteTopWeatherSticker(editor()).getText());
    }

    @Test
    public void weatherTextUnderTheIconEndsAtTheStickersBottom() throws Exception {
        Bitmap sticker = sticker(editor(Weather21.class), WhiteTopWeatherSticker.class).getBitmap();
        // Adds up the alpha of the sticker's bottom row; any value above 0 means the text drawn
        // under the icon reaches the last row.
        int text = 0;
        for (int x = 0; x < sticker.getWidth(); x++) {
            text += Color.alpha(sticker.getPixel(x, sticker.getHeight() - 1));
        }
        assertTrue(text > 0);
    }
}
