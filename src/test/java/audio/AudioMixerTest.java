/*
 * Checks AudioMixer.mix, which mixes the second buffer into the first in place. At level 0 the
 * buffers add, and 30000 + 10000 clamps to Short.MAX_VALUE.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AudioMixerTest {

    @Test
    public void mixesTwoBuffersAtALevel() {
        short[] video = {1000, -2000, 30000};
        AudioMixer.mix(video, new short[]{500, 500, 10000}, 0f);
        assertArrayEquals(new short[]{1500, -1500, Short.MAX_VALUE}, video);

        short[] quieter = {1000, -1000};
        AudioMixer.mix(quieter, new short[]{400, 400}, 0.5f);
        // At 0.5 the first buffer is halved and the second added whole: 1000 / 2 + 400 = 900 and
        // -1000 / 2 + 400 = -100. At -1 only the first buffer's sound remains.
        assertArrayEquals(new short[]{900, -100}, quieter);

        short[] onlyVideo = {1000, 1000};
        AudioMixer.mix(onlyVideo, new short[]{400, 400}, -1f);
        assertArrayEquals(new short[]{1000, 1000}, onlyVideo);
    }
}
