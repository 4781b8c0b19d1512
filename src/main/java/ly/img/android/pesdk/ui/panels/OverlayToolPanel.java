/*
 * Lets the user pick an overlay, its blend mode and its intensity, and writes each choice into the
 * shared OverlaySettings state model. The overlay list comes from UiConfigOverlay; when the config
 * lists none, it is filled from the registered OverlayAsset map. onAttached builds the two option
 * lists and the slider and syncs them to the current settings. It then adds the overlay layer to
 * LayerListSettings if the layer is absent and marks it selected; onDetached clears that
 * selection. Picking an overlay resets the blend mode and intensity to the asset's own values,
 * while the slider writes intensity only on user drags.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import app.fonts.OverlayAsset;
import app.lists.IdMappedList;
import app.option.BlendModeOption;
import app.option.OverlayOption;
import assetmap.AssetMap;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The overlay tool: lists the overlays of {@link UiConfigOverlay} (the registered overlays when the
 * config names none), its blend modes and the intensity, and sets the picked ones in
 * {@link OverlaySettings}, whose layer blends the overlay over the image. A picked overlay brings
 * its own blend mode and intensity; "none" removes the overlay.
 */
public class OverlayToolPanel extends AbstractToolPanel implements AdjustSlider.ChangeListener {
    private final OverlaySettings overlaySettings;
    private final LayerListSettings layerListSettings;
    private final AssetMap<OverlayAsset> overlayAssets;
    private final IdMappedList<OverlayOption> overlays;
    private final IdMappedList<BlendModeOption> blendModes;
    private OptionAdapter blendModeAdapter;
    private AdjustSlider intensitySlider;

    public OverlayToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        overlaySettings = stateHandler.getStateModel(OverlaySettings.class);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
        overlayAssets = stateHandler.getStateModel(AssetConfig.class).getAssetMap(OverlayAsset.class);
        UiConfigOverlay uiConfig = stateHandler.getStateModel(UiConfigOverlay.class);
        overlays = uiConfig.getOverlays();
        blendModes = uiConfig.getBlendModes();
        // Only when the config names no overlays does the list fall back to every registered
        // overlay asset, in the asset map's list order, each option keyed by the asset id.
        if (overlays.isEmpty()) {
            for (OverlayAsset asset : overlayAssets.toList()) {
                overlays.add(new OverlayOption(asset.getAssetId(), asset.getOverlaySource()));
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.overlay_panel;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        // OverlaySettings is the one settings model recorded in this panel's history.
        return new Class[] { OverlaySettings.class };
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        OptionAdapter overlayAdapter = new OptionAdapter();
        overlayAdapter.setItems(overlays);
        overlayAdapter.setOnItemClickListener((OptionAdapter.OptionClickListener<OverlayOption>) this::onOverlayClick);
        // Preselects the option whose id equals the current overlay asset's id, so reopening the
        // panel shows the overlay already in the settings as chosen.
        overlayAdapter.setSelectedItem(overlays.findById(overlaySettings.getOverlayAsset().getAssetId()));
        HorizontalListView overlayList = panelView.findViewById(R.id.option_list);
        overlayList.setAdapter(overlayAdapter);

        blendModeAdapter = new OptionAdapter();
        blendModeAdapter.setItems(blendModes);
        // A blend-mode tap changes only the blend mode; the overlay and intensity stay as they
        // are.
        blendModeAdapter.setOnItemClickListener((OptionAdapter.OptionClickListener<BlendModeOption>) option -> overlaySettings.setBlendMode(option.getBlendMode()));
        HorizontalListView blendModeList = panelView.findViewById(R.id.blend_mode_list);
        blendModeList.setAdapter(blendModeAdapter);

        intensitySlider = panelView.findViewById(R.id.intensity_slider);
        // The range is 0 to 1; AdjustSlider.update clamps any value outside it, including values
        // set from the settings.
        intensitySlider.setMin(0f);
        intensitySlider.setMax(1f);
        intensitySlider.setChangeListener(this);
        // Runs after the listener is set, but the slider's value setter reports fromUser false, so
        // onSliderChange does not write the value back into the settings.
        showOverlaySettings();

        // The layer is added only when missing, so attaching the panel again does not put
        // OverlaySettings into the layer list twice.
        if (!layerListSettings.getLayers().contains(overlaySettings)) {
            layerListSettings.addLayer(overlaySettings);
        }
        overlaySettings.setSelected(true);
    }

    @Override
    protected void onDetached() {
        // Only the selection is cleared; the overlay layer stays in LayerListSettings after the
        // panel closes.
        overlaySettings.setSelected(false);
    }

    /**
     * Syncs the controls from the settings. It loops over every blend mode and selects each one
     * whose mode equals the current mode, so if several share a mode the last one wins. It then
     * moves the slider without flagging a user change.
     */
    private void showOverlaySettings() {
        for (BlendModeOption option : blendModes) {
            if (option.getBlendMode() == overlaySettings.getBlendMode()) {
                blendModeAdapter.setSelectedItem(option);
            }
        }
        intensitySlider.setValue(overlaySettings.getIntensity());
    }

    private void onOverlayClick(OverlayOption option) {
        // convert looks the option up in the overlay asset map. A null result, meaning no matching
        // asset, leaves both the settings and the controls unchanged.
        OverlayAsset overlay = option.convert(overlayAssets);
        if (overlay != null) {
            overlaySettings.setOverlayAsset(overlay);
            // The asset is set first, then its blend mode and opacity, so a newly picked overlay
            // starts from its own values rather than the previous overlay's. showOverlaySettings
            // then moves the controls to match.
            overlaySettings.setBlendMode(overlay.getBlendMode());
            overlaySettings.setIntensity(overlay.getOpacity());
            showOverlaySettings();
        }
    }

    @Override
    public void onSliderChange(AdjustSlider slider, float value, boolean fromUser) {
        // Only drags write the intensity; changes made through the value setter, as in
        // showOverlaySettings, arrive with fromUser false and are ignored.
        if (fromUser) {
            overlaySettings.setIntensity(value);
        }
    }
}
