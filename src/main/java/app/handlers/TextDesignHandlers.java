/*
 * Associates TextDesignOptionToolPanel with a TextDesignPanelCalls provider in a one-entry static
 * map, filled when the class first initializes.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignPanelCalls;

import app.events.CallProvider;

public class TextDesignHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(TextDesignOptionToolPanel.class, new TextDesignPanelCalls());
	}
}
