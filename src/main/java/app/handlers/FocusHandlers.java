/*
 * Holds two focus entries: the app's FocusLayer with its FocusCallRegistry, and RoxFocusOperation
 * with its registry. Each provider is created fresh when the class initializes.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperationCallRegistry;

import app.editor.brush.FocusCallRegistry;
import app.editor.brush.FocusLayer;

import app.events.CallProvider;

public class FocusHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(FocusLayer.class, new FocusCallRegistry());
		handlers.put(RoxFocusOperation.class, new RoxFocusOperationCallRegistry());
	}
}
