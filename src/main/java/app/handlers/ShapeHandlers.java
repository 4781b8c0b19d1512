/*
 * Maps StickerRenderer to a TransformCallRegistry provider in a one-entry static map built when
 * the class initializes.
 */
package app.handlers;

import java.util.HashMap;

import app.editor.brush.StickerRenderer;
import app.editor.brush.TransformCallRegistry;

import app.events.CallProvider;

public class ShapeHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(StickerRenderer.class, new TransformCallRegistry());
	}
}
