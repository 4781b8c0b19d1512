/*
 * Builds the largest handler table, covering the GL surface view, editor layers, state and
 * settings models, the core Rox operations and the preview views. Each value is a provider
 * constructed in the static initializer, so the map and all its providers come into being together
 * the first time this class is initialized. Callers read them through the public static field.
 * Keys are Class objects, so a plain get matches only the exact class listed.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperationCallRegistry;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperationCallRegistry;
import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperationCallRegistry;
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperationCallRegistry;

import app.editor.brush.CropOverlayCallRegistry;
import app.editor.brush.CropOverlayLayer;

import app.settings.EditorShowStateCallRegistry;
import app.settings.HistoryStateCallRegistry;
import app.settings.TransformSettingsCallRegistry;

import app.events.CallProvider;

public class CoreHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		// A new HashMap with default capacity. The seventeen puts that follow all use distinct
		// keys, so none replaces another and the map ends with seventeen entries.
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(ly.img.android.opengl.egl.EglSurfaceView.class, new ly.img.android.opengl.egl.EglSurfaceViewCallRegistry());
		handlers.put(CropOverlayLayer.class, new CropOverlayCallRegistry());
		// Each value is a new instance created at its own put, so each key owns its own provider
		// object and no two entries share one.
		handlers.put(ly.img.android.pesdk.backend.layer.base.GlLayerBase.class, new ly.img.android.pesdk.backend.layer.base.TransformCallHandlers());
		handlers.put(ly.img.android.pesdk.backend.layer.base.TransformableLayer.class, new ly.img.android.pesdk.backend.layer.base.ShowStateCallHandlers());
		handlers.put(EditorShowState.class, new EditorShowStateCallRegistry());
		handlers.put(HistoryState.class, new HistoryStateCallRegistry());
		handlers.put(LayerListSettings.class, new ly.img.android.pesdk.backend.model.state.LayerListSettingsCallRegistry());
		handlers.put(LoadState.class, new ly.img.android.pesdk.backend.model.state.LoadStateCallRegistry());
		handlers.put(TransformSettings.class, new TransformSettingsCallRegistry());
		handlers.put(VideoState.class, new ly.img.android.pesdk.backend.model.state.VideoStateCallRegistry());
		// The five Rox operations registered here each map to their own registry. Filter, focus,
		// video and other Rox operations are kept in the other handler classes instead.
		handlers.put(RoxCropMaskOperation.class, new ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperationCallRegistry());
		handlers.put(RoxLayerCombineOperation.class, new RoxLayerCombineOperationCallRegistry());
		handlers.put(RoxLoadOperation.class, new RoxLoadOperationCallRegistry());
		handlers.put(RoxScreenOperation.class, new RoxScreenOperationCallRegistry());
		handlers.put(RoxWatermarkOperation.class, new RoxWatermarkOperationCallRegistry());
		handlers.put(ly.img.android.pesdk.backend.views.PreviewView.class, new ly.img.android.pesdk.backend.views.PreviewViewCallRegistry());
		// The StateHandler's lookup walks superclasses, so a subclass without its own entry gets the
		// provider of its nearest listed superclass.
		handlers.put(ly.img.android.pesdk.backend.views.abstracts.UiTextureView.class,
				new ly.img.android.pesdk.backend.views.abstracts.EditorCallRegistry());
	}
}
