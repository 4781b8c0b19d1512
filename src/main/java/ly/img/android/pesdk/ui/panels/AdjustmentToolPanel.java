/*
 * Sets up two option lists and a slider, then links them to ColorAdjustmentSettings. When the
 * panel attaches, it fills the adjustment list and the undo/redo list from the config and hides
 * the slider. Picking an adjustment stores it in selectedAdjustment, sets the slider's range and
 * shows the slider. Each slider move goes through setValue into the settings, and releasing the
 * slider saves one history step. History changes update the undo/redo entries and move the slider
 * to the stored value. getValue and setValue are the only places that map an entry's kind to a
 * getter or setter.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import app.option.ModeImageOption;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The adjustment tool: an entry of {@link UiConfigAdjustment}'s list picks the adjustment whose
 * value in {@link ColorAdjustmentSettings} the slider sets; the reset entry sets them all back.
 * Undo and redo step the tool's history, which {@link AdjustmentPanelCalls} reports.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements OptionAdapter.OptionClickListener<ModeImageOption>, SeekSlider.OnSeekBarChangeListener {
    public static final String TOOL_ID = "imgly_tool_adjustment";

    // Kinds of the entries of UiConfigAdjustment.
    private static final int UNDO = 0;
    private static final int REDO = 1;
    private static final int GAMMA = 3;
    private static final int CLARITY = 4;
    private static final int CONTRAST = 5;
    private static final int SATURATION = 6;
    private static final int BRIGHTNESS = 7;
    private static final int TEMPERATURE = 8;
    private static final int HIGHLIGHTS = 9;
    private static final int EXPOSURE = 10;
    private static final int SHADOWS = 11;
    private static final int BLACKS = 12;
    private static final int WHITES = 13;
    private static final int RESET = 14;
    private static final int SHARPNESS = 15;

    private final ColorAdjustmentSettings adjustmentSettings;
    private final UiConfigAdjustment uiConfig;
    private final HistoryState historyState;
    /**
     * The list of adjustments and the reset entry; after a reset it re-marks the adjustment the
     * slider still controls.
     */
    private OptionAdapter adjustmentAdapter;
    /**
     * The undo and redo entries; onHistoryChanged updates their checked state and redraws each
     * one.
     */
    private OptionAdapter quickOptionAdapter;
    /**
     * Stays hidden until the first adjustment is picked, then stays visible for the rest of the
     * panel's life.
     */
    private SeekSlider seekSlider;
    /**
     * The adjustment the slider sets, or null before one is picked.
     */
    private ModeImageOption selectedAdjustment;

    /**
     * Looks up the three state models once; the panel reads and writes them for its whole life.
     */
    public AdjustmentToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        adjustmentSettings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
        historyState = stateHandler.getStateModel(HistoryState.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.editor_panel_adjustment;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        // Only ColorAdjustmentSettings is in this tool's history, so undo and redo restore
        // adjustment values and nothing else.
        return new Class[]{ColorAdjustmentSettings.class};
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        HorizontalListView adjustmentList = panelView.findViewById(R.id.option_list);
        adjustmentAdapter = new OptionAdapter();
        adjustmentAdapter.setItems(uiConfig.getAdjustmentItems());
        adjustmentAdapter.setOnItemClickListener(this);
        adjustmentList.setAdapter(adjustmentAdapter);

        HorizontalListView quickOptionList = panelView.findViewById(R.id.quick_option_list);
        quickOptionAdapter = new OptionAdapter();
        quickOptionAdapter.setItems(uiConfig.getAdjustmentOptions());
        // The cast gives the method reference its target type, so quick options reach
        // onQuickOptionClick rather than onItemClick.
        quickOptionAdapter.setOnItemClickListener((OptionAdapter.OptionClickListener<ModeImageOption>) this::onQuickOptionClick);
        quickOptionList.setAdapter(quickOptionAdapter);

        seekSlider = panelView.findViewById(R.id.seek_slider);
        seekSlider.setOnSeekBarChangeListener(this);
        // INVISIBLE, unlike GONE, keeps the slider's space in the layout, so the lists don't shift
        // when it appears.
        seekSlider.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(ModeImageOption option) {
        // Reset saves one history step and leaves the slider on the adjustment picked before. With
        // nothing picked yet, the selection is set to null and refreshSlider does nothing.
        if (option.getKind() == RESET) {
            adjustmentSettings.resetValues();
            saveLocalState();
            adjustmentAdapter.setSelectedItem(selectedAdjustment);
            refreshSlider();
        } else {
            selectedAdjustment = option;
            // Every range is 2 wide: gamma runs from 0 to 2, and every other adjustment from -1 to
            // 1.
            float min = option.getKind() == GAMMA ? 0f : -1f;
            seekSlider.setRange(min, min + 2f);
            // Range first, then value, then visible, so the slider already shows the new
            // adjustment's value when it appears.
            refreshSlider();
            seekSlider.setVisibility(View.VISIBLE);
        }
    }

    protected void onQuickOptionClick(ModeImageOption option) {
        // Undo or redo runs only if the history at this panel's level has a step to go; otherwise
        // the tap does nothing.
        if (option.getKind() == UNDO && historyState.canUndo(getHistoryLevel())) {
            undoLocalState();
        } else if (option.getKind() == REDO && historyState.canRedo(getHistoryLevel())) {
            redoLocalState();
        }
    }

    @Override
    public void onSeekBarChanged(SeekSlider bar, float value) {
        // Moves before any adjustment is picked are ignored. Each move is written to the settings
        // without a history step.
        if (selectedAdjustment != null) {
            setValue(selectedAdjustment.getKind(), value);
        }
    }

    /**
     * One history step per gesture.
     */
    @Override
    public void onSeekBarChangeEnded(SeekSlider bar, float value) {
        saveLocalState();
    }

    /**
     * Undo and redo are enabled while there is a step to go; the slider shows the value the step
     * left.
     */
    public void onHistoryChanged(HistoryState historyState) {
        // A checked undo or redo entry means a step is available; invalidateItem redraws just that
        // entry.
        for (ModeImageOption option : uiConfig.getAdjustmentOptions()) {
            if (option.getKind() == UNDO || option.getKind() == REDO) {
                option.setChecked(option.getKind() == UNDO
                        ? historyState.canUndo(getHistoryLevel())
                        : historyState.canRedo(getHistoryLevel()));
                quickOptionAdapter.invalidateItem(option);
            }
        }
        // After undo or redo the settings hold the restored values, so the slider is moved to
        // match.
        refreshSlider();
    }

    /**
     * The settings were set back from outside the panel, so the slider is made to show the current
     * value.
     */
    public void onColorAdjustmentReverted() {
        refreshSlider();
    }

    private void refreshSlider() {
        if (selectedAdjustment != null) {
            seekSlider.setValue(getValue(selectedAdjustment.getKind()));
        }
    }

    /**
     * Kinds without a getter (undo, redo, reset) read as 0.
     */
    private float getValue(int kind) {
        switch (kind) {
            case GAMMA:
                return adjustmentSettings.getGamma();
            case CLARITY:
                return adjustmentSettings.getClarity();
            case CONTRAST:
                return adjustmentSettings.getContrast();
            case SATURATION:
                return adjustmentSettings.getSaturation();
            case BRIGHTNESS:
                return adjustmentSettings.getBrightness();
            case TEMPERATURE:
                return adjustmentSettings.getTemperature();
            case HIGHLIGHTS:
                return adjustmentSettings.getHighlight();
            case EXPOSURE:
                return adjustmentSettings.getExposure();
            case SHADOWS:
                return adjustmentSettings.getShadow();
            case BLACKS:
                return adjustmentSettings.getBlacks();
            case WHITES:
                return adjustmentSettings.getWhites();
            case SHARPNESS:
                return adjustmentSettings.getSharpness();
            default:
                return 0f;
        }
    }

    /**
     * Kinds not listed here, such as undo, redo or reset, change nothing.
     */
    private void setValue(int kind, float value) {
        switch (kind) {
            case GAMMA:
                adjustmentSettings.setGamma(value);
                break;
            case CLARITY:
                adjustmentSettings.setClarity(value);
                break;
            case CONTRAST:
                adjustmentSettings.setContrast(value);
                break;
            case SATURATION:
                adjustmentSettings.setSaturation(value);
                break;
            case BRIGHTNESS:
                adjustmentSettings.setBrightness(value);
                break;
            case TEMPERATURE:
                adjustmentSettings.setTemperature(value);
                break;
            case HIGHLIGHTS:
                adjustmentSettings.setHighlight(value);
                break;
            case EXPOSURE:
                adjustmentSettings.setExposure(value);
                break;
            case SHADOWS:
                adjustmentSettings.setShadow(value);
                break;
            case BLACKS:
                adjustmentSettings.setBlacks(value);
                break;
            case WHITES:
                adjustmentSettings.setWhites(value);
                break;
            case SHARPNESS:
                adjustmentSettings.setSharpness(value);
                break;
        }
    }
}
