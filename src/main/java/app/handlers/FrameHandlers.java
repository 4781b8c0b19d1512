package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.c0_2;
import ly.img.android.pesdk.ui.panels.f0_2;

import app.events.CallProvider;

public class FrameHandlers {
	/**
	 * Keys are classes, each mapped to one provider.
	 */
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(FrameOptionToolPanel.class, new c0_2());
		// The two panel classes are distinct keys, so both entries stay.
		handlers.put(FrameToolPanel.class, new f0_2());
	}
}
