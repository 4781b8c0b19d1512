/*
 * Builds a static lookup table that pairs three adjustment-related operation classes with one new
 * CallProvider each. The table is filled once, when this class is first initialized, and is read
 * through the public field.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperationCallRegistry;

import app.events.CallProvider;

public class AdjustmentHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(RoxAdjustOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperationCallRegistry());
		handlers.put(RoxClarityOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxClarityOperationCallRegistry());
		handlers.put(RoxSharpnessOperation.class, new RoxSharpnessOperationCallRegistry());
	}
}
