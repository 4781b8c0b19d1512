/*
 * Maps BrushToolPanel to a BrushPanelCalls provider in a one-entry static table filled by the
 * class initializer.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.BrushToolPanel;

import app.events.CallProvider;

public class BrushHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(BrushToolPanel.class, new ly.img.android.pesdk.ui.panels.BrushPanelCalls());
	}
}
