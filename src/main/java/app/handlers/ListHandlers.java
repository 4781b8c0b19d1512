/*
 * Maps BrushLayer to a BrushCallRegistry provider in a one-entry static map built when the class
 * initializes.
 */
package app.handlers;

import java.util.HashMap;

import app.editor.brush.BrushCallRegistry;
import app.editor.brush.BrushLayer;

import app.events.CallProvider;

public class ListHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(BrushLayer.class, new BrushCallRegistry());
	}
}
