/*
 * Builds FocusSettings through a StateHandler and checks that a focus set with 0.0 as its fourth
 * argument still reports its last argument, 0.5, as the clamped outer radius. This covers the case
 * of a focus with no clear centre.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class FocusSettingsTest {
    @Test
    public void focusWithNoClearCenterKeepsItsOuterRadius() {
        FocusSettings focus = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList())
            .getStateModel(FocusSettings.class);
        focus.setFocus(0.5, 0.5, 0f, 0.0, 0.5);
        assertEquals(0.5, focus.getClampedOuterRadius(), 0.0001);
    }
}
