/*
 * Associates OverlayViewHolder with an OverlayCallProvider in a single-entry static map that the
 * class initializer creates and fills.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.OverlayCallProvider;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

import app.events.CallProvider;

public class OverlayHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(OverlayViewHolder.class, new OverlayCallProvider());
	}
}
