/*
 * Maps TextDesignStickerRenderer to a FlipCallRegistry provider in a one-entry static map built
 * when the class initializes.
 */
package app.handlers;

import java.util.HashMap;

import app.editor.brush.FlipCallRegistry;
import app.editor.brush.TextDesignStickerRenderer;

import app.events.CallProvider;

public class LayerHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(TextDesignStickerRenderer.class, new FlipCallRegistry());
	}
}
