/*
 * Fills the table for the editor UI pieces. It covers the UI state and menu models, the colour
 * panel and colour view holder, the root view, title bar, progress view and tool container, both
 * button widgets with their app-side controls, and the photo editor activity. The map is built in
 * one static initializer, with a new provider for each key.
 */
package app.handlers;

import java.util.HashMap;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ColorPanelCalls;
import ly.img.android.pesdk.ui.viewholder.ColorPipetteCallProvider;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;

import app.buttons.AcceptControl;
import app.buttons.AcceptControlCallRegistry;
import app.buttons.CancelControl;
import app.buttons.CancelControlCallRegistry;

import app.ui.UiStateCallRegistry;
import app.ui.UiStateMenuCallRegistry;

import app.events.CallProvider;

/**
 * The StateHandler's lookup walks superclasses, so a subclass without its own entry gets the
 * provider of its nearest listed superclass.
 */
public class UiHandlers {
	public static HashMap<Class<?>, CallProvider> handlers;
	
	static {
		// Thirteen distinct keys follow, so the map holds thirteen entries and no put overwrites
		// another.
		handlers = new HashMap<Class<?>, CallProvider>();
		handlers.put(UiState.class, new UiStateCallRegistry());
		handlers.put(UiStateMenu.class, new UiStateMenuCallRegistry());
		handlers.put(ColorOptionToolPanel.class, new ColorPanelCalls());
		handlers.put(ColorViewHolder.class, new ColorPipetteCallProvider());
		handlers.put(EditorRootView.class, new ly.img.android.pesdk.ui.widgets.EditorRootViewCallRegistry());
		handlers.put(ImgLyTitleBar.class, new ly.img.android.pesdk.ui.widgets.ImgLyTitleBarCallRegistry());
		handlers.put(ProgressView.class, new ly.img.android.pesdk.ui.widgets.ProgressViewCallRegistry());
		handlers.put(ToolContainer.class, new ly.img.android.pesdk.ui.widgets.ToolContainerCallRegistry());
		handlers.put(AcceptButton.class, new ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonCallRegistry());
		// AcceptButton and AcceptControl are separate keys with separate registries, so a direct
		// get for one never returns the other's provider. The same holds for CancelButton and
		// CancelControl below.
		handlers.put(AcceptControl.class, new AcceptControlCallRegistry());
		handlers.put(CancelButton.class, new ly.img.android.pesdk.ui.widgets.buttons.CancelButtonCallRegistry());
		handlers.put(CancelControl.class, new CancelControlCallRegistry());
		handlers.put(app.editor.intent.PhotoEditorActivity.class, new app.editor.intent.PhotoEditorActivityCallRegistry());
	}
}
