/*
 * Associates TextOptionToolPanel with a TextOptionToolPanelCalls provider in a one-entry static
 * map, filled when the class first initializes.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanelCalls;

import app.events.CallProvider;

public class TextOptionHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(TextOptionToolPanel.class, new TextOptionToolPanelCalls());
	}
}
