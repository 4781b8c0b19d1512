package ly.img.android.pesdk.backend.decoder.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import composition.VideoPart;
import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.CachedAudioReader;
import ly.img.android.pesdk.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioSourceMixPlayerTest.RecordingAudioTrack.class)
public class AudioSourceMixPlayerTest {
    private static final List<short[]> written = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps what the player writes into its track. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
            synchronized (written) {
                written.add(java.util.Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts));
            }
            return sizeInShorts;
        }
    }

    @Test
    public void playingMixesTheOverlayIntoTheSound() throws Exception {
        // the shadowed decoder passes the PCM through
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));

        StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList());
        // a video with a sound of 1000 and an overlay of 3000
        Uri video = Uri.parse("file:///media/video.mp4");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video, null), format, new byte[0]);
        EditorLauncher.registerSound(video, (short) 1000);
        Uri sound = Uri.parse("file:///media/overlay.m4a");
        EditorLauncher.registerSound(sound, (short) 3000);
        stateHandler.getStateModel(VideoCompositionSettings.class).addCompositionPart(new VideoPart(VideoSource.create(video)));
        AudioOverlaySettings overlay = stateHandler.getStateModel(AudioOverlaySettings.class);
        overlay.setAudioOverlay(EditorLauncher.audioAsset(sound));
        overlay.setAudioLevel(0.5f);

        AudioSourceMixPlayer player = new AudioSourceMixPlayer(stateHandler);
        // the video has moved on: the player writes the sound from the start
        stateHandler.getStateModel(VideoState.class).setPosition(1);
        player.play();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (written) { if (!written.isEmpty()) break; }
            Thread.sleep(20);
        }
        player.release();
        // at a level of 0.5 the overlay keeps its volume and the video sound is halved: 1000 / 2 + 3000
        synchronized (written) {
            assertEquals(3500, written.get(0)[0]);
            assertEquals(3500, written.get(0)[written.get(0).length - 1]);
        }
    }

    @Test
    public void playingATrimmedVideoInTheEditorPlaysItsSoundFromTheTrimStart() throws Exception {
        // buffers of 40 ms, so the overlay fills whole buffers: the media shadow gives every sample the time 0
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(7056, 7056, (in, out) -> out.put(in)));
        // a silent clip of 2 s with an overlay that counts its 10 ms steps from 3000 on (the media shadow can't seek into a clip's own sound)
        File clip = folder.newFile("clip.mp4");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(clip), null), format, new byte[0]);
        Uri sound = Uri.parse("file:///media/overlay.m4a");
        MediaFormat soundFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44_100, 2);
        soundFormat.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ByteBuffer pcm = ByteBuffer.allocate(2 * 44_100 * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; pcm.hasRemaining(); i++) pcm.putShort((short) (3000 + i / 882));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound, null), soundFormat, pcm.array());
        PhotoEditorActivity editor = EditorLauncher.startVideo(clip);
        StateHandler stateHandler = editor.getStateHandler();
        stateHandler.getStateModel(AudioOverlaySettings.class).setAudioOverlay(EditorLauncher.audioAsset(sound));
        EditorLauncher.setPreviewSurface(editor, true);
        ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
        trim.setEndTimeLimited(1_500_000_000L);
        trim.setStartTimeLimited(500_000_000L);

        synchronized (written) { written.clear(); }
        VideoState video = stateHandler.getStateModel(VideoState.class);
        video.startVideo();
        long position = video.getPlaybackPosition();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (written) { if (written.stream().anyMatch(b -> b[b.length - 1] >= 3050)) break; }
            Thread.sleep(20);
        }
        EditorLauncher.setPreviewSurface(editor, false);
        // the play runs from the trim start, and the preview's player wrote the mixed sound
        assertTrue(position >= 500_000_000L && position < 1_500_000_000L);
        synchronized (written) {
            assertFalse(written.isEmpty());
            // from the overlay's first 100 ms (the sound thread's first pass may come a 10 ms step late)
            assertTrue(written.get(0)[0] >= 3000 && written.get(0)[0] < 3010);
            // and goes on past its first buffers: the sound of half a second in is written
            assertTrue(written.stream().anyMatch(b -> b[b.length - 1] >= 3050));
        }
    }

    /** A reader of a sound of the given bytes of samples of 1000 in the given channels. */
    private static CachedAudioReader sound(String name, int channels, int bytes) {
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        Uri uri = Uri.parse("file:///media/" + name);
        ByteBuffer pcm = ByteBuffer.allocate(bytes).order(ByteOrder.nativeOrder());
        while (pcm.hasRemaining()) pcm.putShort((short) 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44_100, channels), pcm.array());
        return new CachedAudioReader(AudioSource.create(uri));
    }

    @Test
    public void aSoundShorterThanOneCodecBufferIsReadAndThenEnds() {
        // 2.3 ms of sound, read for 10 ms and once more after its end
        CachedAudioReader reader = sound("short.m4a", 2, 400);
        short[] samples = new short[882];
        reader.readSamples(samples, 0, 44_100, 2);
        assertEquals(1000, samples[0]);
        assertEquals(0, samples[881]);
        reader.readSamples(samples, 10_000_000L, 44_100, 2);
        reader.release();
        assertEquals(0, samples[0]);
    }

    @Test
    public void aFourChannelSoundIsMixedIntoStereo() {
        CachedAudioReader reader = sound("quad.m4a", 4, 16384);
        short[] samples = new short[100];
        reader.readSamples(samples, 0, 44_100, 2);
        reader.release();
        assertEquals(1000, samples[0]);
        assertEquals(1000, samples[1]);
    }
}
