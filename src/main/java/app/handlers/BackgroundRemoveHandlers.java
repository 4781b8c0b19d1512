/*
 * Registers a single provider for RoxBackgroundRemoveOperation in a public static map that the
 * class initializer fills on first use.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation;

import app.events.CallProvider;

public class BackgroundRemoveHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(RoxBackgroundRemoveOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperationCallRegistry());
	}
}
