/*
 * Turns the preview's brush editing on while the panel is attached and off when it detaches.
 * Attaching first gives the brush the config's default colour if it has none, then builds the
 * slider and the two lists and syncs undo/redo. Option taps go through onOptionClick, which shows
 * the slider for size or hardness or opens the colour tool. sliderOption decides which brush value
 * slider changes write. Each finished stroke and each delete saves a history step, and history or
 * layer-list changes refresh the undo/redo entries.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import app.option.ModeImageOption;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The brush tool: while it is open, the preview takes brush strokes. Its options set the size and
 * the hardness of the brush on the slider and open the colour panel; its quick options delete the
 * strokes and undo or redo them, one stroke a step.
 */
public class BrushToolPanel extends AbstractToolPanel implements AdjustSlider.ChangeListener {
    private static final int OPTION_COLOR = 1;
    private static final int OPTION_SIZE = 4;
    private static final int OPTION_HARDNESS = 5;
    private static final int QUICK_REDO = 2;
    private static final int QUICK_UNDO = 3;
    private static final int QUICK_DELETE = 7;

    private final BrushSettings brushSettings;
    private final UiConfigBrush uiConfigBrush;
    private final UiStateMenu uiStateMenu;
    private final HistoryState historyState;
    private AdjustSlider slider;
    private OptionAdapter quickOptionAdapter;
    /**
     * Which option the slider writes to; -1 means it writes nothing.
     */
    private int sliderOption = -1;

    public BrushToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getStateModel(BrushSettings.class);
        uiConfigBrush = stateHandler.getStateModel(UiConfigBrush.class);
        uiStateMenu = stateHandler.getStateModel(UiStateMenu.class);
        historyState = stateHandler.getStateModel(HistoryState.class);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.brush_panel;
    }

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{BrushSettings.class};
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        // Only when no colour is set yet, so a colour picked earlier survives reopening the tool.
        if (!brushSettings.hasBrushColor()) {
            brushSettings.setBrushColor(uiConfigBrush.resolveDefaultBrushColor());
        }

        slider = panelView.findViewById(R.id.brush_slider);
        slider.setChangeListener(this);
        slider.setVisibility(View.INVISIBLE);

        OptionAdapter optionAdapter = new OptionAdapter();
        optionAdapter.setItems(uiConfigBrush.getOptionList());
        optionAdapter.setOnItemClickListener(new OptionAdapter.OptionClickListener<ModeImageOption>() {
            @Override
            public void onItemClick(ModeImageOption option) {
                onOptionClick(option.getKind());
            }
        });
        ((HorizontalListView) panelView.findViewById(R.id.option_list)).setAdapter(optionAdapter);

        quickOptionAdapter = new OptionAdapter();
        quickOptionAdapter.setItems(uiConfigBrush.getQuickOptionList());
        quickOptionAdapter.setOnItemClickListener(new OptionAdapter.OptionClickListener<ModeImageOption>() {
            @Override
            public void onItemClick(ModeImageOption option) {
                onQuickOptionClick(option.getKind());
            }
        });
        ((HorizontalListView) panelView.findViewById(R.id.quick_option_list)).setAdapter(quickOptionAdapter);

        // Edit mode comes on after the lists exist; the next call sets the initial enabled state
        // of undo and redo.
        brushSettings.setInEditMode(true);
        onHistoryChanged(historyState);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Brush editing ends when the panel leaves.
        brushSettings.setInEditMode(false);
    }

    private void onOptionClick(int kind) {
        switch (kind) {
            case OPTION_SIZE:
                // Range from the config, starting value from the brush's current size; hardness
                // below works the same way.
                showSlider(kind, uiConfigBrush.getMinimumSize(), uiConfigBrush.getMaximumSize(), brushSettings.getBrushSize());
                break;
            case OPTION_HARDNESS:
                showSlider(kind, uiConfigBrush.getMinimumHardness(), uiConfigBrush.getMaximumHardness(), brushSettings.getBrushHardness());
                break;
            case OPTION_COLOR:
                // The slider is hidden and detached from any option before the colour panel is
                // pushed on top.
                slider.setVisibility(View.INVISIBLE);
                sliderOption = -1;
                uiStateMenu.pushToolById("imgly_tool_brush_color");
                break;
        }
    }

    private void showSlider(int option, float min, float max, float value) {
        // Any onSliderChange fired by the setters below writes nothing. Without this, switching
        // from size to hardness would call setValue(hardness) while sliderOption is still size,
        // and that would overwrite the brush size.
        sliderOption = -1;
        slider.setMin(min);
        slider.setMax(max);
        slider.setValue(value);
        sliderOption = option;
        slider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSliderChange(AdjustSlider slider, float value, boolean fromUser) {
        // fromUser isn't checked, so every change writes to the matching setting.
        if (sliderOption == OPTION_SIZE) {
            brushSettings.setBrushSize(value);
        } else if (sliderOption == OPTION_HARDNESS) {
            brushSettings.setBrushHardness(value);
        }
    }

    private void onQuickOptionClick(int kind) {
        switch (kind) {
            case QUICK_DELETE:
                // Clearing and then saving makes a delete one step that can be undone.
                brushSettings.getPainting().clear();
                saveLocalState();
                break;
            case QUICK_UNDO:
                if (historyState.canUndo(getHistoryLevel())) {
                    undoLocalState();
                    // The first step's snapshot holds the layer list from before the tool added
                    // the brush layer: it goes back in while the tool is open.
                    brushSettings.setInEditMode(true);
                }
                break;
            case QUICK_REDO:
                redoLocalState();
                break;
        }
    }

    /**
     * A stroke ended: it is a step of the history.
     */
    protected void onLayerTouchEnd(UiStateMenu menu) {
        // Only saves while this panel is open and on top; strokes made while another panel, such
        // as the colour panel, is current are not saved here.
        if (isAttached() && menu.getCurrentToolPanel() == this) {
            saveLocalState();
        }
    }

    /**
     * The undo and redo options are active while there is a step to go back or forth to.
     */
    protected void onHistoryChanged(HistoryState state) {
        // History events can arrive before onAttached has built the adapter.
        if (quickOptionAdapter == null) {
            return;
        }
        for (ModeImageOption option : uiConfigBrush.getQuickOptionList()) {
            if (option.getKind() == QUICK_UNDO || option.getKind() == QUICK_REDO) {
                option.setChecked(option.getKind() == QUICK_UNDO
                        ? state.canUndo(getHistoryLevel())
                        : state.canRedo(getHistoryLevel()));
                quickOptionAdapter.invalidateItem(option);
            }
        }
    }

    /**
     * No view of this panel shows the colour: the next stroke takes it when it starts.
     */
    protected void onBrushColorChanged() {
    }

    protected void onLayerListChanged() {
        // A change to the layer list (for example, a stroke layer being added) can change what
        // undo and redo can do.
        onHistoryChanged(historyState);
    }
}
