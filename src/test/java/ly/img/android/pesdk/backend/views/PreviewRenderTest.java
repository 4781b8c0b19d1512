/*
 * Checks that the photo preview runs its operation chain from loading to the screen. The show
 * state's chain must start with the load operation and end with the screen operation. Once a
 * surface is attached and a few GL rounds have run, the editor must be ready for interaction. The
 * loaded preview texture must also be sized to fit the screen.
 */
package ly.img.android.pesdk.backend.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.editor.intent.EditorLauncher;
import app.editor.intent.PhotoEditorActivity;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;
import ly.img.android.pesdk.utils.ThreadUtils;
import texture.GlTexture;

@RunWith(RobolectricTestRunner.class)
public class PreviewRenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void previewRendersTheShowStateChainFromLoadToScreen() throws Exception {
        File photo = EditorLauncher.writePhoto(folder.newFile("photo.png"), 80, 60, Color.TRANSPARENT);
        PhotoEditorActivity editor = EditorLauncher.start(photo);
        EditorShowState showState = editor.getStateHandler().getStateModel(EditorShowState.class);
        Class<?>[] chain = showState.getRoxOperations();
        assertEquals(RoxLoadOperation.class, chain[0]);
        assertEquals(RoxScreenOperation.class, chain[chain.length - 1]);

        EditorLauncher.setPreviewSurface(editor, true);
        // Each round waits up to 5000 ms for an empty GL event, so earlier GL tasks have run, then
        // idles the main looper for posted results.
        for (int frame = 0; frame < 3; frame++) {
            ThreadUtils.getGlThread().queueEventAndWait(5000, () -> { });
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(showState.isReadyForInteraction());
        GlTexture loaded = RoxLoadOperation.getPreviewTexture();
        assertNotNull(loaded);
        // loaded at the size the image has on the screen, which fits it into the preview
        float scale = Math.min(showState.getScreenWidth() / 80f, showState.getScreenHeight() / 60f);
        // The width is capped at the image's 80. On a 320 by 240 screen the scale is 4 and the
        // width stays 80; on a 40 by 30 screen the scale is 0.5 and the width is 40.
        assertEquals(Math.min(80, Math.round(80 * scale)), loaded.getWidth());
    }
}
