/*
 * Maps FrameLayer to FrameCallRegistry and FrameSettings to FrameSettingsCallRegistry. The map is
 * built once in the static initializer and exposed through the public handlers field.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.FrameSettings;

import app.editor.brush.FrameCallRegistry;
import app.editor.brush.FrameLayer;

import app.settings.FrameSettingsCallRegistry;

import app.events.CallProvider;

public class FrameSettingsHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(FrameLayer.class, new FrameCallRegistry());
		handlers.put(FrameSettings.class, new FrameSettingsCallRegistry());
	}
}
