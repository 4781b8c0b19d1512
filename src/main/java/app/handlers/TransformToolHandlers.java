/*
 * Associates TransformToolPanel with a TransformToolPanelUpdater provider in a one-entry static
 * map, filled when the class first initializes.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.ui.panels.TransformToolPanelUpdater;

import app.events.CallProvider;

public class TransformToolHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(TransformToolPanel.class, new TransformToolPanelUpdater());
	}
}
