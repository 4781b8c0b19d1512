package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;

import app.events.CallProvider;

public class FilterHandlers {
	/**
	 * Keys are classes, each mapped to one provider.
	 */
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		// The preview and rox filter operations are distinct keys, so both stay.
		handlers.put(GlFilterOperation.class, new ly.img.android.pesdk.backend.operator.preview.d_2());
		handlers.put(RoxFilterOperation.class, new ly.img.android.pesdk.backend.operator.rox.u_2());
	}
}
