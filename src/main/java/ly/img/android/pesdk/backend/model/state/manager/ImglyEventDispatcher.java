package ly.img.android.pesdk.backend.model.state.manager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Knows the settings lists that are alive in the process.
 */
public class ImglyEventDispatcher {
    private static final Set<SettingsList> settingsLists = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    public static void register(SettingsList settingsList) {
        settingsLists.add(settingsList);
    }
}
