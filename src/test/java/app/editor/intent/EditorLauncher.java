package app.editor.intent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.fonts.AudioAsset;
import app.option.MenuToolOption;
import config.ConfigProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import composition.VideoPart;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * The host's part of the editor under Robolectric: starts the editor on the photo given as
 * {@code -Dphoto=<file>}, or in video mode on the MPEG-4 video given as {@code -Dvideo=<file>},
 * prints the open tool, the main menu's tools and the loaded source's size (for a video also the
 * start of the preview chain and the composition), and writes a PNG of the editor window
 * ({@code -Dout=<file>}, by default target/editor.png).
 *
 * <pre>mvn -q test -Dtest=EditorLauncher -Dphoto=&lt;file&gt;</pre>
 * <pre>mvn -q test -Dtest=EditorLauncher -Dvideo=&lt;file&gt;</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLauncher {

    @Test
    public void launch() throws Exception {
        String photo = System.getProperty("photo");
        String video = System.getProperty("video");
        if (photo == null && video == null) {
            throw new IllegalArgumentException("Name the photo or the video: -Dphoto=<file> or -Dvideo=<file>");
        }
        PhotoEditorActivity editor;
        if (video != null) {
            // several videos, separated by commas, open as one composition
            String[] names = video.split(",");
            File[] files = new File[names.length];
            for (int i = 0; i < names.length; i++) {
                files[i] = new File(names[i]).getAbsoluteFile();
                registerVideoTrack(files[i]);
            }
            editor = files.length == 1 ? startVideo(files[0]) : startComposition(files);
        } else {
            editor = start(new File(photo).getAbsoluteFile());
        }
        LoadState loadState = editor.getStateHandler().getStateModel(LoadState.class);
        System.out.println("open tool: " + openTool(editor));
        System.out.println("main menu tools: " + menuTools(editor));
        String kind = video != null ? "video" : "image";
        System.out.println(loadState.isBroken() || loadState.isUnsupported()
                ? kind + ": could not be loaded"
                : kind + " size: " + loadState.getSourceSize().width + "x" + loadState.getSourceSize().height);
        if (video != null) {
            Class<?>[] chain = editor.getStateHandler().getStateModel(EditorShowState.class).getRoxOperations();
            System.out.println("preview chain starts with: " + chain[0].getSimpleName());
            System.out.println("composition parts: " + editor.getStateHandler().getStateModel(VideoCompositionSettings.class).getParts().size()
                    + ", duration " + editor.getStateHandler().getStateModel(VideoCompositionSettings.class).getTotalDuration() / 1_000_000L + " ms");
        }
        File out = new File(System.getProperty("out", "target/editor.png")).getAbsoluteFile();
        writeScreenshot(editor, out);
        System.out.println("screenshot: " + out);
    }

    /**
     * Registers with the media shadows a second of 16-bit stereo sound at 44.1 kHz under [uri],
     * every sample [value]; the file may have other tracks.
     */
    public static void registerSound(Uri uri, short value) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44_100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ByteBuffer pcm = ByteBuffer.allocate(44_100 * 4).order(ByteOrder.nativeOrder());
        while (pcm.hasRemaining()) pcm.putShort(value);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), format, pcm.array());
    }

    /**
     * An audio asset of the sound at [uri], as an audio overlay takes it (assets come from parcels).
     */
    public static AudioAsset audioAsset(Uri uri) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(null);
        parcel.writeString("sound");
        parcel.writeByte((byte) 0);
        parcel.writeParcelable(AudioSource.create(uri), 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeInt(-1);
        parcel.setDataPosition(0);
        AudioAsset asset = AudioAsset.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return asset;
    }

    /**
     * Robolectric's media shadows read no file: the video track's size, rotation, duration and
     * codec are read from the MPEG-4 header (moov, trak: tkhd, mdia: mdhd, hdlr, stsd) and handed
     * to the shadow. The shadow decodes no frames, so the preview shows none.
     */
    static void registerVideoTrack(File video) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(video, "r")) {
            ByteBuffer moov = null;
            for (long at = 0; at + 8 <= file.length() && moov == null; ) {
                file.seek(at);
                long size = file.readInt() & 0xFFFFFFFFL;
                int type = file.readInt();
                int header = 8;
                if (size == 1) {
                    size = file.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = file.length() - at;
                }
                if (type == fourCc("moov")) {
                    byte[] box = new byte[(int) (size - header)];
                    file.readFully(box);
                    moov = ByteBuffer.wrap(box);
                }
                at += Math.max(size, 8);
            }
            if (moov == null) return;
            for (ByteBuffer trak : children(moov, "trak")) {
                ByteBuffer mdia = first(trak, "mdia");
                ByteBuffer hdlr = first(mdia, "hdlr");
                ByteBuffer tkhd = first(trak, "tkhd");
                ByteBuffer mdhd = first(mdia, "mdhd");
                if (hdlr == null || tkhd == null || mdhd == null || hdlr.getInt(8) != fourCc("vide")) continue;
                ByteBuffer stsd = first(first(first(mdia, "minf"), "stbl"), "stsd");
                boolean v1 = tkhd.get(0) == 1;
                int matrix = v1 ? 52 : 40;
                int width = tkhd.getInt(matrix + 36) >> 16;
                int height = tkhd.getInt(matrix + 40) >> 16;
                int a = tkhd.getInt(matrix), b = tkhd.getInt(matrix + 4);
                int rotation = b == 0x10000 ? 90 : a == -0x10000 ? 180 : b == -0x10000 ? 270 : 0;
                boolean m1 = mdhd.get(0) == 1;
                long timescale = mdhd.getInt(m1 ? 20 : 12) & 0xFFFFFFFFL;
                long duration = m1 ? mdhd.getLong(24) : mdhd.getInt(16) & 0xFFFFFFFFL;
                String codec = stsd == null ? "avc1" : new String(new byte[]{stsd.get(12), stsd.get(13), stsd.get(14), stsd.get(15)}, StandardCharsets.US_ASCII);
                String mime = codec.startsWith("avc") ? "video/avc" : codec.startsWith("hvc") || codec.startsWith("hev") ? "video/hevc" : "video/" + codec;
                MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
                format.setLong(MediaFormat.KEY_DURATION, timescale > 0 ? duration * 1_000_000L / timescale : 0L);
                format.setInteger("rotation-degrees", rotation);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video), null), format, new byte[0]);
                return;
            }
        }
    }

    private static int fourCc(String name) {
        return ByteBuffer.wrap(name.getBytes(StandardCharsets.US_ASCII)).getInt();
    }

    /** The boxes of the given type inside a box's content (versioned boxes start with 4 bytes of flags). */
    private static List<ByteBuffer> children(ByteBuffer parent, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        for (int at = 0; parent != null && at + 8 <= parent.limit(); ) {
            int size = parent.getInt(at);
            if (size < 8 || at + size > parent.limit()) break;
            if (parent.getInt(at + 4) == fourCc(type)) {
                found.add(ByteBuffer.wrap(parent.array(), parent.arrayOffset() + at + 8, size - 8).slice());
            }
            at += size;
        }
        return found;
    }

    private static ByteBuffer first(ByteBuffer parent, String type) {
        List<ByteBuffer> found = children(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Starts the editor with a settings list whose load source is the photo, under the extras the
     * editor reads, and waits until the photo is loaded.
     */
    public static PhotoEditorActivity start(File photo) throws InterruptedException {
        SettingsList settingsList = new SettingsList();
        settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(photo));
        return start(settingsList);
    }

    /**
     * Writes a photo of one [color] as a PNG into [file].
     */
    public static File writePhoto(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /**
     * Starts the editor in video mode (the video product) with the video as its load source.
     */
    public static PhotoEditorActivity startVideo(File video) throws InterruptedException {
        SettingsList settingsList = new SettingsList(ConfigProvider.VESDK) { };
        settingsList.getSettings(LoadSettings.class).setSource(Uri.fromFile(video));
        return start(settingsList);
    }

    /**
     * Starts the editor in video mode on a composition of the videos, one part each, in the size
     * and frame rate of the first.
     */
    public static PhotoEditorActivity startComposition(File... videos) throws InterruptedException {
        SettingsList settingsList = new SettingsList(ConfigProvider.VESDK) { };
        VideoSource.FormatInfo format = VideoSource.create(Uri.fromFile(videos[0])).fetchFormatInfo();
        Uri source = LoadSettings.Companion.createVideoCompositionUri(format.getWidth(), format.getHeight(), (int) Math.round(format.getFrameRate()));
        // a device finds no content under the composition's Uri; Robolectric's resolver needs a stream to say so
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(source, new ByteArrayInputStream(new byte[0]));
        settingsList.getSettings(LoadSettings.class).setSource(source);
        VideoCompositionSettings composition = settingsList.getSettings(VideoCompositionSettings.class);
        for (File video : videos) composition.addCompositionPart(new VideoPart(VideoSource.create(Uri.fromFile(video))));
        return start(settingsList);
    }

    public static PhotoEditorActivity start(SettingsList settingsList) throws InterruptedException {
        Bundle settings = new Bundle();
        settings.putParcelable("BUNDLE", settingsList);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        intent.putExtra("SETTINGS_LIST", settings);
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        PhotoEditorActivity editor = controller.get();
        LoadState loadState = editor.getStateHandler().getStateModel(LoadState.class);
        long end = System.currentTimeMillis() + 10000;
        while (!loadState.isLoaded() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the events of the finished load reach the views on the main thread
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Robolectric makes no window surface: hands the editor's preview one, as the window does, or
     * takes it back (a playing video renders frame after frame until then).
     */
    public static void setPreviewSurface(PhotoEditorActivity editor, boolean created) {
        EditorPreview preview = editor.getEditorPreview();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(preview.getHolder());
            } else {
                callback.surfaceDestroyed(preview.getHolder());
            }
        }
    }

    public static String openTool(EditorActivity editor) {
        return editor.getStateHandler().getStateModel(UiStateMenu.class).getCurrentPanel().getId();
    }

    public static List<String> menuTools(EditorActivity editor) {
        MenuToolPanel menu = (MenuToolPanel) editor.getStateHandler().getStateModel(UiStateMenu.class).getToolStack().get(0).toolPanel;
        List<String> ids = new ArrayList<>();
        for (MenuToolOption option : menu.getRegisteredTools()) {
            ids.add(option.getIdentifier());
        }
        return ids;
    }

    static void writeScreenshot(EditorActivity editor, File out) throws Exception {
        View window = editor.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
