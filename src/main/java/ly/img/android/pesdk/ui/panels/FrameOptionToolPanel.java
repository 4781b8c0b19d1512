package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.fonts.FrameAsset;
import app.lists.IdMappedList;
import app.option.FrameOption;
import app.option.ModeImageOption;
import app.option.StateQuickOption;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The frame tool: the options of {@link UiConfigFrame} open the list of frames that fit the crop
 * ("imgly_tool_frame_replacement") or set the scale or the opacity of the frame with the slider;
 * "to front" puts the frame over the other layers. While the tool is open the frame layer is in
 * the layer list and selected.
 */
public class FrameOptionToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<ModeImageOption>, AdjustSlider.ChangeListener {
    private static final int OPTION_TO_FRONT = 0;
    private static final int OPTION_SCALE = 3;
    private static final int OPTION_OPACITY = 4;
    private static final int OPTION_REPLACE = 5;
    /**
     * The greatest frame scale: a frame half as thick as the crop's shorter side covers it.
     */
    private static final float MAX_SCALE = 0.5f;

    private final FrameSettings frameSettings;
    private final LayerListSettings layerListSettings;
    private final UiConfigFrame uiConfig;
    private OptionAdapter optionAdapter;
    private OptionAdapter quickListAdapter;
    private HorizontalListView quickOptionList;
    private AdjustSlider slider;
    /**
     * The option whose value the slider sets (scale or opacity), or -1 while the slider is hidden.
     */
    private int sliderMode = -1;

    public FrameOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        frameSettings = stateHandler.getStateModel(FrameSettings.class);
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
        // The frame list offers the registered frames when no frames were configured.
        IdMappedList<FrameOption> frameList = uiConfig.getFrameList();
        if (frameList.isEmpty()) {
            for (FrameAsset frame : stateHandler.getStateModel(AssetConfig.class).getAssetMap(FrameAsset.class)) {
                frameList.add(new FrameOption(frame.getAssetId(), frame.getLabel(), frame.getThumbnailSource()));
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.frame_option_panel;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[] { FrameSettings.class, LayerListSettings.class };
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        HorizontalListView optionList = panelView.findViewById(R.id.option_list);
        optionAdapter = new OptionAdapter();
        optionAdapter.setItems(uiConfig.getOptionList());
        optionAdapter.setOnItemClickListener(this);
        optionList.setAdapter(optionAdapter);

        quickOptionList = panelView.findViewById(R.id.quick_option_list);
        quickListAdapter = new OptionAdapter();
        quickListAdapter.setItems(uiConfig.getQuickOptionsList());
        quickListAdapter.setOnItemClickListener(this);
        quickOptionList.setAdapter(quickListAdapter);

        slider = panelView.findViewById(R.id.frame_slider);
        slider.setChangeListener(this);
        slider.setVisibility(View.INVISIBLE);

        if (!layerListSettings.getLayers().contains(frameSettings)) {
            layerListSettings.addLayer(frameSettings);
        } else {
            frameSettings.setSelected(true);
        }
        updateQuickOptions();
    }

    @Override
    protected void onDetached() {
        frameSettings.setSelected(false);
    }

    @Override
    public void onItemClick(ModeImageOption option) {
        switch (option.getKind()) {
            case OPTION_REPLACE:
                setSliderMode(-1);
                getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
                break;
            case OPTION_SCALE:
            case OPTION_OPACITY:
                // choosing the open option again hides the slider
                setSliderMode(sliderMode == option.getKind() ? -1 : option.getKind());
                break;
            case OPTION_TO_FRONT:
                bringFrameToFront();
                break;
            default:
                break;
        }
    }

    private void setSliderMode(int mode) {
        sliderMode = mode;
        if (mode == -1) {
            optionAdapter.setSelectedItem(null);
        }
        slider.setVisibility(mode == -1 ? View.INVISIBLE : View.VISIBLE);
        refresh();
    }

    @Override
    public void onSliderChange(AdjustSlider slider, float value, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (sliderMode == OPTION_SCALE) {
            frameSettings.setFrameScale(value);
        } else if (sliderMode == OPTION_OPACITY) {
            frameSettings.setFrameOpacity(value);
        }
    }

    /**
     * Shows the value of the open option on the slider, e.g. after another frame was chosen.
     */
    @Override
    public void refresh() {
        if (slider == null) {
            return;
        }
        if (sliderMode == OPTION_SCALE) {
            slider.setMin(0f);
            slider.setMax(MAX_SCALE);
            slider.setValue(frameSettings.getFrameScale());
        } else if (sliderMode == OPTION_OPACITY) {
            slider.setMin(0f);
            slider.setMax(1f);
            slider.setValue(frameSettings.getFrameOpacity());
        }
    }

    /**
     * Moves the frame layer to the top of the layer list, so that it is drawn over the others.
     */
    private void bringFrameToFront() {
        List<AbsLayerSettings> layers = layerListSettings.getLayers();
        synchronized (layers) {
            layers.remove(frameSettings);
            layers.add(frameSettings);
        }
        layerListSettings.notifyLayersChanged();
        saveLocalState();
    }

    /**
     * "To front" is active while another layer is over the frame.
     */
    private void updateQuickOptions() {
        if (quickListAdapter == null) {
            return;
        }
        List<AbsLayerSettings> layers = layerListSettings.getLayers();
        boolean covered;
        synchronized (layers) {
            covered = layers.contains(frameSettings) && layers.get(layers.size() - 1) != frameSettings;
        }
        for (ModeImageOption item : uiConfig.getQuickOptionsList()) {
            if (item instanceof StateQuickOption && item.getKind() == OPTION_TO_FRONT) {
                item.setChecked(covered);
                quickListAdapter.invalidateItem(item);
            }
        }
    }

    /**
     * The order of the layers may have changed with the history.
     */
    public void onHistoryChanged(HistoryState historyState) {
        updateQuickOptions();
    }

    /**
     * An undo or redo step set the frame back or forth.
     */
    public void onHistoryStep() {
        refresh();
    }

    public void onLayersChanged() {
        updateQuickOptions();
    }

    /**
     * The quick options show only while this panel is the open one.
     */
    public void refreshToolStack(UiStateMenu menuState) {
        if (quickOptionList != null) {
            quickOptionList.setVisibility(menuState.getCurrentToolPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
