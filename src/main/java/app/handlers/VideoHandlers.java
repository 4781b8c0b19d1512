/*
 * Holds the providers for video playback and composition: the audio mix player, the composition
 * settings and the Rox video composition operation. The three entries are put in one static
 * initializer, each with a newly constructed provider.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.decoder.sound.$AudioSourceMixPlayer_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayer;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperationCallRegistry;

import app.events.CallProvider;

public class VideoHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		handlers = new HashMap<Class<?>, CallProvider>();
		// The audio player's provider is the accessor type imported beside it, not a class named
		// as a CallRegistry.
		handlers.put(AudioSourceMixPlayer.class, new $AudioSourceMixPlayer_EventAccessor());
		handlers.put(VideoCompositionSettings.class, new ly.img.android.pesdk.backend.model.state.VideoCompositionSettingsCallRegistry());
		// Lookups walk superclasses, so a subclass without its own entry gets this provider.
		handlers.put(RoxVideoCompositionOperation.class, new RoxVideoCompositionOperationCallRegistry());
	}
}
