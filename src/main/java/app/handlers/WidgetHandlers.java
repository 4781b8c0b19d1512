/*
 * Maps ColorPipetteLayer to a WidgetCallRegistry provider in a one-entry static map built when the
 * class initializes.
 */
package app.handlers;

import java.util.HashMap;

import app.editor.brush.WidgetCallRegistry;
import app.editor.brush.ColorPipetteLayer;

import app.events.CallProvider;

public class WidgetHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(ColorPipetteLayer.class, new WidgetCallRegistry());
	}
}
