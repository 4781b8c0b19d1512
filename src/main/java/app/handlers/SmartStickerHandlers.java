/*
 * Registers SmartStickerConfig's call registry as the only entry of a static map, created when the
 * class first initializes.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;

import app.events.CallProvider;

public class SmartStickerHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(SmartStickerConfig.class, new ly.img.android.pesdk.backend.model.state.SmartStickerConfigCallRegistry());
	}
}
