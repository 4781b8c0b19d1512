/*
 * Pairs the two frame tool panels with their updater providers in a static map. The two keys are
 * distinct classes, so the map holds two entries after initialization.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanelUpdater;
import ly.img.android.pesdk.ui.panels.FrameToolPanelUpdater;

import app.events.CallProvider;

public class FrameHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(FrameOptionToolPanel.class, new FrameOptionToolPanelUpdater());
		handlers.put(FrameToolPanel.class, new FrameToolPanelUpdater());
	}
}
