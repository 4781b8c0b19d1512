/*
 * Maps AdjustmentToolPanel to a new AdjustmentPanelCalls provider in a static table that is filled
 * once, when this class first initializes.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.AdjustmentPanelCalls;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

import app.events.CallProvider;

public class AdjustmentToolHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(AdjustmentToolPanel.class, new AdjustmentPanelCalls());
	}
}
