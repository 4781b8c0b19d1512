package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

import app.events.CallProvider;

public class FilterHandlers {
	/**
	 * Keys are classes, each mapped to one provider.
	 */
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		// The filter runs in the preview and the export chain as RoxFilterOperation; the project
		// has no other (operator.preview) filter operation, so its key is left out.
		handlers.put(RoxFilterOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxFilterOperationCallRegistry());
	}
}
