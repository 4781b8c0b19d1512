/*
 * When the panel attaches, it marks the list entry matching the current focus mode and sets a 0 to
 * 1 slider to the current intensity. It adds the focus layer to the layer list if the layer is
 * missing, then selects it. Detaching deselects it again. Tapping an entry sets the focus mode,
 * and only changes made by the user on the slider are written as the intensity.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import app.option.FocusOption;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The focus tool: lists the focus modes of {@link UiConfigFocus} and sets the chosen one and the
 * intensity of the blur in {@link FocusSettings}. While it is open the focus layer is shown on
 * the preview and selected, so that it gets the touches that move its focus.
 */
public class FocusToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<FocusOption>, AdjustSlider.ChangeListener {
    private final FocusSettings focusSettings;
    private final UiConfigFocus uiConfig;
    private final LayerListSettings layerListSettings;

    public FocusToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        focusSettings = stateHandler.getStateModel(FocusSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigFocus.class);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.focus_panel;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        // Only FocusSettings is in this tool's history; adding the focus layer to the list isn't
        // recorded as a step.
        return new Class[] { FocusSettings.class };
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        HorizontalListView optionList = panelView.findViewById(R.id.option_list);
        OptionAdapter adapter = new OptionAdapter();
        adapter.setItems(uiConfig.getOptionList());
        adapter.setOnItemClickListener(this);
        for (FocusOption option : uiConfig.getOptionList()) {
            // setSelectedItem runs for each entry whose mode matches, so if several match, the
            // last one wins.
            if (option.getFocusMode() == focusSettings.getFocusMode()) {
                adapter.setSelectedItem(option);
            }
        }
        optionList.setAdapter(adapter);

        AdjustSlider intensitySlider = panelView.findViewById(R.id.intensity_slider);
        intensitySlider.setMin(0f);
        intensitySlider.setMax(1f);
        // The initial value is set before the listener is attached, and the listener ignores
        // changes not made by the user anyway.
        intensitySlider.setValue(focusSettings.getIntensity());
        intensitySlider.setChangeListener(this);

        // Added only when missing, so reopening the tool never adds a second focus layer.
        if (!layerListSettings.getLayers().contains(focusSettings)) {
            layerListSettings.addLayer(focusSettings);
        }
        // Shows the focus layer on the preview; selected, it gets the touches.
        focusSettings.getLayer().isInTransform();
        focusSettings.setSelected(true);
    }

    @Override
    protected void onDetached() {
        // Deselected on leaving, so the focus layer no longer takes the preview's touches.
        focusSettings.setSelected(false);
        focusSettings.getLayer().isDragging();
    }

    @Override
    public void onItemClick(FocusOption option) {
        // Taking the mode from the entry is all a tap does; the intensity stays as it was.
        focusSettings.setFocusMode(option.getFocusMode());
    }

    @Override
    public void onSliderChange(AdjustSlider slider, float value, boolean fromUser) {
        // Values set by code, such as the initial setValue, are not written back to the settings.
        if (fromUser) {
            focusSettings.setIntensity(value);
        }
    }
}
