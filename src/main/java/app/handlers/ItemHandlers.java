/*
 * Maps TextLayerRenderer to a FlipTransformCallRegistry provider in a one-entry map set up by the
 * static initializer.
 */
package app.handlers;

import java.util.HashMap;

import app.editor.brush.FlipTransformCallRegistry;
import app.editor.brush.TextLayerRenderer;

import app.events.CallProvider;

public class ItemHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(TextLayerRenderer.class, new FlipTransformCallRegistry());
	}
}
