/*
 * Maps SpriteDurationToolPanel to the call registry from its own package, in a one-entry static
 * map built once by the class initializer.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

import app.events.CallProvider;

public class SpriteDurationHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(SpriteDurationToolPanel.class, new ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanelCallRegistry());
	}
}
